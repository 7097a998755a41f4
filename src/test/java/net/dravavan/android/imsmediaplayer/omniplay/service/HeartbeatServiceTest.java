/*
 * Checks three things about heartbeats: one with a screen capture goes out when the hub pushes a
 * screenshot command, another follows every five minutes, and each one updates the last heartbeat
 * time and posts HeartbeatSentEvent. The plan is cut down to the video so that VideoFragment is
 * showing when the capture is taken. Screen is registered after fillConfig, so the test compares
 * counts against values taken then, not absolute totals.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.List;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.HeartbeatSentEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {

    private Host host;

    /** Counts the heartbeat events on the bus, as the screens that show the time receive them. */
    public static class Screen {
        /**
         * Increased by the bus subscriber, and read by the test only after a host run.
         */
        int heartbeats;

        @Subscribe
        public void onHeartbeatSent(HeartbeatSentEvent event) {
            heartbeats++;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInHub.reset();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void heartbeatsGoOutOnDemandWithThePreviewAndEveryFiveMinutes() throws Exception {
        // The plan holds only the clip: a playing video gives its preview without root.
        JsonObject plan = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/db_mediaplanbychannelidmachineget.json")))).getAsJsonObject();
        JsonArray items = plan.getAsJsonArray("DB_MediaPlanByChannelIdMachineGetResult");
        // The loop walks backwards so that removing an item does not shift the indexes still to
        // visit. Every item except MediaID 103 is dropped.
        for (int i = items.size() - 1; i >= 0; i--) if (items.get(i).getAsJsonObject().get("MediaID").getAsInt() != 103) items.remove(i);
        // The trimmed plan becomes the server's answer before launch, so the first plan fetch
        // already sees it.
        host.server.answer("db_mediaplanbychannelidmachineget", plan.toString());
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        Screen screen = new Screen();
        PlayerApp.getInstance().getBus().register(screen);
        assertTrue(host.screen(), host.showsWithin("VideoFragment", 10000));
        long before = PreferencesManager.getInstance().getLastHeartbeatTime();
        int events = screen.heartbeats;

        // The push to DEMO1 must be accepted; the 2 s run then lets the capture and the heartbeat
        // go out.
        assertTrue(StandInHub.push("DEMO1", "onCommand", "screenshot"));
        host.run(2000);
        List<String> sent = host.server.requests("db_sendomheartbeatscreen");
        // A JPEG (Base64 "/9j/") of the screen.
        assertTrue(sent.get(sent.size() - 1).contains("\"screenData\":\"/9j/"));
        // The on-demand heartbeat must also move the stored last heartbeat time forward.
        assertTrue(PreferencesManager.getInstance().getLastHeartbeatTime() > before);
        assertEquals(events + 1, screen.heartbeats);

        // Five minutes of idle time must give exactly one more heartbeat request and one more bus
        // event than after the screenshot.
        host.idle(5 * 60000);
        host.run(2000);
        assertEquals(sent.size() + 1, host.server.requests("db_sendomheartbeatscreen").size());
        assertEquals(events + 2, screen.heartbeats);
    }
}
