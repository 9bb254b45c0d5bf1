// Stand-in for the maker's utility library (not served by any registry): writes to
// android.util.Log under the logger's name; each line starts with its tag, and the *At methods
// indent the message by its nesting level (two spaces per level).
package com.briritro.common.util;

import android.util.Log;

public abstract class BaseLogger {

    public abstract String getName();

    public void debug(String tag, String message) {
        Log.d(getName(), line(tag, 0, message));
    }

    public void info(String tag, String message) {
        Log.i(getName(), line(tag, 0, message));
    }

    public void warning(String tag, String message) {
        Log.w(getName(), line(tag, 0, message));
    }

    public void error(String tag, String message) {
        Log.e(getName(), line(tag, 0, message));
    }

    public void errorAt(String tag, int level, String message) {
        Log.e(getName(), line(tag, level, message));
    }

    public void warningAt(String tag, int level, String message) {
        Log.w(getName(), line(tag, level, message));
    }

    public void logAt(String tag, int level, String message) {
        Log.d(getName(), line(tag, level, message));
    }

    private static String line(String tag, int level, String message) {
        StringBuilder line = new StringBuilder();
        line.append('[').append(tag).append("] ");
        for (int i = 0; i < level; i++) {
            line.append("  ");
        }
        line.append(message);
        return line.toString();
    }
}
