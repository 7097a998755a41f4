/*
 * Gathers static helpers used by screens and services: one puts a window into sticky immersive
 * full-screen mode, three read the stored player config and the media plan to classify the
 * channel, and one turns the location's weekly service hours into a delay written to
 * WakeupService.WAKEUP_TIME. The channel checks first consult flags held on PlayerApp. They fall
 * back to the first row of the media plan provider only when the config's content type is "A". The
 * wake-up calculation walks forward day by day from today and stops at the first open day whose
 * opening time is still ahead.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.service.WakeupService;

/**
 * Small helpers shared by the screens and services: immersive mode, the kind of channel the
 * player config names, and the wake-up delay of WakeupService.
 */
public class AppUtils {

    /**
     * With only the hide flags, the first touch would bring the bars back for good.
     * IMMERSIVE_STICKY lets them show only briefly, and the LAYOUT flags keep content laid out
     * full screen, so it does not shift when they appear.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * A null activity or window is ignored rather than thrown on.
     */
    public static void hideNavigationBar(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            hideNavigation(activity.getWindow().getDecorView());
        }
    }

    public static void hideNavigation(View view) {
        if (view != null) view.setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /** Audio channel whose plan is FRY music (flag set by the plan loader, else the first stored plan row). */
    public static boolean isChannelFRY(Context context) {
        // The provider query runs only when the flag on PlayerApp is false, because of the
        // short-circuit.
        return PlayerApp.getInstance().isFryAudioChannel() || isAudioChannelOf(context, MediaInfo.MediaType.FRY);
    }

    /** Audio channel whose plan is TIDAL music (flag set by the plan loader, else the first stored plan row). */
    public static boolean isChannelTidal(Context context) {
        return PlayerApp.getInstance().isTidalAudioChannel() || isAudioChannelOf(context, MediaInfo.MediaType.TIDAL);
    }

    /** The channel runs a touch menu (player config IsTouch). */
    public static boolean isChannelTouchType() {
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        return config != null && config.isTouch();
    }

    /**
     * Only the first plan row is read. A missing config, a null context, a content type other than
     * "A", or an empty or null cursor all give false. Any exception is logged and also gives
     * false, and try-with-resources closes the cursor on every path.
     */
    private static boolean isAudioChannelOf(Context context, MediaInfo.MediaType type) {
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (context == null || config == null || !"A".equalsIgnoreCase(config.getContentType())) return false;
        try (Cursor cursor = context.getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && new MediaInfo(cursor).getMediaType() == type;
        } catch (Exception e) {
            L.w("Reading the media plan failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Sets {@link WakeupService#WAKEUP_TIME} to the seconds until the next opening of the location
     * (today's if still ahead, else the next open day's, within a week). False, leaving the
     * default, when there are no service hours, the location is open 24/7, or no day is open.
     */
    public static boolean isCalculateWakeUpTimeDone() {
        LocationServiceHours hours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
        if (hours == null || hours.is24_7()) return false;
        try {
            DateTime now = DateTime.now();
            // Seconds since local midnight; every delay below is measured from this value.
            int nowSeconds = now.getSecondOfDay();
            // Day runs 0 to 7 inclusive, and day 7 is today's weekday again next week. A location
            // open only on today's weekday whose opening has passed still gets a delay: opening
            // Monday PT9H at Monday 10:00 gives 7 * 86400 + 32400 - 36000 = 601200 s.
            for (int day = 0; day <= 7; day++) {
                int dayOfWeek = now.plusDays(day).getDayOfWeek();
                String open = openTime(hours, dayOfWeek);
                // Closed days and days with no opening time are skipped.
                if (!isOpenDay(hours, dayOfWeek) || open == null) continue;
                // The opening time is parsed as an ISO-8601 period such as "PT9H30M", and only its
                // hours and minutes count. A string that does not parse throws and ends the whole
                // search with false.
                Period period = ISOPeriodFormat.standard().parsePeriod(open);
                int openSeconds = period.getHours() * 3600 + period.getMinutes() * 60;
                // Today's opening counts only when strictly ahead; at exactly the opening second
                // it is skipped.
                if (day == 0 && openSeconds <= nowSeconds) continue;
                // Example: now is Monday 10:00 (36000 s), Monday opens PT9H30M (34200 s, already
                // passed), and Tuesday opens PT9H. Day 1 gives 86400 + 32400 - 36000 = 82800 s,
                // which is 23 hours; 86400L keeps the product in long.
                WakeupService.WAKEUP_TIME = day * 86400L + openSeconds - nowSeconds;
                L.i("Wake up in " + WakeupService.WAKEUP_TIME + " s");
                return true;
            }
        } catch (Exception e) {
            // On failure WAKEUP_TIME keeps whatever value it had.
            L.w("Calculating the wake-up time failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * The days follow DateTimeConstants, Monday 1 to Sunday 7. Joda's getDayOfWeek only yields 1
     * to 7, so the default branch is reached only for Sunday.
     */
    private static boolean isOpenDay(LocationServiceHours h, int dayOfWeek) {
        switch (dayOfWeek) {
            case DateTimeConstants.MONDAY: return h.isMonday();
            case DateTimeConstants.TUESDAY: return h.isTuesday();
            case DateTimeConstants.WEDNESDAY: return h.isWednesday();
            case DateTimeConstants.THURSDAY: return h.isThursday();
            case DateTimeConstants.FRIDAY: return h.isFriday();
            case DateTimeConstants.SATURDAY: return h.isSaturday();
            default: return h.isSunday();
        }
    }

    /**
     * Same day mapping as isOpenDay; a null from a getter makes the loop skip that day.
     */
    private static String openTime(LocationServiceHours h, int dayOfWeek) {
        switch (dayOfWeek) {
            case DateTimeConstants.MONDAY: return h.getMonOpenTime();
            case DateTimeConstants.TUESDAY: return h.getTueOpenTime();
            case DateTimeConstants.WEDNESDAY: return h.getWedOpenTime();
            case DateTimeConstants.THURSDAY: return h.getThuOpenTime();
            case DateTimeConstants.FRIDAY: return h.getFriOpenTime();
            case DateTimeConstants.SATURDAY: return h.getSatOpenTime();
            default: return h.getSunOpenTime();
        }
    }
}
