// Stand-in for the ELC vendor JNI jnielc: the four static LED calls of the DS13 board. Nothing is
// lit; the calls are recorded so a test can read which colour codes were last set.
package com.example.elcapi;

public class jnielc {
    /** True between seekstart() and seekstop(). */
    public static volatile boolean seeking;
    /** Codes of the last two ledseek calls in a start/stop session (left, then right); -1 if none. */
    public static volatile int lastLeft = -1;
    public static volatile int lastRight = -1;
    /** Value passed with the last ledseek call. */
    public static volatile int lastValue = -1;
    /** True after ledoff(), false after a ledseek. */
    public static volatile boolean off;
    private static int seeksInSession;

    public static synchronized int seekstart() {
        seeking = true;
        seeksInSession = 0;
        return 0;
    }

    public static synchronized int ledseek(int code, int value) {
        if (seeksInSession++ % 2 == 0) {
            lastLeft = code;
        } else {
            lastRight = code;
        }
        lastValue = value;
        off = false;
        return 0;
    }

    public static synchronized int seekstop() {
        seeking = false;
        return 0;
    }

    public static synchronized int ledoff() {
        off = true;
        return 0;
    }
}
