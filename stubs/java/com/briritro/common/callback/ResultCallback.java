// Stand-in for the maker's utility library (not served by any registry): receives the result of
// an operation.
package com.briritro.common.callback;

public interface ResultCallback<T> {

    void onResult(T result);
}
