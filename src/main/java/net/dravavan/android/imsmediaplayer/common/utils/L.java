/*
 * Static logging helpers that write to the Android log under one shared tag, with one pair of
 * methods per level: error, warn, info, debug and verbose. Each message-only variant reads its own
 * stack trace to prefix the caller's file, method and line. Each variant taking a Throwable passes
 * the Throwable to Log instead and adds no location.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.util.Log;

public class L {
	
	/**
	 * Every method reads this at call time, so assigning a new value changes the tag for all later
	 * log calls across the program.
	 */
	public static String LOG_TAG = "Common";
	
	// Error with message, exception
	static public void e(String msg, Throwable exception) {
		// The error, warn and info exception variants wrap the message in square brackets; the
		// debug and verbose exception variants pass it unchanged.
		Log.e(LOG_TAG, "[" + msg + "]", exception);
	} 
	
	// Error with message only
	static public void e(String msg) {
		// The Throwable is created only to capture the current stack and is never thrown.
		final StackTraceElement stackTraceElement[] = (new Throwable()).getStackTrace();

		final String fileName = stackTraceElement[1].getFileName().replace(".java", "");
		final String methodName = stackTraceElement[1].getMethodName();
		final int lineNumber = stackTraceElement[1].getLineNumber();
		
		Log.e(LOG_TAG, String.format("[%s.%s(%d)]: %s", fileName, methodName, lineNumber, msg));
	} 
	
	// Warn with message, exception
	static public void w(String msg, Throwable exception) {
		Log.w(LOG_TAG, "[" + msg + "]", exception);
	} 
	
	// Warn with message only
	static public void w(String msg) {
		final StackTraceElement stackTraceElement[] = (new Throwable()).getStackTrace();

		final String fileName = stackTraceElement[1].getFileName().replace(".java", "");
		final String methodName = stackTraceElement[1].getMethodName();
		final int lineNumber = stackTraceElement[1].getLineNumber();

		Log.w(LOG_TAG, String.format("[%s.%s(%d)]: %s", fileName, methodName, lineNumber, msg));
	} 
	
	// Information with message, exception
	static public void i(String msg, Throwable exception) {
		Log.i(LOG_TAG, "[" + msg + "]", exception);
	} 
	
	// Information with message only
	static public void i(String msg) {
		final StackTraceElement stackTraceElement[] = (new Throwable()).getStackTrace();

		final String fileName = stackTraceElement[1].getFileName().replace(".java", "");
		final String methodName = stackTraceElement[1].getMethodName();
		final int lineNumber = stackTraceElement[1].getLineNumber();

		Log.i(LOG_TAG, String.format("[%s.%s(%d)]: %s", fileName, methodName, lineNumber, msg));
	} 
	
	// Debug with message, exception
	static public void d(String msg, Throwable exception) {
		Log.d(LOG_TAG, msg, exception);
	} 
	
	// Debug with message only
	static public void d(String msg) {
		final StackTraceElement stackTraceElement[] = (new Throwable()).getStackTrace();

		final String fileName = stackTraceElement[1].getFileName().replace(".java", "");
		final String methodName = stackTraceElement[1].getMethodName();
		final int lineNumber = stackTraceElement[1].getLineNumber();

		Log.d(LOG_TAG, String.format("[%s.%s(%d)]: %s", fileName, methodName, lineNumber, msg));
	} 
	
	// Verbose with message, exception
	static public void v(String msg, Throwable exception) {
		Log.v(LOG_TAG, msg, exception);
	} 
	
	// verbose with message only
	static public void v(String msg) {
		final StackTraceElement stackTraceElement[] = (new Throwable()).getStackTrace();

		final String fileName = stackTraceElement[1].getFileName().replace(".java", "");
		final String methodName = stackTraceElement[1].getMethodName();
		final int lineNumber = stackTraceElement[1].getLineNumber();

		Log.v(LOG_TAG, String.format("[%s.%s(%d)]: %s", fileName, methodName, lineNumber, msg));
	} 
}
