/*
 * Static helpers for an Android media player app: unit and size formatting, date and opening-hours
 * calculations, screen and window handling, cache and app-data deletion, process and service
 * checks, and root shell commands for time, auto-time settings and power. The opening-hours
 * methods read today's Joda weekday from DateTime.now() and turn ISO-8601 period strings from
 * LocationServiceHours into seconds after midnight, so they follow the device clock and default
 * time zone. Media checks combine weekday flags, a seconds-of-day window and cached weather from
 * WeatherDataBackFile. Setting the clock runs in order: getDatetimeFromApi takes the Date header,
 * getDatetimeByTimeZone parses it in the location's zone, and setSystemTime writes a date command
 * to an su process. Played-episode positions are read and written through the
 * PlayedEpisodeInfoFile singleton.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.dravavan.android.imsmediaplayer.common.R;
import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.PlayedEpisodeInfoFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayedEpisodeInfos;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalData;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import retrofit.client.Header;
import retrofit.client.Response;

public class Utils {

    public static final int MARSHMALLOW_VERSION = 23;
    /**
     * English day names returned by convertIntToStringDay; they are fixed strings and are not
     * localized.
     */
    public static final String MONDAY = "Monday";
    public static final String TUESDAY = "Tuesday";
    public static final String WEDNESDAY = "Wednesday";
    public static final String THURSDAY = "Thursday";
    public static final String FRIDAY = "Friday";
    public static final String SATURDAY = "Saturday";
    public static final String SUNDAY = "Sunday";
    /**
     * Chunk size for streamToBytes; a larger value means fewer read calls but a bigger buffer per
     * call.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Shell commands sent through executeSUCommand by setAutoDatetimeAndTimezone; each writes 1 or
     * 0 to a global setting with the settings tool, which runs inside the su shell.
     */
    private static final String AUTO_DATE_TIME_ENABLE = "settings put global auto_time 1";
    private static final String AUTO_TIME_ZONE_ENABLE = "settings put global auto_time_zone 1";
    private static final String AUTO_DATE_TIME_DISABLE = "settings put global auto_time 0";
    private static final String AUTO_TIME_ZONE_DISABLE = "settings put global auto_time_zone 0";
    /**
     * Labels indexed by the power-of-1024 exponent computed in getFormattedSize; the index has to
     * stay in 0 to 4, which covers sizes below 1024^5 bytes.
     */
    private final static String[] UNITS = new String[]{"B", "KB", "MB", "GB", "TB"};
    private static Random sRnd = new Random();

    /**
     * Private so the class is only used through its static members.
     */
    private Utils() {
    }

    /**
     * Shows a short toast from a string resource; Toast needs a thread with a Looper, normally the
     * main thread.
     */
    public static void notImplemented(Context ctx) {
        Toast.makeText(ctx, R.string.toast_not_implemented, Toast.LENGTH_SHORT).show();
    }

    public static boolean isTablet(Context ctx) {
        // Masks out the size bits of screenLayout and counts LARGE and every larger size class,
        // such as XLARGE, as a tablet.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int convertDpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension multiplies dp by the display density and the cast truncates, e.g. 7 dp at
        // density 1.5 gives 10.5 and returns 10.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int) px;
    }

    public static float convertPixelsToDp(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixels using density directly, keeping the fraction: 30 px at
        // density 1.5 gives 20 dp.
        return px / metrics.density;
    }

    public static boolean isPhilipsLED() {
        // Matches on a fixed prefix of the lowercased device model; a null MODEL returns false
        // instead of throwing.
        return Build.MODEL != null && Build.MODEL.toLowerCase().startsWith("10bdl");
    }

    /**
     * Sets the ListView's layout height to the summed measured heights of its rows plus divider
     * space, so all rows fit at once; an adapter-less list is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows are measured with EXACTLY at the list's current width so wrapping text reports its
        // real height; the width is 0 if the list has not been laid out yet.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        // The row count is the adapter count minus the header and footer counts, e.g. 5 adapter
        // items with 1 header measures rows 0 to 3.
        for (int i = 0; i < adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row each time; these
            // rows are only measured and never attached.
            View listItem = adapter.getView(i, null, listView);
            // UNSPECIFIED height lets each row report its natural height.
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider space uses the full adapter count minus one, e.g. 4 items of 50 px with 2 px
        // dividers gives 200 + 3 * 2 = 206.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // Setting the params again requests a new layout so the new height takes effect.
        listView.setLayoutParams(params);
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses densityDpi against the 160 dpi baseline and keeps the fraction, e.g. 10 dp at 240
        // dpi gives 15.0 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Float inverse of convertDpToPixel: 15 px at 240 dpi gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Picks a uniform integer in min..max inclusive, then replaces any result below 2 or above 59
     * with 30, so every return lies in 2..59; e.g. min 1, max 10 can draw 1, which becomes 30.
     */
    public static int getRandomNumberInRange(int min, int max) {
        // Math.ceil and Math.floor leave int arguments unchanged, so min and max pass through as
        // given.
        min = (int) Math.ceil(min);
        max = (int) Math.floor(max);
        // Math.random() is in [0,1), so the floor term is 0..max-min; e.g. min 5, max 10 gives
        // 0..5, shifted to 5..10.
        int result = (int) (Math.floor(Math.random() * (max - min + 1)) + min);
        if (result < 2 || result > 59)
            result = 30;
        return result;
    }

    /**
     * Walks dir recursively and deletes files and folders last modified more than numDays days
     * ago, returning how many it deleted; dir itself is never deleted. An exception ends the loop
     * of the call that hit it, and that call returns what it had counted so far.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;

        try {
            if (dir != null && dir.isDirectory()) {
                // listFiles returns null on an I/O error, which makes this loop throw and lands in
                // the catch below.
                for (File child : dir.listFiles()) {
                    if (child != null && child.exists() && child.isDirectory()) {
                        // Subfolders are emptied first so that a folder whose old contents were
                        // all removed can then be deleted here as well; File.delete fails on a
                        // folder that still has entries.
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child != null && child.exists()) {
                        long lastModified = child.lastModified();
                        // The cutoff is numDays * 86,400,000 ms before now, e.g. 7 days is
                        // 604,800,000 ms; the L suffix keeps the product in long arithmetic so
                        // large day counts do not overflow int.
                        long cmpDate = (new Date()).getTime() - numDays * 86400000L;
                        if (lastModified < cmpDate) {
                            if (child.delete()) {
                                L.v("cache file deleted:" + child.getAbsolutePath());
                                deletedFiles++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.e(String.format("Failed to clean the cache, error %s", e.getMessage()));
        }

        return deletedFiles;
    }

    /**
     * Prunes old files from the WebView data folder, the cache dir and, on API 21 and later, the
     * code cache dir, then deletes two WebView database files; an exception thrown outside
     * clearCacheFolder skips the remaining steps.
     */
    public static void clearCache(final Context context, final int days) {
        try {
            L.i(String.format("Starting cache prune, deleting files older than %d days", days));
            // app_webview sits beside the files directory, inside the app's data directory
            // returned by getParentFile.
            clearCacheFolder(new File(context.getFilesDir().getParentFile() + "/app_webview"), days);

            clearCacheFolder(context.getCacheDir(), days);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getCodeCacheDir only exists from API 21, hence the version check.
                clearCacheFolder(context.getCodeCacheDir(), days);
            }

            // deleteDatabase reports a missing database by returning false rather than throwing,
            // so both calls are made unconditionally.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");

        } catch (Exception e) {
            L.e(String.format("Exception in starting cache prune, error %s", e.getMessage()));
        }
    }

    /**
     * Returns today's opening time in seconds after midnight by parsing the matching weekday's
     * ISO-8601 period string, e.g. "PT8H30M" gives 8 * 3600 + 30 * 60 = 30600. Only hours and
     * minutes count; a seconds part is ignored, and a malformed string makes parsePeriod throw
     * IllegalArgumentException.
     */
    public static long getTodayOpenSHSeconds(LocationServiceHours locationServiceHours) {
        int currentDay = DateTime.now().getDayOfWeek();
        int openSeconds = 0;
        // ISOPeriodFormat.standard() reads strings of the PnYnMnWnDTnHnMnS form; getHours and
        // getMinutes return the fields as written, without normalizing, so "PT90M" gives 0 hours
        // and 90 minutes.
        PeriodFormatter formatter = ISOPeriodFormat.standard();
        switch (currentDay) {
            case DateTimeConstants.MONDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getMonOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getMonOpenTime()).getMinutes() * (60);
                break;
            case DateTimeConstants.TUESDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getTueOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getTueOpenTime()).getMinutes() * (60);
                break;
            case DateTimeConstants.WEDNESDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getWedOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getWedOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.THURSDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getThuOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getThuOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.FRIDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getFriOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getFriOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.SATURDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getSatOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getSatOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.SUNDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getSunOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getSunOpenTime()).getMinutes() * (60);

                break;
            default:
                //Each time add +30 minutes with current time,
                //in case current time less then open Time it will be ok
                //but if current time is greater than open time it\'s may be or may be not based on next DayOfWeek open time
                openSeconds = DateTime.now().getSecondOfDay() + 1800;
        }
        return openSeconds;
    }

    /**
     * Same calculation as the LocationServiceHours form of getTodayOpenSHSeconds, but for
     * tomorrow's weekday.
     */
    public static long getNextDayOpenSHSeconds(LocationServiceHours locationServiceHours) {
        int currentDay = DateTime.now().getDayOfWeek();
        // Joda weekdays run Monday 1 to Sunday 7, so Sunday wraps to Monday and every other day
        // adds one, e.g. Friday 5 becomes Saturday 6.
        currentDay = currentDay == DateTimeConstants.SUNDAY ? DateTimeConstants.MONDAY : currentDay + 1;
        int openSeconds = 0;
        PeriodFormatter formatter = ISOPeriodFormat.standard();
        switch (currentDay) {
            case DateTimeConstants.MONDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getMonOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getMonOpenTime()).getMinutes() * (60);
                break;
            case DateTimeConstants.TUESDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getTueOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getTueOpenTime()).getMinutes() * (60);
                break;
            case DateTimeConstants.WEDNESDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getWedOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getWedOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.THURSDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getThuOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getThuOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.FRIDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getFriOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getFriOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.SATURDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getSatOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getSatOpenTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.SUNDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getSunOpenTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getSunOpenTime()).getMinutes() * (60);

                break;
            default:
                openSeconds = DateTime.now().getSecondOfDay() + 1800;
        }
        return openSeconds;
    }

    /**
     * Null falls back to 07:00, 7 * 3600 = 25200 seconds; otherwise hours and minutes of the
     * period, e.g. "PT9H" gives 32400.
     */
    public static long getTodayOpenSHSeconds(String openTime) {
        if (openTime == null)
            return 7 * 3600;
        else {
            PeriodFormatter formatter = ISOPeriodFormat.standard();
            int openSeconds = formatter.parsePeriod(openTime).getHours() * 60 * 60 + formatter.parsePeriod(openTime).getMinutes() * (60);
            return openSeconds;
        }
    }

    /**
     * Null falls back to 23:00, 82800 seconds; otherwise e.g. "PT22H15M" gives 79200 + 900 =
     * 80100.
     */
    public static long getTodayCloseSHSeconds(String closeTime) {
        if (closeTime == null)
            return 23 * 3600;
        else {
            PeriodFormatter formatter = ISOPeriodFormat.standard();
            int closeSeconds = formatter.parsePeriod(closeTime).getHours() * 60 * 60 + formatter.parsePeriod(closeTime).getMinutes() * (60);
            return closeSeconds;
        }
    }

    /**
     * Today's closing time in seconds after midnight, parsed from the weekday's close string the
     * same way as the open times; the local named openSeconds holds the close value.
     */
    public static long getTodayCloseSHSeconds(LocationServiceHours locationServiceHours) {
        int currentDay = DateTime.now().getDayOfWeek();
        int openSeconds = 0;
        PeriodFormatter formatter = ISOPeriodFormat.standard();
        switch (currentDay) {
            case DateTimeConstants.MONDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getMonCloseTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getMonCloseTime()).getMinutes() * (60);
                break;
            case DateTimeConstants.TUESDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getTueCloseTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getTueCloseTime()).getMinutes() * (60);
                break;
            case DateTimeConstants.WEDNESDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getWedCloseTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getWedCloseTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.THURSDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getThuCloseTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getThuCloseTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.FRIDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getFriCloseTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getFriCloseTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.SATURDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getSatCloseTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getSatCloseTime()).getMinutes() * (60);

                break;
            case DateTimeConstants.SUNDAY:
                openSeconds = formatter.parsePeriod(locationServiceHours.getSunCloseTime()).getHours() * 60 * 60 + formatter.parsePeriod(locationServiceHours.getSunCloseTime()).getMinutes() * (60);

                break;
            default:
                //Each time add +30 minutes with current time,
                //in case current time less then open Time it will be ok
                //but if current time is greater than open time it\'s may be or may be not based on next DayOfWeek open time
                openSeconds = DateTime.now().getSecondOfDay() + 1800;
        }
        return openSeconds;
    }

    /**
     * Joins manufacturer, model and serial with underscores, replaces spaces with underscores and
     * uppercases the result, e.g. "abc", "Box 2", "s9" gives "ABC_BOX_2_S9".
     */
    public static String generateDeviceName() {
        String deviceName = String.format("%s_%s_%s", Build.MANUFACTURER, Build.MODEL, Build.SERIAL);
        deviceName = deviceName.replace(' ', '_');
        deviceName = deviceName.toUpperCase();
        return deviceName;
    }

    /**
     * Installs, as the process-wide default for HttpsURLConnection, a socket factory from a fresh
     * SSLContext; passing null for key and trust managers selects the platform defaults. It
     * affects connections created afterwards that set no factory of their own, and a failure is
     * only logged, keeping the earlier default.
     */
    public static void getAllRequiredCertificate() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new java.security.SecureRandom());
            // Create an ssl socket factory with the platform's default trust managers
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        }
        catch (Exception e){
            L.v("error in trusting the certificate: "+e.getMessage());
        }
    }

    /**
     * Converts milliseconds to hours:minutes:seconds; Duration.toPeriod fills only hours and
     * smaller fields, so hours can pass 23, fields are not zero-padded and leftover milliseconds
     * are not printed, e.g. 3,725,000 ms gives "1:2:5".
     */
    public static String getFormattedDuration(long duration) {
        Duration adunt = new Duration(duration);
        PeriodFormatter hhmmss = new PeriodFormatterBuilder()
                .appendHours()
                .printZeroAlways()
                .appendSuffix(":")
                .appendMinutes()
                .printZeroAlways()
                .appendSuffix(":")
                .appendSeconds()
                .printZeroAlways()
                .toFormatter();

        return hhmmss.print(adunt.toPeriod());
    }

    /**
     * Same conversion with word suffixes, e.g. 3,725,000 ms gives "1 hours 2 min 5 sec " including
     * the trailing space.
     */
    public static String getFormattedDurationWithTitles(long duration) {
        Duration adunt = new Duration(duration);
        PeriodFormatter hhmmss = new PeriodFormatterBuilder()
                .appendHours()
                .printZeroAlways()
                .appendSuffix(" hours ")
                .appendMinutes()
                .printZeroAlways()
                .appendSuffix(" min ")
                .appendSeconds()
                .printZeroAlways()
                .appendSuffix(" sec ")
                .toFormatter();

        return hhmmss.print(adunt.toPeriod());
    }

    /**
     * Non-positive sizes return "0" with no unit.
     */
    public static String getFormattedSize(long size) {

        if (size <= 0) return "0";
        // The exponent is log base 1024 of size, truncated, e.g. 1,572,864 gives 2.06 and so 2,
        // and 1023 gives 0.99 and so 0.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat fs = new DecimalFormat("#,##0.#");
        // Prints with grouping and at most one decimal, e.g. 1,572,864 / 1024^2 gives "1.5 MB" and
        // 1023 gives "1,023 B".
        return fs.format(size / Math.pow(1024, digitGroups)) + " " + UNITS[digitGroups];
    }

    /**
     * Counts as numeric anything Double.parseDouble accepts, including surrounding whitespace,
     * "NaN", "Infinity" and "1e3"; only NumberFormatException is caught, so a null argument throws
     * NullPointerException to the caller.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * A package that is not installed makes getPackageInfo throw NameNotFoundException, which is
     * logged and answered with false.
     */
    public static boolean checkPlayerInstalled(Context ctx, String packageName) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return (packageInfo != null);
        } catch (Exception e) {
            L.w("Error", e);
            return false;
        }
    }

    /**
     * Builds "HH:mm - HH:mm" for today from the open and close period strings, each number padded
     * to two digits by the "00" pattern, e.g. open "PT7H" and close "PT22H30M" gives "07:00 -
     * 22:30".
     */
    public static String getTodaySHR(LocationServiceHours locationServiceHours) {
        DecimalFormat formatter = new DecimalFormat("00");
        int currentDay = DateTime.now().getDayOfWeek();
        String shr = "";
        PeriodFormatter p = ISOPeriodFormat.standard();

        // When the 24/7 preference is set the full-day string is returned before any period
        // strings are read.
        if (PreferencesManager.getInstance().isActual24_7())
            return "00:00 - 23:59";

        switch (currentDay) {
            case DateTimeConstants.MONDAY:
                shr = formatter.format(p.parsePeriod(locationServiceHours.getMonOpenTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getMonOpenTime()).getMinutes()) +
                        " - " + formatter.format(p.parsePeriod(locationServiceHours.getMonCloseTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getMonCloseTime()).getMinutes());
                break;
            case DateTimeConstants.TUESDAY:
                shr = formatter.format(p.parsePeriod(locationServiceHours.getTueOpenTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getTueOpenTime()).getMinutes()) +
                        " - " + formatter.format(p.parsePeriod(locationServiceHours.getTueCloseTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getTueCloseTime()).getMinutes());
                break;
            case DateTimeConstants.WEDNESDAY:
                shr = formatter.format(p.parsePeriod(locationServiceHours.getWedOpenTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getWedOpenTime()).getMinutes()) +
                        " - " + formatter.format(p.parsePeriod(locationServiceHours.getWedCloseTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getWedCloseTime()).getMinutes());
                break;
            case DateTimeConstants.THURSDAY:
                shr = formatter.format(p.parsePeriod(locationServiceHours.getThuOpenTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getThuOpenTime()).getMinutes()) +
                        " - " + formatter.format(p.parsePeriod(locationServiceHours.getThuCloseTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getThuCloseTime()).getMinutes());
                break;
            case DateTimeConstants.FRIDAY:
                shr = formatter.format(p.parsePeriod(locationServiceHours.getFriOpenTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getFriOpenTime()).getMinutes()) +
                        " - " + formatter.format(p.parsePeriod(locationServiceHours.getFriCloseTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getFriCloseTime()).getMinutes());
                break;
            case DateTimeConstants.SATURDAY:
                shr = formatter.format(p.parsePeriod(locationServiceHours.getSatOpenTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getSatOpenTime()).getMinutes()) +
                        " - " + formatter.format(p.parsePeriod(locationServiceHours.getSatCloseTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getSatCloseTime()).getMinutes());
                break;
            case DateTimeConstants.SUNDAY:
                shr = formatter.format(p.parsePeriod(locationServiceHours.getSunOpenTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getSunOpenTime()).getMinutes()) +
                        " - " + formatter.format(p.parsePeriod(locationServiceHours.getSunCloseTime()).getHours()) + ":" + formatter.format(p.parsePeriod(locationServiceHours.getSunCloseTime()).getMinutes());
                break;
            default:
                shr = "07:00 - 23:00";
        }
        return shr;
    }

    /**
     * True as soon as an item is VIDEO or YOUTUBE, false for a null or empty list or one with
     * neither type; any exception, such as from a null element, is logged and answered with true.
     */
    public static boolean isVideoExistInPlayerMP(ArrayList<MediaInfo> mediaInfos) {
        try {
            if (mediaInfos == null || mediaInfos.size() == 0) return false;
            for (int i = 0; i < mediaInfos.size(); i++) {
                if (mediaInfos.get(i).getMediaType() == MediaInfo.MediaType.VIDEO || mediaInfos.get(i).getMediaType() == MediaInfo.MediaType.YOUTUBE)
                    return true;
                if (i == mediaInfos.size() - 1)//nothing found,return false
                    return false;
            }
        } catch (Exception e) {
            L.v("Error in checking video existence in player media plan: " + e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Compares className with the class name of each service ActivityManager reports as running;
     * on newer API levels getRunningServices reports only the caller's own services.
     */
    public static boolean isServicesRunning(final Context context,
                                            final String className) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one Boolean per input class in the same order, so result.get(i) answers
     * serviceClasses.get(i); the running-service list is fetched once and shared by all lookups.
     */
    public static List<Boolean> isServicesRunning(List<Class<?>> serviceClasses, Context context) {
        List<Boolean> list = new ArrayList<>();

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningServiceInfo> runningServices = manager
                .getRunningServices(Integer.MAX_VALUE);
        for (Class<?> clazz : serviceClasses) {
            boolean running = false;
            for (RunningServiceInfo runningServiceInfo : runningServices) {
                if (clazz.getName().equals(runningServiceInfo.service.getClassName())) {
                    running = true;
                    break;
                }
            }
            list.add(running);
        }
        return list;
    }

    /**
     * Matches on Class.getName(), the fully qualified binary name, so a nested service class is
     * compared in its Outer$Inner form.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context){
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean openApplicationInMarket(Context ctx, String packageName) {
        try {
            Uri marketUri = Uri.parse(String.format("market://details?id=%s", packageName));
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            // NEW_TASK is required because the activity is started from the application context,
            // which has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            L.w("Can't open market", e);
            return false;
        }
        return true;
    }


    /**
     * Matches running process names against the package name ignoring case, so a process named
     * differently from its package does not match; any exception is logged and gives false.
     */
    public static boolean isPlayerRunning(Context context, String packageName) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningProc: procInfos) {
                if (runningProc != null && runningProc.processName != null &&
                        runningProc.processName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            L.w("Error", e);
        }
        return false;
    }

    /**
     * True when time plus date days already lies in the past, e.g. a time 10 days ago gives true
     * for 7 and false for 14; plusDays follows the calendar, so a day across a DST change is 23 or
     * 25 hours.
     */
    public static boolean isDateOlderThanGivenDays(long time, int date) {
        DateTime planedDate = new DateTime(time);
        return planedDate.plusDays(date).getMillis() < DateTime.now().getMillis();
    }

    /**
     * Drops entries dated more than 30 days ago and writes the list back only when something was
     * removed.
     */
    public static void remove30DaysOldPlayedEpisodeInfo() {
        List<PlayedEpisodeInfos.PlayedEpisodeInfo> playedEpisodeInfos = PlayedEpisodeInfoFile.getInstance().getPlayedEpisodeInfos();
        if (playedEpisodeInfos == null) return;
        // Removals go to a copy because removing from playedEpisodeInfos inside its own for-each
        // loop would throw ConcurrentModificationException.
        List<PlayedEpisodeInfos.PlayedEpisodeInfo> temp = new ArrayList<>(playedEpisodeInfos);
        for (PlayedEpisodeInfos.PlayedEpisodeInfo episodeInfo :playedEpisodeInfos){
            DateTime episodeDate = episodeInfo.getDate();
            DateTime afetr30Days = episodeDate.plusDays(30);
            if (afetr30Days.getMillis() < DateTime.now().getMillis())
                temp.remove(episodeInfo);
        }
        // A size difference means at least one entry was removed, so the file is written only
        // then.
        if (playedEpisodeInfos.size() != temp.size()) {
            PlayedEpisodeInfoFile.getInstance().setPlayedEpisodeInfos(temp);
        }
    }

    /**
     * Stores the playback position seconds for mediaID stamped with the current time: it creates
     * the list when the file has none, appends a new entry when the ID is absent, or updates the
     * found entry, and every path ends by passing the list to setPlayedEpisodeInfos.
     */
    public static void savePlayedEpisodeInformation(long mediaID, long seconds) {
        List<PlayedEpisodeInfos.PlayedEpisodeInfo> playedEpisodeInfos = PlayedEpisodeInfoFile.getInstance().getPlayedEpisodeInfos();
        if (playedEpisodeInfos == null) {
            PlayedEpisodeInfos.PlayedEpisodeInfo playedEpisodeInfo = new PlayedEpisodeInfos.PlayedEpisodeInfo();
            playedEpisodeInfo.setDate(DateTime.now());
            playedEpisodeInfo.setMediaID(mediaID);
            playedEpisodeInfo.setPos(seconds);

            List<PlayedEpisodeInfos.PlayedEpisodeInfo> newPlayedEpisodeInfos = new ArrayList<>();
            newPlayedEpisodeInfos.add(playedEpisodeInfo);

            PlayedEpisodeInfoFile.getInstance().setPlayedEpisodeInfos(newPlayedEpisodeInfos);
            return;
        } else {
            PlayedEpisodeInfos.PlayedEpisodeInfo playedEpisodeInfo = MediaInfo.getPlayedEpisodeInfoByID(playedEpisodeInfos, mediaID);
            if (playedEpisodeInfo == null) {
                playedEpisodeInfo = new PlayedEpisodeInfos.PlayedEpisodeInfo();
                playedEpisodeInfo.setDate(DateTime.now());
                playedEpisodeInfo.setMediaID(mediaID);
                playedEpisodeInfo.setPos(seconds);

                playedEpisodeInfos.add(playedEpisodeInfo);
            } else {
                playedEpisodeInfo.setDate(DateTime.now());
                playedEpisodeInfo.setMediaID(mediaID);
                playedEpisodeInfo.setPos(seconds);

                // The setters above already changed the found entry; this stores it at the
                // position indexOf finds before the list is written back.
                playedEpisodeInfos.set(playedEpisodeInfos.indexOf(playedEpisodeInfo), playedEpisodeInfo);
            }
            PlayedEpisodeInfoFile.getInstance().setPlayedEpisodeInfos(playedEpisodeInfos);
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package that is not installed or has no
     * launcher activity; the resulting failure is only logged.
     */
    public static void launchApplication(Context context, String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            L.w("Error", e);
        }
    }


    /**
     * Fills the default display's size in pixels; Display.getSize exists from API 13, and older
     * levels use the width and height getters.
     */
    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Compares calendar dates only: today in the default zone against position's date in
     * position's own zone.
     */
    public static boolean isToday(DateTime position) {
        if (LocalDate.now().compareTo(new LocalDate(position)) == 0)
            return true;
        else
            return false;
    }

    /**
     * Calendar-date comparison with tomorrow, e.g. now 23:50 and position 00:10 the next day gives
     * true even though only 20 minutes apart.
     */
    public static boolean isTomorrow(DateTime position) {
        if (LocalDate.now().plusDays(1).compareTo(new LocalDate(position)) == 0)
            return true;
        else
            return false;
    }

    /**
     * day is a Joda weekday number; true when it is tomorrow's weekday number, e.g. today
     * Tuesday (2) and day 3, or today Sunday (7) and day 1.
     */
    public static boolean isTomorrow(int day) {
        if ((LocalDate.now().plusDays(1).getDayOfWeek()) == day)
            return true;
        else
            return false;
    }

    /**
     * Calendar-date comparison with the day before today in the default zone.
     */
    public static boolean isYesterday(DateTime position) {
        if (LocalDate.now().minusDays(1).compareTo(new LocalDate(position)) == 0)
            return true;
        else
            return false;
    }

    /**
     * Chooses a play label for nextPlay in milliseconds: the tomorrow string first; otherwise the
     * weekday format when nextPlay has the same year and week-of-weekyear as now; otherwise the
     * full date format. Both formats come from string resources and use Locale.US, so day and
     * month names are English.
     */
    public static String getFutureDateInDetail(long nextPlay, Context context) {
        DateTime nextPlayDateTime = new DateTime(nextPlay);

        if (Utils.isTomorrow(nextPlayDateTime)) {
            return context.getString(R.string.tomorrow_play_text);
        } else if (nextPlayDateTime.getYear() == DateTime.now().getYear()
                && nextPlayDateTime.getWeekOfWeekyear() == DateTime.now().getWeekOfWeekyear()) {
            String dayFormat = context.getString(R.string.future_day_full_name_format);
            String dateTextAfterDay = Utils.getDateTimeByFormat(new SimpleDateFormat(dayFormat, Locale.US), nextPlay);
            return context.getString(R.string.future_date_play_text, dateTextAfterDay);
        } else {
            String dateFormat = context.getString(R.string.future_date_format_text);
            String dateTextAfter30Days = Utils.getDateTimeByFormat(new SimpleDateFormat(dateFormat, Locale.US), nextPlay);
            return context.getString(R.string.future_date_play_text, dateTextAfter30Days);
        }
    }

    /**
     * SimpleDateFormat.format(Object) takes the boxed long as milliseconds since the epoch; the
     * callers shown create a new formatter per call.
     */
    public static String getDateTimeByFormat(SimpleDateFormat sdf, long millis) {
        return sdf.format(millis);
    }

    /**
     * Formats whole seconds as hours:minutes and drops leftover seconds, e.g. 3,725 gives "01:02";
     * hours are not wrapped at 24, so 90,000 gives "25:00".
     */
    public static String secondToHHmmFormat(long duration) {
        duration = (long) duration;
        long hour, minute, second, rem;
        hour = duration / 3600;
        rem = duration % 3600;
        minute = rem / 60;
        second = rem % 60;
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Parses text in the "EEE, dd MMM YYYY HH:mm:ss z" layout with English names and returns it in
     * the given zone; an unknown zone ID makes DateTimeZone.forID throw IllegalArgumentException.
     */
    public static DateTime getDatetimeByTimeZone(String dateTimeString, String timeZoneId) {
        return DateTimeFormat.forPattern("EEE, dd MMM YYYY HH:mm:ss z").withLocale(Locale.US).withZone(DateTimeZone.forID(timeZoneId)).parseDateTime(dateTimeString);
    }

    /**
     * On a rooted device, starts an su shell, writes one date command built from dateTime's
     * fields, closes the input and waits for the shell to exit; on other devices it only logs a
     * warning.
     */
    public static void setSystemTime(DateTime dateTime) {
        Process mSuProcess = null;
        DataOutputStream mSuOutputStream = null;

        try {
            if (SystemUtils.isRooted()) {
                mSuProcess = Runtime.getRuntime().exec("su");
                mSuOutputStream = new DataOutputStream(mSuProcess.getOutputStream());
                String dateConverted;
                // Above API 22 the fields are month, day, hour, minute, the first two year digits,
                // the year of century, a dot and seconds, each printed as two digits.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                    dateConverted = "date  ";
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getMonthOfYear());
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getDayOfMonth());
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getHourOfDay());
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getMinuteOfHour());
                    // The first two characters of the four-digit year are its century digits,
                    // parsed back to int so %02d can print them.
                    dateConverted+=String.format(Locale.getDefault(),"%02d", Integer.parseInt(Integer.toString(dateTime.getYear()).substring(0,2)));
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getYearOfCentury());
                    dateConverted+=".";
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getSecondOfMinute());
                    dateConverted+="; \n";
                }
                else {
                    // At API 22 and below the command is date -s with year, month and day, a dot,
                    // then hour, minute and second.
                    dateConverted = "date -s ";
                    dateConverted+=String.format(Locale.getDefault(),"%04d", dateTime.getYear());
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getMonthOfYear());
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getDayOfMonth());
                    dateConverted+=".";
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getHourOfDay());
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getMinuteOfHour());
                    dateConverted+=String.format(Locale.getDefault(),"%02d", dateTime.getSecondOfMinute());
                    dateConverted+="; \n";
                }
                // The trailing newline makes the shell run the line; closing the stream sends end
                // of input so su exits and waitFor returns.
                mSuOutputStream.write(dateConverted.getBytes("ASCII"));
                mSuOutputStream.flush();
                mSuOutputStream.close();
                mSuProcess.waitFor();
            } else {
                L.w("No root access, can't set system time.");
            }

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes command to an su shell's input, closes it and waits for the shell to exit; only when
     * the device is rooted.
     */
    private static void executeSUCommand(String command) {
        Process mSuProcess;
        DataOutputStream mSuOutputStream;

        try {
            if (SystemUtils.isRooted()) {
                mSuProcess = Runtime.getRuntime().exec("su");
                mSuOutputStream = new DataOutputStream(mSuProcess.getOutputStream());
                mSuOutputStream.write(command.getBytes("ASCII"));
                mSuOutputStream.flush();
                mSuOutputStream.close();
                mSuProcess.waitFor();
            } else {
                L.w("No root access, can't set system time.");
            }

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the automatic time and automatic zone settings on or off together, each in its own su
     * process; executeSUCommand catches I/O and interruption itself, so this catch sees only
     * runtime failures.
     */
    public static void setAutoDatetimeAndTimezone(boolean isAutoTimeEnable){
        try {
            if(isAutoTimeEnable) {
                executeSUCommand(AUTO_DATE_TIME_ENABLE);
                executeSUCommand(AUTO_TIME_ZONE_ENABLE);
            }else{
                executeSUCommand(AUTO_DATE_TIME_DISABLE);
                executeSUCommand(AUTO_TIME_ZONE_DISABLE);
            }
        }catch (Exception e){
            L.v("Error in executing automatic datetime & timezone commands: "+e.getMessage());
        }
    }

    /**
     * Concatenates hour and minute, each padded to two digits, with no separator, e.g. 7 and 5
     * give "0705" and 14 and 30 give "1430".
     */
    public static String formatAlarmTime(int h, int m) {
        StringBuffer buffer=new StringBuffer();
        if(h<10){
            buffer.append("0"+h);
        }else{
            buffer.append(h);
        }
        if(m<10){
            buffer.append("0"+m);
        }else{
            buffer.append(m);
        }
        return buffer.toString();
    }

    /**
     * Runs "reboot -p" through su -c as a single command array and waits for it; only an exception
     * sets the report-after-reboot preference to false, while the non-root branch leaves it
     * unchanged.
     */
    public static void shutdown() {


        try {
            if (SystemUtils.isRooted()) {
                String[] command = {"su", "-c", "reboot -p"};
                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec(command);
                process.waitFor();
            } else {
                L.w("No root access, can't do shutdown.");
            }
        } catch (Exception e) {
            L.w("Could not reboot", e);
            PreferencesManager.getInstance().setIsReportAfterReboot(false);
        }
    }

    /**
     * Sends a fixed input keyevent command through an su shell, with the same write, flush, close
     * and wait order as setSystemTime.
     */
    public static void powerOFF() {
        Process mSuProcess = null;
        DataOutputStream mSuOutputStream = null;

        try {
            if (SystemUtils.isRooted()) {
                mSuProcess = Runtime.getRuntime().exec("su");
                mSuOutputStream = new DataOutputStream(mSuProcess.getOutputStream());

                mSuOutputStream.write("input keyevent 26".getBytes("ASCII"));
                mSuOutputStream.flush();
                mSuOutputStream.close();
                mSuProcess.waitFor();
            } else {
                L.w("No root access, can't do power off.");
            }

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first header named "Date" in any letter case, skipping null headers
     * and those with an empty name or value; null when none matches.
     */
    public static String getDatetimeFromApi(Response response) {
        List<Header> headers = response.getHeaders();
        String apiDatetime = null;
        for (Header header : headers) {
            if (header != null) {
                if (TextUtils.isEmpty(header.getName()) || TextUtils.isEmpty(header.getValue())) continue;
                if (header.getName() != null && header.getName().equalsIgnoreCase("Date")) {
                    apiDatetime = header.getValue();
                    break;
                }
            }
        }
        return apiDatetime;
    }

    /**
     * Splits seconds into {hours, minutes, seconds}, e.g. 3,725 gives {1, 2, 5}; hours are not
     * wrapped at 24.
     */
    public static int[] splitToComponentTimes(long timeInSeconds) {
        if (timeInSeconds == 0) {
            return new int[]{0, 0, 0};
        } else {
            // The cast keeps only the low 32 bits, so values beyond the int range come out
            // wrapped.
            int secondsInt = (int) (long) timeInSeconds;

            int Hours = secondsInt / 3600;
            int Remainder = secondsInt - Hours * 3600;
            int Minutes = Remainder / 60;
            int Seconds = Remainder - Minutes * 60;

            return new int[]{Hours, Minutes, Seconds};
        }
    }

    /**
     * Writes time as bytes to the file at the given path only when it already exists; I/O errors
     * are only logged.
     */
    public static void setRtcTime(String rtc_alarm_time, String time) {

        File file = new File(rtc_alarm_time);

        if (file.exists()) {
            try {
                // RandomAccessFile in "rw" mode writes from offset 0 without truncating, so a
                // value shorter than the current contents leaves the old trailing bytes in place.
                RandomAccessFile raf = new RandomAccessFile(rtc_alarm_time, "rw");
                raf.write(time.getBytes());
                raf.close();
                L.d(" SetRtcTime:  " + time);
            } catch (IOException ex) {
                L.d(" SetRtcTime IO Exception");
            } catch (NumberFormatException e) {
                L.d(" SetRtcTime NumberFormatException");
            }
        }
    }

    // Strips a leading http:// or https:// from the url

    public static String getDomainName(String url) {
        String domainName = "";

        try{
            if(url.startsWith("http://"))
            {
                domainName = url.substring(7);
            }
            else if(url.startsWith("https://"))
            {
                domainName = url.substring(8);
            }
            else
            {
                domainName = url;
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return domainName;
    }

    /**
     * Prefixes a zero below 10, so 7 gives "07"; values of 10 and above are printed as they are.
     */
    public static String pad ( int c ) {
        if (c < 10)
            return "0" + c;
        else
            return String.valueOf ( c );
    }

    /**
     * Shared by getFileSizeInUnitFormat; prints at most two decimals with trailing zeros dropped
     * and no grouping, so 1.50 prints as 1.5.
     */
    private static DecimalFormat df2 = new DecimalFormat( "#.##" );
    /**
     * Picks Bytes, KB, MB or GB by fixed 1024-based thresholds, e.g. 1536 gives "1.5 KB" and
     * 5,000,000 gives "4.77 MB"; non-positive sizes return "0". The int products stay in range
     * because 1024^3 fits in an int.
     */
    public static String getFileSizeInUnitFormat(long sizeInBytes) {

        if (sizeInBytes <= 0) return "0";
        String temp = "";
        if (sizeInBytes < 1024) {
            // B
            temp = sizeInBytes + " Bytes";
        } else if (sizeInBytes >= 1024 && sizeInBytes < (1024 * 1024)) {
            // KB
            temp = df2.format((float) (sizeInBytes / 1024.0)) + " KB";
        } else if (sizeInBytes >= (1024 * 1024) && sizeInBytes < (1024 * 1024 * 1024)) {
            // MB
            temp = df2.format((float) (sizeInBytes / (1024.0 * 1024))) + " MB";
        } else if (sizeInBytes >= (1024 * 1024 * 1024)) {
            // GB
            temp = df2.format((float) (sizeInBytes / (1024.0 * 1024 * 1024))) + " GB";
        }
        return temp;
    }

    /**
     * Formats seconds as minutes:seconds with minutes not capped at 59, e.g. 125 gives "02:05" and
     * 3,725 gives "62:05"; duration / 60 is long division, so the floor has nothing left to round.
     */
    public static String getDurationInMinANDSec(long duration){
        duration = (long) duration;
        double minute = Math.floor(duration / 60);
        double second = duration - 60 * minute;
        return pad((int)minute) +":"+ pad((int)second);
    }

    /**
     * Writes status as decimal text to the file at alarm_path when it exists, with the same
     * in-place write as setRtcTime.
     */
    public static void setRtcMode(String alarm_path, int status) {
        File file = new File(alarm_path);

        if (file.exists()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(alarm_path, "rw");
                raf.write(String.valueOf(status).getBytes());
                raf.close();
                L.d(" SetRtcMode AIE = " + status);
            } catch (IOException ex) {
                L.e(" SetRtcMode IO Exception");
            } catch (NumberFormatException e) {
                L.e(" SetRtcMode NumberFormatException");
            }
        }
    }

    /**
     * With the local-server preference set, joins the stored server URL and virtual directory as
     * saved; otherwise joins the built-in prefix, base URL and virtual directory constants. No
     * separator is added between the parts.
     */
    public static String getServiceUrl(){
        String webServiceUrl;
        if (PreferencesManager.getInstance().isLocalServer()) {
            webServiceUrl = PreferencesManager.getInstance().getServerUrl() + PreferencesManager.getInstance().getVirtualDir();
        } else {
            webServiceUrl = Constants.HTTP_PREFIX + Constants.SERVICE_BASE_URL + Constants.VIRTUAL_DIR;
        }
        return webServiceUrl;
    }

    /**
     * Returns the MediaInfo flag for today's Joda weekday, Monday 1 to Sunday 7, in the default
     * time zone.
     */
    public static boolean isTodayPlay(MediaInfo mediaInfo) {
        boolean isTodayPlay;
        final int currentDay = DateTime.now().getDayOfWeek();
        switch (currentDay)
        {
            case DateTimeConstants.MONDAY:
                isTodayPlay = mediaInfo.isMonday();
                break;
            case DateTimeConstants.TUESDAY:
                isTodayPlay = mediaInfo.isTuesday();
                break;
            case DateTimeConstants.WEDNESDAY:
                isTodayPlay = mediaInfo.isWednesday();
                break;
            case DateTimeConstants.THURSDAY:
                isTodayPlay = mediaInfo.isThursday();
                break;
            case DateTimeConstants.FRIDAY:
                isTodayPlay = mediaInfo.isFriday();
                break;
            case DateTimeConstants.SATURDAY:
                isTodayPlay = mediaInfo.isSaturday();
                break;
            case DateTimeConstants.SUNDAY:
                isTodayPlay = mediaInfo.isSunday();
                break;
            default:
                isTodayPlay = true;
                break;
        }
        return isTodayPlay;
    }

    /**
     * Same weekday lookup on the location's service-day flags; its fallback is false, unlike the
     * true of the MediaInfo form.
     */
    public static boolean isTodayPlay(LocationServiceHours locationServiceHours) {
        final int currentDay = DateTime.now().getDayOfWeek();
        switch (currentDay) {
            case DateTimeConstants.MONDAY:
                return locationServiceHours.isMonday();
            case DateTimeConstants.TUESDAY:
                return locationServiceHours.isTuesday();
            case DateTimeConstants.WEDNESDAY:
                return locationServiceHours.isWednesday();
            case DateTimeConstants.THURSDAY:
                return locationServiceHours.isThursday();
            case DateTimeConstants.FRIDAY:
                return locationServiceHours.isFriday();
            case DateTimeConstants.SATURDAY:
                return locationServiceHours.isSaturday();
            case DateTimeConstants.SUNDAY:
                return locationServiceHours.isSunday();
            default:
                return false;
        }
    }

    /**
     * Returns the first item whose ID equals mediaID, skipping null elements, or null for a null
     * or empty list or no match.
     */
    public static MediaInfo getMediaInfoByMediaID(ArrayList<MediaInfo> mediaInfos, final int mediaID){
        if(mediaInfos==null || mediaInfos.size()==0) return null;
        Optional<MediaInfo> mediaInfoOptional = Iterables.tryFind(mediaInfos, new Predicate<MediaInfo>() {
            @Override
            public boolean apply(@NullableDecl MediaInfo mediaInfo) {
                if (mediaInfo == null) return false;
                if (mediaInfo.getMediaID() == mediaID)
                    return true;
                else
                    return false;
            }
        });
        return mediaInfoOptional.orNull();
    }

    /**
     * Media without rain control always passes; otherwise missing weather blocks it, and it plays
     * only when its on-rain flag matches the current raining state, so on-rain media plays only
     * while it rains and other media only while it does not.
     */
    public static boolean canPlayMediaWithRain(final MediaInfo currentMedia){
        L.v("Rain control: "+currentMedia.isRainControl()+", on rain: "+currentMedia.isOnRain());
        if (!currentMedia.isRainControl())
            return true;

        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData == null) {
            L.w("Weather data not found.");
            return false;
        }
        boolean isRaining = weatherData.isRainingNow();

        if(currentMedia.isOnRain() && !isRaining){
            L.v("It's not raining now.");
            return false;
        }else if(!currentMedia.isOnRain() && isRaining){
            L.v("It's raining now.");
            return false;
        }else {
            return true;
        }
    }

    /**
     * Without temperature control the media passes; otherwise a missing reading blocks it, media
     * marked greater-or-equal plays only above its threshold, and other media only at or below it,
     * e.g. threshold 20: the first plays at 21 but not 20, the second at 20 but not 21.
     */
    public static boolean canPlayMediaWithTemperature(final MediaInfo currentMedia){
        L.v("Temperature control: "+currentMedia.isTemperatureControl()+", " +
                ""+currentMedia.getTemperature()+(currentMedia.isTemperatureGTEqual()?" and above":" bellow"));
        if(!currentMedia.isTemperatureControl())
            return true;

        int currentTemperature = getCurrentTemperature();
        L.v("Current location temperature: "+currentTemperature);
        //Don't compare actual with 0, in order to compare like -1 to -10 etc
        if(currentTemperature==-9999)
            return false;

        if(currentMedia.isTemperatureGTEqual() && currentTemperature<=currentMedia.getTemperature()){
            L.v(String.format(Locale.getDefault(), "Temperature %d is higher than requested %d",
                    currentTemperature, currentMedia.getTemperature()));
            return false;
        }else if(!currentMedia.isTemperatureGTEqual() && currentTemperature>currentMedia.getTemperature()){
            L.v(String.format(Locale.getDefault(), "Temperature %d is lower than requested %d",
                    currentTemperature, currentMedia.getTemperature()));
            return false;
        }
        return true;
    }

    /**
     * Reads the cached weather; -9999 is the absent value that canPlayMediaWithTemperature checks
     * for.
     */
    private static int getCurrentTemperature(){
        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData == null) {
            L.w("Weather data not found.");
            return -9999;
        }
        return weatherData.getCurrentTemperature();
    }

    /**
     * Both today's weekday flag and the time window must hold; canPlayForDay starts true for a
     * weekday the switch does not list.
     */
    public static boolean canPlayWithDay(MediaInfo mediaInfo) {
        boolean canPlayForDay = true;
        final int currentDay = DateTime.now().getDayOfWeek();
        switch (currentDay)
        {
            case DateTimeConstants.MONDAY:
                canPlayForDay = mediaInfo.isMonday();
                break;
            case DateTimeConstants.TUESDAY:
                canPlayForDay = mediaInfo.isTuesday();
                break;
            case DateTimeConstants.WEDNESDAY:
                canPlayForDay = mediaInfo.isWednesday();
                break;
            case DateTimeConstants.THURSDAY:
                canPlayForDay = mediaInfo.isThursday();
                break;
            case DateTimeConstants.FRIDAY:
                canPlayForDay = mediaInfo.isFriday();
                break;
            case DateTimeConstants.SATURDAY:
                canPlayForDay = mediaInfo.isSaturday();
                break;
            case DateTimeConstants.SUNDAY:
                canPlayForDay = mediaInfo.isSunday();
                break;
        }

        if (canPlayForDay && timeCheck(mediaInfo))
            return true;

        return false;
    }

    private static boolean timeCheck(MediaInfo mediaInfo) {
        // Inclusive window in seconds after midnight, e.g. from 28,800 to 64,800 covers 08:00
        // through 18:00; a window whose from is after its to, such as one spanning midnight, never
        // matches. now() is read twice, so the two comparisons can use instants a moment apart.
        return DateTime.now().getSecondOfDay() >= mediaInfo.getMFFromTime() && DateTime.now().getSecondOfDay() <= mediaInfo.getMFToTime();
    }

    /**
     * Looks up the framework's action_bar_container id by name in the platform package and
     * searches the decor view for it; getIdentifier returns 0 when no such id exists.
     */
    private static View getActionBarView(Activity activity) {
        Window window = activity.getWindow();
        View v = window.getDecorView();
        int resId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
        return v.findViewById(resId);
    }

    /**
     * hideSoftInputFromWindow needs a window token, so v must be attached to a window for the
     * keyboard to close.
     */
    private static void hideSoftKeyboardFromFocusedView(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * show clears fullscreen, resets system UI flags and shows the action bar when it is found.
     * Hiding uses sticky immersive flags on API 19 and later, so the bars come back only briefly
     * after a swipe, and FLAG_FULLSCREEN on older levels; either way the window gets
     * layout-in-screen plus fullscreen and the keyboard is hidden using v.
     */
    public static void setStatusBarVisibility(boolean show, Activity activity, View v) {

        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            View actionBarView = getActionBarView(activity);
            if (actionBarView != null)
                actionBarView.setVisibility(View.VISIBLE);
        } else {

            View decorView = activity.getWindow().getDecorView();
            int currentapiVersion = Build.VERSION.SDK_INT;
            int uiOptions;
            if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else {
                // hide status bar
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(uiOptions);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideSoftKeyboardFromFocusedView(activity, v);
        }
    }

    /**
     * Reads the first line of /proc/meminfo, takes its last run of digits as kilobytes and prints
     * it in the largest unit whose value exceeds 1, e.g. 3,906,252 kB gives "3.73 GB"; an I/O
     * failure returns the empty string.
     */
    public static String getTotalRAM() {
        String totalRam = "";
        DecimalFormat dec = new DecimalFormat("#.##");
        RandomAccessFile reader = null;
        String load = null;
        Matcher m;

        double totalSize = 0.0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            m = p.matcher(load);
            String value = "";

            // The loop keeps overwriting value, so the last digit group on the line wins.
            while (m.find()) {
                value = m.group(1);
            }

            reader.close();

            // load is in KiloByte, 1024 is to convert into MB,
            totalSize = Double.parseDouble(value) ;
            double MB = totalSize / 1024 ;
            double GB = totalSize / (1024*1024) ;
            double TB = totalSize / (1024*1024*1024) ;

            if (TB > 1)
                totalRam = dec.format(TB).concat(" TB");
            else if (GB > 1)
                totalRam = dec.format(GB).concat(" GB");
            else if (MB > 1)
                totalRam = dec.format(MB).concat(" MB");
            else
                totalRam = dec.format(totalSize).concat(" KB");

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return totalRam ;

    }
    /**
     * Deletes every entry in the app's data directory, the parent of the cache dir, except lib;
     * each top-level entry is handled separately, and deleteDir's result is not checked, so one
     * failed entry does not stop the rest.
     */
    public static void clearApplicationData(Context context) {
        if(context == null)
            return;
        try {
            File cacheDirectory = context.getCacheDir();
            File applicationDirectory = new File(cacheDirectory.getParent());
            if (applicationDirectory.exists()) {
                String[] fileNames = applicationDirectory.list();
                for (String fileName : fileNames) {
                    if (!fileName.equals("lib")) {
                        deleteDir(new File(applicationDirectory, fileName));
                    }
                }
            }
        } catch (Exception e) {
            L.i("Error in clearing application data::"+e.getMessage());
        }
    }

    /**
     * Depth-first delete that stops at the first child it cannot delete and returns false, leaving
     * the rest; a plain file is deleted directly, and a null dir ends in the catch and returns
     * false.
     */
    private static boolean deleteDir(File dir) {
        try {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        }catch (Exception e){
            L.i("Error in deleting application dir:: "+e.getMessage());
            return false;
        }
    }

    /**
     * From API 22 uses the asynchronous removeAllCookies with no callback and then flushes to
     * storage; below that the older calls run between CookieSyncManager startSync, stopSync and
     * sync so the removal is written out.
     */
    public static void clearCookies(Context context){
        if(context == null)
            return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                L.d("Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                L.d("Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }catch(Exception e){
            L.v("Error in clearing cookies::"+e.getMessage());
        }
    }

    /**
     * Reads until end of stream in BUFFER_SIZE chunks and returns all bytes; a null stream gives
     * an empty array, and the stream is left open for the caller to close.
     */
    public static byte[] streamToBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        if(stream!=null) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                byteArray.write(buffer, 0, read);
            }
        }
        return byteArray.toByteArray();
    }

    /**
     * Joins the IP address from NetworkUtils, the wlan0 and eth0 MAC addresses and "sn_" plus the
     * serial with single spaces; a null part appears as the text "null", and an exception returns
     * null.
     */
    public static String getMacAndIP(){
        try{
            String ipAddress = NetworkUtils.getIPAddress(true);
            String wlan0Mac = NetworkUtils.getMACAddress("wlan0");
            String eth0Mac = NetworkUtils.getMACAddress("eth0");
            String snTag = "sn_"+Build.SERIAL;

            String ipMacString = ipAddress+" "+wlan0Mac+" "+eth0Mac+" "+snTag;
            return ipMacString;
        }catch(Exception e){
            L.v("Error in getting mac and ip "+e.getMessage());
        }
        return null;
    }

    /**
     * Parses the server's Date header in the location's zone and passes it to the root
     * setSystemTime, so the date command gets that zone's wall-clock fields; it does nothing when
     * an argument, the header or the zone ID is missing, and any failure is only logged.
     */
    public static void setSystemTime(DbMachineLocation location, Response response){
        if(location==null || response==null)
            return;
        try {
            DbMachineLocation.TimeInfoDTO timeInfo = location.getTimeInfo();
            String serverDatetime = getDatetimeFromApi(response);
            if (!TextUtils.isEmpty(serverDatetime) && timeInfo != null && timeInfo.getTimeZoneID()!=null) {
                DateTime date = Utils.getDatetimeByTimeZone(serverDatetime, timeInfo.getTimeZoneID());
                L.v("Auto date set: " + date.toString());
                Utils.setSystemTime(date);
            }
        }catch(Exception e){
            L.v("Error in setting system datetime: "+e.getMessage());
        }
    }

    /**
     * Whenever a config is present the failed-update counter is reset to 0, then the stage is
     * mirrored into both the stored preference and the in-memory configuration singleton; a stage
     * other than PRODUCTION or BETA leaves the beta flag as it was.
     */
    public static void updatePlayerAppStatus(PlayerConfig playerConfig){
        try{
            if(playerConfig==null) {
                L.v("Config is null");
                return;
            }
            L.v("6 resetting AppUpdateFailedAttemptCount");
            PreferencesManager.getInstance().setAppUpdateFailedAttemptCount(0);
            if (playerConfig.getPlayerAppStage() == PlayerAppStage.PRODUCTION) {
                PreferencesManager.getInstance().setIsBeta(false);
                PlayerConfigurationalData.getInstance().setIsBeta(false);
            } else if (playerConfig.getPlayerAppStage() == PlayerAppStage.BETA) {
                PreferencesManager.getInstance().setIsBeta(true);
                PlayerConfigurationalData.getInstance().setIsBeta(true);
            }
        }catch(Exception e){
            L.v("Error in updating player app stage "+e.getMessage());
        }
    }

    /**
     * From API 30 takes the current window bounds minus the left and right system bar insets,
     * whether or not the bars are visible; earlier levels use the default display's widthPixels.
     * Returns 0 on failure.
     */
    public static float getScreenWidth(Activity activity) {
        float widthInPixels = 0;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

                widthInPixels = windowMetrics.getBounds().width() - insets.left - insets.right;
                return widthInPixels;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            widthInPixels = displayMetrics.widthPixels;
            return widthInPixels;
        }catch(Exception e){
            L.v("Error in getting screen width: "+e.getMessage());
            return 0;
        }
    }

    /**
     * Height counterpart of getScreenWidth, subtracting the top and bottom system bar insets from
     * API 30 on; returns 0 on failure.
     */
    public static float getScreenHeight(Activity activity) {
        float heightInPixels = 0;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

                heightInPixels = windowMetrics.getBounds().height() - insets.top - insets.bottom;
                return heightInPixels;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            heightInPixels = displayMetrics.heightPixels;
            return heightInPixels;
        }catch(Exception e){
            L.v("Error in getting screen height: "+e.getMessage());
            return 0;
        }
    }

    /**
     * percentage is on a 0 to 100 scale, e.g. 15 on a 1080-pixel width gives 162.
     */
    public static float getScreenPercentageWidth(Activity activity, float percentage){
        float width = getScreenWidth(activity);
        return (width * percentage) / 100;
    }

    public static float getScreenPercentageHeight(Activity activity, float percentage){
        float height = getScreenHeight(activity);
        return (height * percentage) / 100;
    }

    /**
     * True when the point lies in the top-left corner region of 15% of the width by 15% of the
     * height, e.g. on 1920 by 1080 any x up to 288 with y up to 162; x and y must be in the same
     * pixel coordinates as the window.
     */
    public static boolean isViewTouchedWithIn15PerOfScreen(Activity activity, final float x, final float y){
        try {
            float screen_width_in_pixels = getScreenWidth(activity);
            float screen_height_in_pixels = getScreenHeight(activity);

            // A zero size from a failed measurement returns false instead of treating every touch
            // as outside.
            if (screen_width_in_pixels <= 0 || screen_height_in_pixels <=0 ) {
                L.v("Width or height is zero");
                return false;
            }

            float width_15_percentage = getScreenPercentageWidth(activity, 15);
            float height_15_percentage = getScreenPercentageHeight(activity, 15);

            if (width_15_percentage <= 0 || height_15_percentage <= 0) {
                L.v("15 % Width or 15 % height is zero");
                return false;
            }
            return x <= width_15_percentage && y <= height_15_percentage;
        }catch (Exception e){
            L.v("Error in touching view: "+e.getMessage());
            return false;
        }
    }

    /**
     * Maps Joda weekday numbers 1 to 7 to the English names above; any other value gives the empty
     * string.
     */
    public static String convertIntToStringDay(int day){
        switch (day) {
            case DateTimeConstants.MONDAY:
                return MONDAY;
            case DateTimeConstants.TUESDAY:
                return TUESDAY;
            case DateTimeConstants.WEDNESDAY:
                return WEDNESDAY;
            case DateTimeConstants.THURSDAY:
                return THURSDAY;
            case DateTimeConstants.FRIDAY:
                return FRIDAY;
            case DateTimeConstants.SATURDAY:
                return SATURDAY;
            case DateTimeConstants.SUNDAY:
                return SUNDAY;
            default:
               return "";
        }
    }
}
