/*
 * Static logging helpers that write to android.util.Log under one shared tag. The single-argument
 * e, w and i methods prefix the message with the caller's file name (without .java), method name
 * and line number, taken from a fresh stack trace. The Throwable variants wrap the message in
 * brackets and pass the exception on. Both d methods and both v methods discard everything.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.util.Log;

public class L {

    /**
     * This is public and not final, so assigning it changes the tag of every later call.
     */
    public static String LOG_TAG = "MediaPlayer";

    public static void e(String str, Throwable e) {
        Log.e(LOG_TAG, "[" + str + "]", e);
    }

    public static void e(String str) {
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String sourcename = ste[1].getFileName();
        sourcename = sourcename.replace(".java", "");
        String methodname = ste[1].getMethodName();
        int lineno = ste[1].getLineNumber();
        String msg = String.format("[%s.%s(%d)]: %s", sourcename, methodname, lineno, str);

        Log.e(LOG_TAG, msg);
    }

    public static void w(String str, Throwable e) {
        Log.w(LOG_TAG, "[" + str + "]", e);
    }

    public static void w(String str) {
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String sourcename = ste[1].getFileName();
        sourcename = sourcename.replace(".java", "");
        String methodname = ste[1].getMethodName();
        int lineno = ste[1].getLineNumber();
        String msg = String.format("[%s.%s(%d)]: %s", sourcename, methodname, lineno, str);

        Log.w(LOG_TAG, msg);
    }

    // Debug and verbose logging are disabled.
    public static void d(String str, Throwable e) {
    }

    public static void d(String str) {
    }

    public static void i(String str, Throwable e) {
        Log.i(LOG_TAG, "[" + str + "]", e);
    }

    public static void i(String str) {
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String sourcename = ste[1].getFileName();
        sourcename = sourcename.replace(".java", "");
        String methodname = ste[1].getMethodName();
        int lineno = ste[1].getLineNumber();
        String msg = String.format("[%s.%s(%d)]: %s", sourcename, methodname, lineno, str);

        Log.i(LOG_TAG, msg);
    }

    public static void v(String str, Throwable e) {
    }

    public static void v(String str) {
    }

}
