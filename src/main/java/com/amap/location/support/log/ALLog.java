/*
 * Logs warnings and throwables to standard error with a level prefix. getStackTraceString renders
 * a throwable's full trace, causes included, as one string.
 */
package com.amap.location.support.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes to standard error.
 */
public class ALLog {

    public static void w(String tag, String msg) {
        // Example: w("DB", "x") prints W/DB: x.
        System.err.println("W/" + tag + ": " + msg);
    }

    public static void d(Throwable e) {
        System.err.println("D/" + getStackTraceString(e));
    }

    public static String getStackTraceString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
