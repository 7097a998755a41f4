/*
 * Checks what the player does with the location's service hours. Outside them, it shows
 * LocationServiceHoursFragment, saves an attribute, locks the device and sets the wake-up for the
 * next opening. Inside them, or when the location is 24/7, it keeps playing. hours() serves a
 * schedule with exactly one open day, and played counts NewMediaPlayedEvent posts. tearDown stops
 * all services and cancels the WakeupService sleep timer before closing the host, so no timer
 * outlives the test.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import static net.dravavan.android.imsmediaplayer.omniplay.Plans.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;

import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.Plans;
import net.dravavan.android.imsmediaplayer.omniplay.event.DisableMonitorEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.NewMediaPlayedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.TurnOffReceiver;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceHoursServiceTest {

    /**
     * Indexed by Joda's getDayOfWeek() minus one, since Joda numbers Monday 1 and Sunday 7.
     */
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private Host host;
    private int played;

    @Subscribe
    public void onPlayed(NewMediaPlayedEvent event) {
        played++;
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        PlayerApp.getInstance().getBus().register(this);
        host.server.answer("page.html", "<html/>");
    }

    @After
    public void tearDown() {
        PlayerApp.getInstance().stopAllServices();
        ((WakeupService) host.service(WakeupService.class, null)).cancelSleepTimer();
        host.close();
    }

    /** Service hours open only on the given day from today (0 = today), with the given opening and closing. */
    private void hours(int day, String open, String close) {
        // For example, with day 1 on a Sunday, plusDays gives a Monday, day of week 1, so name is
        // "Mon". The answer then sets only IsMonOpen, MonOpenTime and MonCloseTime.
        String name = DAYS[DateTime.now().plusDays(day).getDayOfWeek() - 1];
        host.server.answer("location_locationservicehoursget", String.format("{\"Location_LocationServiceHoursGetResult\":"
                + "{\"Is24_7\":false,\"Is%sOpen\":true,\"%sOpenTime\":\"%s\",\"%sCloseTime\":\"%s\"}}", name, name, open, name, close));
    }

    @Test
    public void outsideServiceHoursThePlayerSleepsLocksTheScreenAndWaitsForOpening() throws Exception {
        // Plans.config is given the WakeUpTimer entry on its own, then again with ScreenControl
        // true beside it.
        Plans.config(host, "\"WakeUpTimer\":30", "\"WakeUpTimer\":30,\"ScreenControl\":true");
        // Opening 07:00 and closing 23:00 tomorrow, as ISO-8601 durations from midnight. Today is
        // not open at all, so now is outside service hours at any time of day.
        hours(1, "PT7H", "PT23H");
        // Nothing to download, else the sleep screen waits for the downloads.
        Plans.plan(host, item(111, 1, host.serverUrl + "/page.html", 0, 1, ""), item(112, 1, "rtsp://127.0.0.1:1/live", 0, 1, ""));
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // TurnOffReceiver is made the active device admin, which the screen lock asserted below
        // relies on.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, TurnOffReceiver.class));
        Plans.start(host);

        assertFalse(LocationServiceHoursBackFile.getInstance().getLocationServiceHours().is24_7());
        assertTrue(host.screen(), host.showsWithin("LocationServiceHoursFragment", 3000));
        played = 0;
        // The countdown ticks in wall-clock time.
        host.runReal(4000);
        // After about 4 s of the one-minute countdown the text reads about 56; the pattern accepts
        // 50 to 59 to allow for timing.
        assertTrue(host.screen(), host.screen().matches(".*Going back to sleep in 5[0-9] seconds.*"));
        // Since played was reset, nothing may start playing while the countdown shows.
        assertEquals(0, played);
        // The countdown takes a minute of wall-clock time; its end is posted here.
        PlayerApp.getInstance().getBus().post(new DisableMonitorEvent(30 * 60 * 1000));
        host.run(11000);

        // The whole request list is searched as text, so the type and value must appear in exactly
        // this key order.
        assertTrue(host.server.requests("db_machineattributesave").toString().contains("\"attributeTypeID\":10013,\"attributeValue\":\"1\""));
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
        assertTrue(PlayerApp.getInstance().isDeviceLocked());
        // Seconds from now until 07:00 tomorrow: one day plus seven hours, minus the seconds
        // already gone today. At 10:00 that is 86400 + 25200 - 36000 = 75600.
        long opening = 86400 + 7 * 3600 - DateTime.now().getSecondOfDay();
        host.runReal(3000);
        // WAKEUP_TIME, in seconds, must fall at the opening or less than 10 s before it, allowing
        // for the 3 s of real time that passed.
        assertTrue(WakeupService.WAKEUP_TIME + " s", WakeupService.WAKEUP_TIME <= opening && WakeupService.WAKEUP_TIME > opening - 10);
    }

    @Test
    public void insideServiceHoursAndAllDayAt24_7PlaybackGoesOn() throws Exception {
        // PT0H to PT24H opens today for the whole day.
        hours(0, "PT0H", "PT24H");
        Plans.plan(host, item(111, 1, host.serverUrl + "/page.html", 0, 1, ""), item(101, 1, "a.png", 77, 1, ""));
        Plans.start(host);
        // At least three plays show the two items cycling rather than a single start.
        assertTrue(host.screen(), host.within(() -> played >= 3, 20000));
        assertFalse(LocationServiceHoursBackFile.getInstance().getLocationServiceHours().is24_7());
        assertFalse(host.screen(), host.screen().contains("LocationServiceHoursFragment"));

        // 24/7 with every day flagged closed.
        host.server.answer("location_locationservicehoursget", "{\"Location_LocationServiceHoursGetResult\":{\"Is24_7\":true}}");
        // Starting the service directly fetches the new hours without waiting for its own
        // schedule.
        host.startService(new Intent(RuntimeEnvironment.getApplication(), LocationServiceHoursService.class));
        // is24_7 turning true shows that the new answer was stored before playback is checked
        // again.
        assertTrue(host.within(() -> LocationServiceHoursBackFile.getInstance().getLocationServiceHours().is24_7(), 2000));
        played = 0;
        // Even though no day is flagged open, 24/7 must keep at least two more plays coming.
        assertTrue(host.screen(), host.within(() -> played >= 2, 12000));
        assertFalse(host.screen(), host.screen().contains("LocationServiceHoursFragment"));
    }
}
