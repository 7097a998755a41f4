/*
 * Drives the LED on an AOpen device by turning a color name or an on/off request into a fixed
 * shell command and passing it to SystemUtils.executeADBCommand. Each command writes a hex code
 * into the led_con_h sysfs node. The shared getInstance object holds no state, so these calls can
 * come in any order. turnOffLed and turnONLed first ask PlayerApp whether the app runs on an AOpen
 * device, while setLedColor does not. Any exception from the lookup or the command is caught and
 * logged through both L and Logging, so it never reaches the caller.
 */
package net.dravavan.android.imsmediaplayer.omniplay.aopen;

import android.text.TextUtils;

import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class AopenManager {

    /**
     * Each constant is a complete shell command that differs only in the hex value after 'w'. The
     * path starts with './sys', so it resolves against the working directory the command runs in.
     */
    private static final String AOPEN_GREEN_LED = "echo w 0x05 > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_RED_LED = "echo w 0x04 > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_BLUE_LED = "echo w 0x06 > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_YELLOW_LED = "echo w 0x14 > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_ORANGE_LED = "echo w 0x0c > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_PURPLE_LED = "echo w 0x0e > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_PINK_LED = "echo w 0x16 > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_BROWN_LED = "echo w 0x08 > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_TURN_OFF_LED = "echo w 0x02 > ./sys/devices/platform/led_con_h/zigbee_reset";
    private static final String AOPEN_TURN_ON_LED = "echo w 0x03 > ./sys/devices/platform/led_con_h/zigbee_reset";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private volatile static AopenManager sInstance;

    public static AopenManager getInstance() {
        if (sInstance == null) {
            sInstance = new AopenManager();
        }
        return sInstance;
    }

    /**
     * set the Aopen device's color
     * @param ledColor
     */
    public void setLedColor(String ledColor) {
        String aopenCommand = null;
        try {
            // Null or empty input returns before anything is logged or executed.
            if (TextUtils.isEmpty(ledColor)) return;
            // Names are matched ignoring case, so 'Green' and 'GREEN' both pick AOPEN_GREEN_LED. A
            // name outside these eight leaves aopenCommand null.
            if (ledColor.equalsIgnoreCase("green"))
                aopenCommand = AOPEN_GREEN_LED;
            else if (ledColor.equalsIgnoreCase("red"))
                aopenCommand = AOPEN_RED_LED;
            else if (ledColor.equalsIgnoreCase("blue"))
                aopenCommand = AOPEN_BLUE_LED;
            else if (ledColor.equalsIgnoreCase("yellow"))
                aopenCommand = AOPEN_YELLOW_LED;
            else if (ledColor.equalsIgnoreCase("orange"))
                aopenCommand = AOPEN_ORANGE_LED;
            else if (ledColor.equalsIgnoreCase("purple"))
                aopenCommand = AOPEN_PURPLE_LED;
            else if (ledColor.equalsIgnoreCase("pink"))
                aopenCommand = AOPEN_PINK_LED;
            else if (ledColor.equalsIgnoreCase("brown"))
                aopenCommand = AOPEN_BROWN_LED;

            Logging.log("Aopen led color cmd: " + aopenCommand, getClass().getName());
            SystemUtils.executeADBCommand(aopenCommand);
        } catch (Exception e) {
            L.v("Error in setting aopen led colors: " + e.getMessage());
            Logging.log("Error in setting aopen led colors: " + e.getMessage(), getClass().getName());
        }
    }


    /**
     * turn off the Aopen device's LED
     *
     */
    public void turnOffLed() {
        try {
            // Returns early unless PlayerApp reports an AOpen device, so the command only runs on
            // that hardware.
            if (!PlayerApp.getInstance().isAppRunInAOpen()) {
                L.i("App in not running in Aopen device");
                return;
            }
            SystemUtils.executeADBCommand(AOPEN_TURN_OFF_LED);
        } catch (Exception e) {
            L.v("Error in setting aopen led colors: " + e.getMessage());
            Logging.log("Error in setting aopen led colors: " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * turn on the Aopen device's LED
     *
     */
    public void turnONLed() {
        try {
            if (!PlayerApp.getInstance().isAppRunInAOpen()) {
                L.i("App in not running in Aopen device");
                return;
            }
            SystemUtils.executeADBCommand(AOPEN_TURN_ON_LED);
        } catch (Exception e) {
            L.v("Error in setting aopen led colors: " + e.getMessage());
            Logging.log("Error in setting aopen led colors: " + e.getMessage(), getClass().getName());
        }
    }
}
