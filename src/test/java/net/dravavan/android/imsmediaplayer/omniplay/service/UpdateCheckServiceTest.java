/*
 * Tests the watchdog UpdateCheckService on a launched player with machine DEMO1: relaunching a
 * stopped player, killing a hung process, rebooting after repeated kills or an old heartbeat, and
 * retrying a failed update download. The joda clock is fixed and moved 31 s before each step,
 * because status records are written and read at most every 30 s. check() resets the service's
 * private last-check time by reflection and then starts it. crash() and hang() make the process
 * record point at pid, so the next check treats the player as hung. tearDown restores the system
 * clock and clears recorded kills.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.common.model.PlayStatusInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.AlarmReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.DefaultExceptionHandler;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/** The watchdog: hung, stopped and stalled players, and the check for a newer player version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckServiceTest {

    private Host host;
    /**
     * The process id set on ShadowProcess; crash and hang record it, so check() has this process
     * to kill.
     */
    private final int pid = 4321;

    @Before
    public void setUp() throws Exception {
        // The player's process, as a device numbers it.
        ShadowProcess.setPid(pid);
        StandInHub.reset();
        host = new Host();
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        host.run(5000);
        // Cleared so the tests only see activities the watchdog starts.
        host.started.clear();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        ShadowProcess.clearKilledProcesses();
        host.close();
    }

    /**
     * The watchdog's check, as its schedule starts it, half a minute after the last step (the status file is
     * written and read at most every 30 s). It checks at most every five minutes of the wall clock, which a
     * test cannot let pass: the test begins behind that limit.
     */
    private void check() throws Exception {
        later(TimeUnit.SECONDS.toMillis(31));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateCheckService.class);
        // Zeroing mLastCheckProcess on the live service instance lifts the five-minute spacing
        // between checks, so every call runs a full check.
        Field last = UpdateCheckService.class.getDeclaredField("mLastCheckProcess");
        last.setAccessible(true);
        last.setLong(host.service(UpdateCheckService.class, intent), 0);
        host.startService(intent);
        host.run(500);
    }

    /** The player's clock moves on. */
    private static void later(long millis) {
        // Fixes joda's clock at the current time plus millis. Each call builds on the last fixed
        // value, which stays until tearDown restores the system clock.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + millis);
    }

    /** The crash handler records the process, half a minute after the last step; only the watchdog's kills count. */
    private static void crash() {
        later(TimeUnit.SECONDS.toMillis(31));
        new DefaultExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("hung"));
        // Clears any kill the handler itself made, so wasKilled later reflects only the watchdog.
        ShadowProcess.clearKilledProcesses();
    }

    /** The player hangs again before its restart has cleared the record. */
    private void hang() {
        later(TimeUnit.SECONDS.toMillis(31));
        // Writing pid back into the play status stands for the player hanging again.
        PlayStatusInfo.getInstance().setProcessId(pid);
        ShadowProcess.clearKilledProcesses();
    }

    /** The reboot requests sent to the AlarmReceiver. */
    private static List<Intent> alarms() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps only broadcasts addressed to AlarmReceiver; intents with no component are
            // skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AlarmReceiver.class.getName())) sent.add(i);
        }
        return sent;
    }

    @Test
    public void theWatchdogRelaunchesAStoppedPlayerKillsAHungOneAndRebootsAfterMoreThanFiveKills() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the player look stopped, so the first check relaunches
        // SplashActivity.
        shadowOf(am).setProcesses(Collections.emptyList());
        check();
        assertEquals(SplashActivity.class, host.started.get(0));
        host.run(5000);

        crash();
        check();
        assertTrue(ShadowProcess.wasKilled(pid));
        // The kill also resets the recorded process id to 0.
        assertEquals(0, PlayStatusInfo.getInstance().getProcessId());
        host.run(5000);

        // The crash's kill was the first, and kills two to six still go through, making six in
        // all.
        for (int kill = 2; kill <= 6; kill++) {
            hang();
            check();
            assertTrue(ShadowProcess.wasKilled(pid));
        }
        assertTrue(alarms().isEmpty());
        // A seventh hang, after more than five kills: this check sends one reboot request to
        // AlarmReceiver instead of killing.
        hang();
        check();
        assertFalse(ShadowProcess.wasKilled(pid));
        assertEquals(1, alarms().size());
        host.started.clear();
        // After about 19 s the reboot starts SplashActivity, and a single reboot report is sent.
        host.idle(19000);
        host.run(2000);
        assertEquals(SplashActivity.class, host.started.get(0));
        assertEquals(Collections.singletonList("reboot"), CommandsServiceTest.reported(host));
    }

    @Test
    public void aStalledPlayerIsRebootedOnlyOnceItsHeartbeatIsOld() throws Exception {
        check();
        // Two checks 13 minutes apart leave isReportAfterReboot false; one more minute, plus the
        // 31 s steps, makes the heartbeat old enough for the next check to set it.
        later(TimeUnit.MINUTES.toMillis(13));
        check();
        assertFalse(PreferencesManager.getInstance().isReportAfterReboot());

        later(TimeUnit.MINUTES.toMillis(1));
        check();
        assertTrue(PreferencesManager.getInstance().isReportAfterReboot());
        host.idle(19000);
        host.run(1000);
        assertEquals(SplashActivity.class, host.started.get(0));
    }

    @Test
    public void anUpdateWhoseDownloadFailedIsDownloadedAgainAtTheNextCheck() throws Exception {
        // A Philips display updates itself; the server offers version 286 but has no apk for it (404).
        ShadowBuild.setManufacturer("Philips");
        host.server.answer("version.txt", "{\"versionCode\":286,\"versionName\":\"22.8.11\",\"downloadUrl\":\"" + host.serverUrl + "/dbap/omniplay.apk\"}");
        check();
        // The first check requests the apk once; the second must request it again rather than
        // treat the failed download as done.
        assertTrue(host.within(() -> host.server.requests("omniplay.apk").size() == 1, 5000));
        host.run(1000);
        check();
        // The within result is ignored, so the assertion below reports the count with its message
        // on failure.
        host.within(() -> host.server.requests("omniplay.apk").size() == 2, 5000);
        assertEquals("apk download requests", 2, host.server.requests("omniplay.apk").size());
    }
}
