/*
 * Starts the player with StandInHub offline, answers a single db_getmachinecommands poll with
 * chosen commands, and checks their effects and the db_updatemachinecommand reports. poll sets the
 * answer, idles until the next poll and then restores an empty list, so each command list is
 * handed out only once. reported extracts and sorts the CommandType of every report, so the tests
 * do not depend on report order. poll and reported are static and take a Host so other tests can
 * call them. tearDown restores the system clock that the 24/7 test fixes.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Commands polled every minute while the OMNI hub is out of reach, and the reports that follow them. */
@RunWith(RobolectricTestRunner.class)
public class CommandsServiceTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        StandInHub.reset();
        // Offline, the hub cannot deliver commands, so the minute poll is their only source.
        StandInHub.setOnline(false);
        host = new Host();
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        host.run(5000);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        host.close();
    }

    /** The server hands these commands out once, at the next poll a minute on. */
    private void nextPoll(String... commands) throws Exception {
        // The 55 s idle, plus the wait inside poll, reaches the next once-a-minute poll. The 3 s
        // run then lets the commands finish.
        poll(host, "{\"DB_GetMachineCommandsResult\":" + new Gson().toJson(commands) + "}", 55000);
        host.run(3000);
    }

    /** The server gives this answer to the first poll after the wait, then has no commands again. */
    static void poll(Host host, String answer, long wait) throws Exception {
        // The count is taken before answering, so the wait below can spot the first poll that
        // carries this answer.
        int asked = host.server.requests("db_getmachinecommands").size();
        host.server.answer("db_getmachinecommands", answer);
        host.idle(wait);
        assertTrue(host.within(() -> host.server.requests("db_getmachinecommands").size() > asked, 10000));
        // The 300 ms run lets the answer be read before the empty list replaces it. Without that
        // reset, the same commands would return at every later poll.
        host.run(300);
        host.server.answer("db_getmachinecommands", "{\"DB_GetMachineCommandsResult\":[]}");
    }

    private int count(String operation) {
        return host.server.requests(operation).size();
    }

    /** The command types reported done, sorted. */
    static List<String> reported(Host host) {
        List<String> types = new ArrayList<>();
        // A greedy regex cuts each report body down to its CommandType value; a body without that
        // field is kept whole.
        for (String r : host.server.requests("db_updatemachinecommand")) types.add(r.replaceAll(".*\"CommandType\":\"([^\"]*)\".*", "$1"));
        Collections.sort(types);
        return types;
    }

    @Test
    public void polledCommandsAreCarriedOutAndReported() throws Exception {
        int heartbeats = count("db_sendomheartbeatscreen");
        int plans = count("db_getplayerconfigsbymachine");
        // "nonsense" is an unknown type. It must not stop the other two and is not reported, so
        // only two types come back, sorted.
        nextPoll("screenshot", "mediaplanchange", "nonsense");
        assertEquals(Arrays.asList("mediaplanchange", "screenshot"), reported(host));
        assertEquals(heartbeats + 1, count("db_sendomheartbeatscreen"));
        assertEquals(plans + 1, count("db_getplayerconfigsbymachine"));
    }

    @Test
    public void liveAndAlertHoldUntilAPollNoLongerHasThem() throws Exception {
        int plans = count("db_getplayerconfigsbymachine");
        // Alert and live together cause one plan fetch, and neither is reported as done.
        nextPoll("alert", "live");
        assertTrue(PlayerApp.getInstance().isLiveOverride());
        assertTrue(PreferencesManager.getInstance().isAlertMode());
        assertEquals(plans + 1, count("db_getplayerconfigsbymachine"));

        // An answer without DB_GetMachineCommandsResult ends the live override but leaves alert
        // mode on. Only the empty list sent next by nextPoll() ends alert mode, and it also
        // fetches the plan again.
        poll(host, "{}", 55000);
        host.run(3000);
        assertFalse(PlayerApp.getInstance().isLiveOverride());
        assertTrue(PreferencesManager.getInstance().isAlertMode());

        nextPoll();
        assertFalse(PreferencesManager.getInstance().isAlertMode());
        assertEquals(plans + 2, count("db_getplayerconfigsbymachine"));
        assertTrue(reported(host).isEmpty());
    }

    @Test
    public void liveHoldsWhenAnotherCommandFollowsItInTheSamePoll() throws Exception {
        nextPoll("live", "screenshot");
        assertTrue("live override lost to the later command", PlayerApp.getInstance().isLiveOverride());
        // Live itself is not reported; only screenshot is.
        assertEquals(Collections.singletonList("screenshot"), reported(host));
    }

    @Test
    public void betaAndRestartAreReportedOnceThePlayerIsBack() throws Exception {
        // Cleared so that index 0 is the first activity started after the commands.
        host.started.clear();
        nextPoll("beta", "restart");
        host.run(3000);
        // beta and restart are reported only once SplashActivity has brought the player back,
        // which is why the extra run comes first.
        assertEquals(SplashActivity.class, host.started.get(0));
        assertEquals(Arrays.asList("beta", "restart"), reported(host));
    }

    @Test
    public void aPolledRebootGoesThroughTheAlarmReceiverAndIsReportedAfterIt() throws Exception {
        host.started.clear();
        nextPoll("reboot", "nonsense");
        // At this point the reboot is only recorded for reporting after the restart, and no
        // activity has started yet.
        assertTrue(PreferencesManager.getInstance().isReportAfterReboot());
        assertTrue(host.started.isEmpty());
        // Without root the receiver cannot reboot: it restarts the player 19 s after the request.
        host.idle(19000);
        host.run(3000);
        assertEquals(SplashActivity.class, host.started.get(0));
        // nonsense is dropped again, and only reboot is reported, after the restart.
        assertEquals(Collections.singletonList("reboot"), reported(host));
    }

    @Test
    public void aTwentyFourSevenLocationRebootsOnceBetween0502And0559() throws Exception {
        // The clock is fixed at 05:00 today so that the poll picks a reboot minute. 302 to 359 are
        // minutes of the day: 5 * 60 + 2 = 302 (05:02) and 5 * 60 + 59 = 359 (05:59).
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        DateTimeUtils.setCurrentMillisFixed(today.plusHours(5).getMillis());
        nextPoll();
        int minute = PlayerApp.getInstance().getTvRebootAtMinOfTheDay();
        assertTrue(String.valueOf(minute), minute >= 302 && minute <= 359);

        host.started.clear();
        // A poll one minute before the chosen minute must not restart the player, even after 20 s.
        DateTimeUtils.setCurrentMillisFixed(today.plusMinutes(minute - 1).getMillis());
        nextPoll();
        host.idle(20000);
        assertTrue(host.started.isEmpty());

        // At the chosen minute, the poll leads to SplashActivity starting 19 s later, and this
        // scheduled reboot is not reported as a command.
        DateTimeUtils.setCurrentMillisFixed(today.plusMinutes(minute).getMillis());
        nextPoll();
        host.idle(19000);
        host.run(1000);
        assertEquals(SplashActivity.class, host.started.get(0));
        assertTrue(reported(host).isEmpty());
    }
}
