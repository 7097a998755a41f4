/*
 * Sets or clears the LEDs of an ELC DS13 device through the native jnielc API instead of shell
 * commands. setLedColor turns a color name into a pair of integer codes, one for the left LED and
 * one for the right. It sends both codes between a seekstart and a seekstop call, and turnOffLed
 * wraps ledoff in the same start and stop calls. initializeELCLEDNativeLib loads the jnielc native
 * library with System.loadLibrary and only logs a failure. Every method catches and logs its
 * errors instead of throwing, and one lazily created instance is shared through getInstance.
 */
package net.dravavan.android.imsmediaplayer.omniplay.elc;

import android.text.TextUtils;

import com.example.elcapi.jnielc;

import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class ELCDS13Manager {
    
    /**
     * Codes come in left and right pairs, and each right code is its left code plus 16; red, for
     * example, gives 161 and 161 + 16 = 177.
     */
    private static final int COLOR_CODE_LED_LEFT_RED = 161;

    private static final int COLOR_CODE_LED_RIGHT_RED = 177;

    private static final int COLOR_CODE_LED_LEFT_GREEN = 162;

    private static final int COLOR_CODE_LED_RIGHT_GREEN = 178;

    private static final int COLOR_CODE_LED_LEFT_BLUE = 163;

    private static final int COLOR_CODE_LED_RIGHT_BLUE = 179;

    private static final int COLOR_CODE_LED_LEFT_BROWN = 161;

    private static final int COLOR_CODE_LED_RIGHT_BROWN = 177;

    private static final int COLOR_CODE_LED_LEFT_PURPLE = 165;

    private static final int COLOR_CODE_LED_RIGHT_PURPLE = 181;

    private static final int COLOR_CODE_LED_LEFT_PINK = 161;

    private static final int COLOR_CODE_LED_RIGHT_PINK = 177;

    private static final int COLOR_CODE_LED_LEFT_ORANGE = 161;

    private static final int COLOR_CODE_LED_RIGHT_ORANGE = 177;

    private static final int COLOR_CODE_LED_LEFT_YELLOW = 166;

    private static final int COLOR_CODE_LED_RIGHT_YELLOW = 182;


    /*
     * Singleton instance
     */
    private static volatile ELCDS13Manager sInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ELCDS13Manager getInstance() {
        if(sInstance==null){
            sInstance = new ELCDS13Manager();
        }
        return sInstance;
    }


    public void setLedColor(String color) {
        // The raw name is logged before the empty check, so even null or empty input leaves a log
        // line.
        Logging.log("elcds13 led color: " + color, this.getClass().getName());
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // Both codes start at 0, but every case either sets both or returns, so a 0 never reaches
        // ledseek.
        int colorCodeLeft = 0;
        int colorCodeRight = 0;

        try {
            // The name is lower-cased before matching, so "RED" selects red; any name outside the
            // eight cases reaches default and returns without logging codes or touching the LEDs.
            switch (color.toLowerCase()) {

                case "red":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_RED;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_RED;
                    break;

                case "green":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_GREEN;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_GREEN;
                    break;
                case "blue":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_BLUE;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_BLUE;
                    break;
                case "yellow":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_YELLOW;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_YELLOW;
                    break;
                case "purple":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_PURPLE;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_PURPLE;
                    break;
                case "pink":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_PINK;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_PINK;
                    break;
                case "orange":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_ORANGE;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_ORANGE;
                    break;
                case "brown":
                    colorCodeLeft = COLOR_CODE_LED_LEFT_BROWN;
                    colorCodeRight = COLOR_CODE_LED_RIGHT_BROWN;
                    break;
                default:
                    return;

            }

            Logging.log("elcds13 led color code: " + colorCodeLeft + "  " + colorCodeRight, this.getClass().getName());

            // The left code is sent before the right one, both with the same second argument of
            // 100, inside a single seekstart and seekstop pair.
            jnielc.seekstart();
            jnielc.ledseek(colorCodeLeft, 100);
            jnielc.ledseek(colorCodeRight, 100);
            jnielc.seekstop();

        } catch (Exception e) {
            L.v("Error in setting elc ds13 led colors::" + e.getMessage());
            Logging.log("Error in setting elc ds13 led colors: " + e.getMessage(), this.getClass().getName());
        }

    }

    /**
     * Unlike setLedColor there is no name to check, so every call runs the off sequence.
     */
    public void turnOffLed() {

        try {

            jnielc.seekstart();
            jnielc.ledoff();
            jnielc.seekstop();

        } catch (Exception e) {
            L.v("Error in setting elc led colors::" + e.getMessage());
            Logging.log("Error in setting elc ds13 led colors: " + e.getMessage(), this.getClass().getName());
        }
    }

    public void initializeELCLEDNativeLib() {

        try {

            // UnsatisfiedLinkError is an Error, not an Exception, so it has to be named in the
            // catch to be caught; a failed load is only logged.
            System.loadLibrary("jnielc");

        } catch (Exception | UnsatisfiedLinkError e) {
            L.v("Error in loading elc led native lib");
            Logging.log("Error in loading elc led native lib: " + e.getMessage(), this.getClass().getName());
        }
    }

}
