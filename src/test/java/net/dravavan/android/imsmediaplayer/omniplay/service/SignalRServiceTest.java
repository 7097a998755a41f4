package net.dravavan.android.imsmediaplayer.omniplay.service;

import static net.dravavan.android.imsmediaplayer.omniplay.service.CommandsServiceTest.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OMNI hub: the connection PlayerActivity keeps, the commands and messages the hub pushes. */
@RunWith(RobolectricTestRunner.class)
public class SignalRServiceTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Reset before the Host is built, so connections and invocations from an earlier test do
        // not carry into this one.
        StandInHub.reset();
        host = new Host();
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        // The 8 s run gives the launched player time to connect the hub under the filled-in
        // machine.
        host.run(8000);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void push(String method, String... payloads) throws Exception {
        // Each push must reach a client connected as DEMO1, or push returns false and the test
        // fails at once. The 2 s run afterwards lets the commands finish.
        for (String payload : payloads) assertTrue(StandInHub.push("DEMO1", method, payload));
        host.run(2000);
    }

    /** The commands the player acknowledged on the hub. */
    private static List<String> acknowledged() {
        List<String> commands = new ArrayList<>();
        for (StandInHub.Invocation i : StandInHub.invocations()) {
            // Only calls whose third argument is true count as acknowledged; the second argument
            // is the command string.
            if (i.method.equals("updateMachineCommand") && i.args.get(2).equals(true)) commands.add((String) i.args.get(1));
        }
        return commands;
    }

    private static View popup() {
        // The latest popup window the app showed; indicator() and the message checks both assume
        // the popup they want is that latest one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The indicator's colour and alpha. */
    private static List<Integer> indicator() {
        GradientDrawable shape = (GradientDrawable) popup().getBackground();
        // The colour comes from the shadow's last setColor call, and the alpha comes from the
        // drawable itself.
        return Arrays.asList(shadowOf(shape).getLastSetColor(), shape.getAlpha());
    }

    private int count(String operation) {
        return host.server.requests(operation).size();
    }

    @Test
    public void theHubConnectsUnderTheMachineAndTheIndicatorFollowsIt() throws Exception {
        assertEquals("machine=DEMO1&channelId=11", StandInHub.queryString("DEMO1"));
        assertTrue(PlayerApp.getInstance().isOMNIHubConnected());
        // When connected, the indicator has alpha 0; when offline below, it takes another colour
        // with alpha 50.
        assertEquals(Arrays.asList(0xff00ff00, 0), indicator());

        StandInHub.setOnline(false);
        host.run(500);
        assertFalse(PlayerApp.getInstance().isOMNIHubConnected());
        assertEquals(Arrays.asList(0xffff0000, 50), indicator());

        // CommandsService, on its next run, finds the hub gone and has PlayerActivity connect again.
        StandInHub.setOnline(true);
        // The 55 s idle reaches CommandsService's next run, and the 5 s run lets the reconnect
        // finish.
        host.idle(55000);
        host.run(5000);
        assertTrue(StandInHub.isConnected("DEMO1"));
        assertTrue(PlayerApp.getInstance().isOMNIHubConnected());
        assertEquals(Arrays.asList(0xff00ff00, 0), indicator());
    }

    @Test
    public void pushedCommandsAreCarriedOutAndAcknowledgedAndMessagesShowAsPostIts() throws Exception {
        int heartbeats = count("db_sendomheartbeatscreen");
        int plans = count("db_getplayerconfigsbymachine");
        // "Screenshot" comes back lowercase in both lists, mediaplanchange is reported but not
        // acknowledged, sendlog_yes is acknowledged but not reported, and bogus appears in
        // neither.
        push("onCommand", "Screenshot", "sendlog_yes", "mediaplanchange", "bogus");
        assertEquals(Arrays.asList("screenshot", "sendlog_yes"), acknowledged());
        assertEquals(Arrays.asList("mediaplanchange", "screenshot"), reported(host));
        // The pushed commands add one screen heartbeat and one config fetch.
        assertEquals(heartbeats + 1, count("db_sendomheartbeatscreen"));
        assertEquals(plans + 1, count("db_getplayerconfigsbymachine"));
        assertTrue(PlayerApp.getInstance().isSendLogToServer());

        // Two messages arrive in one push, and the popup checked next shows the first of them.
        push("onNewMessage", "{\"Subject\":\"Lunch\",\"Body\":\"Soup at noon\",\"From\":\"Desk\"}", "{\"Subject\":\"Second\"}");
        assertEquals("Lunch", ((TextView) popup().findViewById(R.id.subjectText)).getText().toString());
        assertEquals("Soup at noon", ((TextView) popup().findViewById(R.id.bodyText)).getText().toString());
        // The sender is shown after "From:" and two spaces.
        assertEquals("From:  Desk", ((TextView) popup().findViewById(R.id.fromText)).getText().toString());
        host.run(4000);
        // After 4 s, a later message replaces the popup's subject with its own.
        push("onNewMessage", "{\"Subject\":\"Third\"}");
        assertEquals("Third", ((TextView) popup().findViewById(R.id.subjectText)).getText().toString());
    }

    @Test
    public void alertVolumeAndChannelChange() throws Exception {
        int plans = count("db_getplayerconfigsbymachine");
        push("onCommand", "alert");
        assertTrue(PreferencesManager.getInstance().isAlertMode());
        // alert turns alert mode on and fetches the config once more; alert|off then turns it off.
        assertEquals(plans + 1, count("db_getplayerconfigsbymachine"));
        push("onCommand", "alert|off");
        assertFalse(PreferencesManager.getInstance().isAlertMode());

        push("onCommand", "volumechange|40", "volumechange");
        // Both volume commands send an attribute save, the bare one included, and neither is
        // acknowledged.
        assertEquals(2, count("db_machineapplicationattributesave"));
        assertTrue(host.server.requests("db_machineapplicationattributesave").toString().contains("\"attributesTypeId\":1125,\"attributesValue\":\"40\""));

        push("onCommand", "channelchange");
        assertEquals(Arrays.asList("alert", "alert|off", "channelchange"), acknowledged());
        // By now two more config fetches have followed alert's, across alert|off, the volume
        // commands and channelchange.
        assertEquals(plans + 3, count("db_getplayerconfigsbymachine"));
        assertTrue(reported(host).isEmpty());
    }

    @Test
    public void restartAndRebootAreAcknowledgedFirst() throws Exception {
        // started records launched activity classes; clearing it makes index 0 the one this
        // command starts.
        host.started.clear();
        push("onCommand", "restart");
        // restart starts SplashActivity within the push's own 2 s run.
        assertEquals(SplashActivity.class, host.started.get(0));
        host.run(4000);

        host.started.clear();
        push("onCommand", "reboot");
        // reboot waits: nothing starts within 2 s, and SplashActivity only appears after about 17
        // s more idle plus a 2 s run.
        assertTrue(host.started.isEmpty());
        host.idle(17000);
        host.run(2000);
        assertEquals(SplashActivity.class, host.started.get(0));
        // Both commands are acknowledged, and nothing is reported for either.
        assertEquals(Arrays.asList("restart", "reboot"), acknowledged());
        assertEquals(Collections.emptyList(), reported(host));
    }
}
