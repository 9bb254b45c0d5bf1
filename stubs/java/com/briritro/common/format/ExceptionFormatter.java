// Stand-in for the maker's utility library (not served by any registry): an exception as text
// for the log (its class, message, stack trace and causes).
package com.briritro.common.format;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionFormatter {

    public static String format(Exception exception) {
        if (exception == null) {
            return "null";
        }
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        exception.printStackTrace(writer);
        writer.flush();
        return text.toString();
    }
}
