// Stand-in for the maker's utility library (not served by any registry): a holder of one value
// that threads share; a value set by one thread is seen by the others.
package com.briritro.common.lang;

public class AtomicValue<T> {

    private volatile T value;

    public AtomicValue(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
