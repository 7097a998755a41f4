/*
 * Stateless helper that walks the current thread's stack from the innermost frame outward,
 * matching frames by class name.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

/**
 * Finds, in the current call stack, the method a given class is executing; Logging uses it to
 * name the method that logged.
 */
public final class TraceHelper {

    private TraceHelper() {
    }

    /**
     * The name of the innermost method of className on the stack (nested classes of it count
     * too), or "" when the class is not on the stack.
     */
    public static String getMethodName(String className) {
        if (className == null) {
            return "";
        }
        // Frames come innermost first, beginning with getStackTrace and this method, so the first
        // match is the latest call into className. For example, for className Foo, a frame
        // Foo$1.run returns run.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String name = element.getClassName();
            if (name.equals(className) || name.startsWith(className + "$")) {
                return element.getMethodName();
            }
        }
        return "";
    }
}
