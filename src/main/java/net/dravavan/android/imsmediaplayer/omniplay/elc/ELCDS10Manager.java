/*
 * Drives the LED of an ELC DS10 device by running fixed shell command strings. Each public method
 * logs the chosen command to both L and Logging, then hands it to SystemUtils.executeADBCommand.
 * setLedColor maps a color name to one of the color commands. turnOffLed and turnONLed first ask
 * PlayerApp whether the app runs on a DS10 device and, if not, return without running anything.
 * All three catch any Exception and only log its message, so a failed command never reaches the
 * caller. A single lazily created instance is shared through getInstance, and the class keeps no
 * other state.
 */
package net.dravavan.android.imsmediaplayer.omniplay.elc;

import android.text.TextUtils;

import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class ELCDS10Manager {

    /**
     * Every command echoes a value into the same device file under sys/devices; only the written
     * value differs between the color, on and off commands.
     */
    private static final String ELCDS10_TURN_OFF_LED = "echo w 0x02 > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_TURN_ON_LED = "echo w 0x03 > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_RED_LED = "echo w 0x04 > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_GREEN_LED = "echo w 0x05 > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_BLUE_LED = "echo w 0x06 > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_BROWN_LED = "echo w 0x08 > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_PURPLE_LED = "echo w 0x0e > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_PINK_LED = "echo w 0x16 > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_ORANGE_LED = "echo w 0x0c > ./sys/devices/platform/led_con_h/zigbee_reset";

    private static final String ELCDS10_YELLOW_LED = "echo w 0x14 > ./sys/devices/platform/led_con_h/zigbee_reset";

    /*
     * Singleton instance
     */
    private static volatile ELCDS10Manager sInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ELCDS10Manager getInstance() {
        if (sInstance == null) {
            sInstance = new ELCDS10Manager();
        }
        return sInstance;
    }

    public void setLedColor(String color) {

        try {

            // A null or empty name returns before any command is logged or run.
            if (TextUtils.isEmpty(color)) {
                return;
            }

            String cmd = null;

            // Matching ignores case, so "Green" and "GREEN" both pick the green command; only the
            // eight names in this chain are recognised.
            if (color.equalsIgnoreCase("green")) {

                cmd = ELCDS10_GREEN_LED;

            } else if (color.equalsIgnoreCase("red")) {

                cmd = ELCDS10_RED_LED;

            } else if (color.equalsIgnoreCase("blue")) {

                cmd = ELCDS10_BLUE_LED;

            } else if (color.equalsIgnoreCase("yellow")) {

                cmd = ELCDS10_YELLOW_LED;

            } else if (color.equalsIgnoreCase("orange")) {

                cmd = ELCDS10_ORANGE_LED;

            } else if (color.equalsIgnoreCase("purple")) {

                cmd = ELCDS10_PURPLE_LED;

            } else if (color.equalsIgnoreCase("pink")) {

                cmd = ELCDS10_PINK_LED;

            } else if (color.equalsIgnoreCase("brown")) {

                cmd = ELCDS10_BROWN_LED;

            }
            // The command string is logged before it runs, so the exact text sent can be found in
            // both logs.
            L.v("ds 10 led color cmd: " + cmd);
            Logging.log("elc ds 10 led color cmd: " + cmd, this.getClass().getName());
            SystemUtils.executeADBCommand(cmd);

        } catch (Exception e) {

            L.v("Error in setting elc ds10 led colors: " + e.getMessage());
            Logging.log("Error in setting elc ds10 led colors: " + e.getMessage(), this.getClass().getName());
        }

    }

    public void turnOffLed() {

        try {


            // The device check sits inside the try, so an exception thrown while asking PlayerApp
            // is logged rather than passed to the caller.
            if (!PlayerApp.getInstance().isAppRunInELCDS10()) {
                L.i("App in not running in ELCDS10 device");
                return;
            }
            L.v("ds 10 led Off");
            Logging.log("elc ds10 led color cmd: " + ELCDS10_TURN_OFF_LED, this.getClass().getName());
            SystemUtils.executeADBCommand(ELCDS10_TURN_OFF_LED);

        } catch (Exception e) {

            L.v("Error in setting elc ds10 led colors: " + e.getMessage());
            Logging.log("Error in setting elc ds10 led colors: " + e.getMessage(), this.getClass().getName());
        }

    }

    public void turnONLed() {

        try {


            // Same guard as in turnOffLed: on any other device only an info message is written and
            // no command runs.
            if (!PlayerApp.getInstance().isAppRunInELCDS10()) {
                L.i("App in not running in ELCDS10 device");
                return;
            }

            L.v("ds 10 led ON");

            Logging.log("elc ds10 led color cmd: " + ELCDS10_TURN_ON_LED, this.getClass().getName());
            SystemUtils.executeADBCommand(ELCDS10_TURN_ON_LED);

        } catch (Exception e) {

            L.v("Error in setting elc ds10 led colors: " + e.getMessage());
            Logging.log("Error in setting elc ds10 led colors: " + e.getMessage(), this.getClass().getName());
        }

    }


}
