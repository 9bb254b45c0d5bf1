package com.briritro.carbon.android.holder;

/**
 * Mutable public value and label, with no checks on either.
 */
public class ValueHolder<T> {
  public T value;
  public String label;
}
