package com.briritro.carbon.android.holder;

/**
 * Mutable public value and the JSON text it was read from, with no checks on either.
 */
public class ValueHolder<T> {
  public T value;
  public String json;
}
