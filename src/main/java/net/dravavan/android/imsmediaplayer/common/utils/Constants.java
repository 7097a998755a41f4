/*
 * Gathers app-wide values in static fields: bundle keys, service address parts, app package names,
 * stream MIME types, date formatters, size and time limits, and lowercase color names in the
 * nested COLOR class.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import java.util.concurrent.TimeUnit;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Constants {

    public static final String KEY_MEDIA_ID = "KEY_MEDIA_ID";
    /**
     * This field and VIRTUAL_DIR, LOG_IMPORTANCE and HTTP_PREFIX are not final, so any code can
     * reassign them at runtime and every later reader sees the new value.
     */
    public static String SERVICE_BASE_URL = "www.service.example";
    public static String VIRTUAL_DIR = "wcf";
    public static final String CONFIG_PIN = "0000";
    public final static String DRAVAVAN_TV_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.databeattv";
    public final static String ALIVE_TV_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.alivetv";
    public static final String MOBILE_PLAYER_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.mobileplayer";
    public final static String DRAVAVAN_OMNICAST_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.databeatomnicast";
    public static final String OMNIPLAY_INDIA_GP_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.mobileop_india";
    public static final String OMNIPLAY3_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.player";

    public static final String OMNI_PLAY_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.omniplay";
    public static final String OMNI_POWER_PACKAGE_NAME = "net.dravavan.android.imsmediaplayer.omnipower";
    /**
     * Philips home app activity
     */
    public final static String PHILIPS_HOME_APP_PACKAGE = "com.tpv.app.tpvlauncher";
    public final static String PHILIPS_HOME_APP_ACTIVITY = "com.tpv.app.tpvlauncher.home.MainActivity";
    public static final String PHILIPS_LED_10 = "10bdl";

    public static final String DRAVAVAN_OMNIPLAY = "Acme Player";
    public static final String CONTENT_TYPE_MP4_STREAM = "video/mp4";
    public static final String CONTENT_TYPE_DASH_STREAM = "application/dash+xml";
    public static final String AUTHENTICATION_SOURCE = "Acme TV Android";
    public static String LOG_IMPORTANCE = "DEBUG";

    /**
     * Joda formatters are immutable and thread-safe, so callers can share one; this pattern prints
     * day.month.year, a spaced hyphen, then 24-hour hour:minute.
     */
    public static DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormat.forPattern("dd.MM.yyyy - HH:mm");
    /**
     * Same fields in the other order: hours.minutes.seconds first, then day.month.year.
     */
    public static DateTimeFormatter TIME_DATE_FORMAT = DateTimeFormat.forPattern("HH.mm.ss dd.MM.yyyy");

    public static final long PIXEL_SHIFT_DELAY = 300000;
    public static String HTTP_PREFIX = "https://";
    public static final String TYPE_CONTENT_GROUP = "CONTENTGROUP";

    public static final double DEFAULT_BANDWIDTH = 1.0;
    public static final String RETROFIT_CLIENT_HEADER_DATE = "Date";

    /**
     * Screen saver timeouts: a floor of 5000 and a default of 60000, twelve times the floor.
     */
    public static final int MIN_SCREEN_SAVER_TIMEOUT = 5000;
    public static final int DEFAULT_SCREEN_SAVER_TIMEOUT = 60000;

    public static final int DEFAULT_FULL_HD_WIDTH = 1920;
    public static final int DEFAULT_FULL_HD_HEIGHT = 1080;

    public static final int KEYCODE_HELP = 264;

    public static final String GOALIVE_TV_CAST_RECEIVER_APP_ID = "CAST_RECEIVER_APP_ID";

    /**
     * Evaluates to 30000, and the next constant to 7000.
     */
    public static final long AUTO_DISMISS_MESSAGE_SCREEN_TIMEOUT = 30 * 1000;
    public static final long AUTO_DISMISS_CONFIG_PIN_SCREEN_TIMEOUT = 7 * 1000;

    /**
     * The product is computed in int and then widened: 30 * 1024 * 1024 = 31,457,280 and 600 *
     * 1024 * 1024 = 629,145,600, both below the int limit of 2,147,483,647.
     */
    public static final long MB_30 = 30 * 1024 * 1024;
    public static final long MB_600 = 600 * 1024 * 1024;

    /**
     * Holds eight color names plus an off value, all as lowercase strings.
     */
    public static class COLOR {
        public static final String RED = "red";
        public static final String GREEN = "green";
        public static final String BLUE = "blue";
        public static final String ORANGE = "orange";
        public static final String PURPLE = "purple";
        public static final String PINK = "pink";
        public static final String BROWN = "brown";
        public static final String YELLOW = "yellow";
        public static final String LED_OFF = "off";
    }

    /**
     * TimeUnit converts 12 hours to 43,200 seconds when the class initializes.
     */
    public static long DEFAULT_WAKEUP_TIME = TimeUnit.HOURS.toSeconds(12);

    /**
     * 60 * 60 * 24
     */
    public static long ONE_DAY_SECS = TimeUnit.HOURS.toSeconds(24);
}
