// Stand-in for the maker's utility library (not served by any registry): thrown when a call that
// must run on the main (UI) thread is made from another thread.
package com.briritro.android.util;

public class WrongThreadException extends RuntimeException {

    public WrongThreadException(String message) {
        super(message);
    }
}
