/*
 * Runs the player under Robolectric, gives it a plan of media items with Plans.plan, starts it
 * with Plans.start and checks which items play, in which screen and in what order. Every
 * NewMediaPlayedEvent posted on the app's bus becomes one entry in played, in the form "id
 * FragmentName". The tests wait on that list with host.within. They then compare it as an ordered
 * list, or as a set of ids where repeats and order don't matter. setUp must register on the bus
 * before any item starts, or played stays empty.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import static net.dravavan.android.imsmediaplayer.omniplay.Plans.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.Plans;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.event.NewMediaPlayedEvent;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private Host host;
    /**
     * Filled only by onPlayed. Tests clear it when they want to count only the items that start
     * after that point.
     */
    private final List<String> played = new ArrayList<>();

    /** Each item as it starts, with the screen it plays in. */
    @Subscribe
    public void onPlayed(NewMediaPlayedEvent event) {
        // The fragment is read from the top activity's mediaContentView container at the moment
        // the event arrives, so each entry names the screen the item started in, for example "112
        // VLCStreamFragment".
        played.add(event.getMediaInfo().getMediaID() + " "
                + host.top().getFragmentManager().findFragmentById(R.id.mediaContentView).getClass().getSimpleName());
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Registered after host exists because onPlayed reads host.top(). Otto delivers only to
        // registered objects.
        PlayerApp.getInstance().getBus().register(this);
    }

    @After
    public void tearDown() {
        host.close();
        // StandInHub keeps static state, such as the offline flag set by the alert test, so it is
        // reset to keep one test from affecting the next.
        StandInHub.reset();
    }

    @Test
    public void eachItemPlaysInTheScreenForItsTypeThenTheNext() throws Exception {
        String server = host.serverUrl.replace("http://", "");
        int udp;
        // Binding to port 0 gets a port from the system. Closing the socket before the plan starts
        // leaves the player free to open that port.
        try (DatagramSocket free = new DatagramSocket(0)) {
            udp = free.getLocalPort();
        }
        host.server.answer("page.html", "<html><body>Welcome</body></html>");
        // Answers the manifest requests of the .ism items 115 to 117, so their playback doesn't
        // fail.
        host.server.answer("manifest(format=mpd-time-csf)", "<MPD/>");
        // The streams play while the files download.
        Plans.plan(host, item(112, 1, "rtsp://" + server + "/live", 0, 1, ""), item(113, 1, "udp://@127.0.0.1:" + udp, 0, 1, ""),
                item(114, 1, "rtmp://" + server + "/live", 0, 1, ""), item(115, 1, "http://" + server + "/a.ism", 0, 1, ""),
                item(116, 22, "http://" + server + "/b", 0, 1, ",\"ISMFileName\":\"http://" + server + "/b.ism\""),
                item(117, 20, "http://" + server + "/c", 0, 1, ",\"ISMFileName\":\"http://" + server + "/c.ism/\""),
                item(111, 1, "http://" + server + "/page.html", 0, 1, ""), item(101, 1, "a.png", 77, 1, ""),
                item(104, 1, "c.pdf", 191, 1, ""), item(103, 1, "b.mp4", 512, 1, ""));
        Plans.start(host);
        // Eleven entries are the ten planned items plus the first one again, which shows the plan
        // wraps around after its last item.
        assertTrue(played.toString(), host.within(() -> played.size() >= 11, 60000));
        // The stream items 112 to 117 come first, then the page, then the files in plan order. The
        // items of type 22 and 20 that carry an ISMFileName go to the same screen as the plain
        // .ism stream 115.
        assertEquals(Arrays.asList("112 VLCStreamFragment", "113 VLCStreamFragment", "114 VLCStreamFragment",
                "115 DBStreamVideoFragment", "116 DBStreamVideoFragment", "117 DBStreamVideoFragment", "111 WebFragment",
                "101 ImageFragment", "104 PdfViewerFragment", "103 VideoFragment", "112 VLCStreamFragment"), played.subList(0, 11));
    }

    @Test
    public void aStreamThatFailsShowsItsErrorScreenAndThePlayerGoesOn() throws Exception {
        // No manifest on the server for the broadcast, nothing listening for the network stream.
        Plans.plan(host, item(101, 1, "a.png", 77, 1, ""), item(115, 1, host.serverUrl + "/gone.ism", 0, 1, ""),
                item(112, 1, "rtsp://127.0.0.1:1/live", 0, 1, ""));
        Plans.start(host);
        // Waiting for the error text proves the .ism item without a manifest reached its error
        // screen. Clearing played afterwards drops the entries made before it.
        assertTrue(host.screen(), host.showsWithin("Error playing the broadcast", 10000));
        played.clear();
        assertTrue(played.toString(), host.within(() -> played.size() >= 3, 20000));
        // Each item of the three still starts on the next round, including the rtsp stream to port
        // 1 where nothing listens.
        assertEquals(Arrays.asList("112 VLCStreamFragment", "101 ImageFragment", "115 DBStreamVideoFragment"), played.subList(0, 3));
    }

    /**
     * Clears played, waits up to 30 s for at least count new starts and parses the id before the
     * space of each entry. More than count ids can come back because events keep arriving, so
     * callers compare sets.
     */
    private List<Long> playedIds(int count) throws Exception {
        played.clear();
        assertTrue(played.toString(), host.within(() -> played.size() >= count, 30000));
        List<Long> ids = new ArrayList<>();
        for (String p : played) ids.add(Long.parseLong(p.split(" ")[0]));
        return ids;
    }

    @Test
    public void itemsOutsideTheirDaysTimeWindowReleaseOrExpiryAreNotPlayed() throws Exception {
        String page = "http://" + host.serverUrl.replace("http://", "") + "/page.html";
        host.server.answer("page.html", "<html/>");
        DateTime now = DateTime.now();
        // Chooses a 60-second window in the half of the day that doesn't contain now. For example,
        // at 10:00 (36000 s, below 43200) the window is 80000 to 80060 s; after noon it is 1000 to
        // 1060 s.
        int from = now.getSecondOfDay() < 43200 ? 80000 : 1000;
        // Only 103 and 125 are playable. 121 is not planned for today, 122 lies outside its time
        // window, 123 is released tomorrow and 124 expired yesterday, while 125 is released at
        // this moment.
        Plans.plan(host, item(103, 1, "b.mp4", 512, 1, ""), item(121, 1, page, 0, 1, Plans.notToday()),
                item(122, 1, page, 0, 1, ",\"MFFromTime\":" + from + ",\"MFToTime\":" + (from + 60)),
                item(123, 1, page, 0, 1, ",\"ReleaseDate\":\"/Date(" + now.plusDays(1).getMillis() + ")/\""),
                item(124, 1, page, 0, 1, ",\"ExpirationDate\":\"/Date(" + now.minusDays(1).getMillis() + ")/\""),
                item(125, 1, page, 0, 1, ",\"ReleaseDate\":\"/Date(" + now.getMillis() + ")/\""));
        Plans.start(host);
        // Three seconds let the plan load before playedIds starts counting.
        host.run(3000);
        // Six starts from only two playable items means each one plays repeatedly and none of the
        // four excluded items appears in between.
        assertEquals(new HashSet<>(Arrays.asList(103L, 125L)), new HashSet<>(playedIds(6)));
    }

    @Test
    public void alertExclusiveAndLiveOverrideItemsPlayOnlyInTheirModes() throws Exception {
        // With the hub offline the player polls its commands every minute.
        StandInHub.setOnline(false);
        String page = "http://" + host.serverUrl.replace("http://", "") + "/page.html";
        host.server.answer("page.html", "<html/>");
        Plans.plan(host, item(103, 1, "b.mp4", 512, 1, ""), item(131, 1, page, 0, 1, ",\"IsPlayblockAlert\":true"),
                item(132, 1, page, 0, 1, ",\"IsPlayblockAlert\":true,\"IsPlayblockExclusive\":true"),
                item(133, 1, page, 0, 1, ",\"IsLiveOverride\":true"));
        Plans.start(host);
        host.run(3000);
        // In normal mode the alert and live-override items are skipped, so only 103 plays.
        assertEquals(Collections.singleton(103L), new HashSet<>(playedIds(3)));

        // Each pass serves one mode as the machine command and expects a single item: 132 in alert
        // mode, so neither 103 nor the non-exclusive alert 131 plays, and 133 in live mode.
        for (String[] mode : new String[][]{{"alert", "132"}, {"live", "133"}}) {
            host.server.answer("db_getmachinecommands", "{\"DB_GetMachineCommandsResult\":[\"" + mode[0] + "\"]}");
            // Advances a full minute so the next command poll picks up the new answer.
            host.idle(60000);
            host.run(3000);
            assertEquals(mode[0], Collections.singleton(Long.parseLong(mode[1])), new HashSet<>(playedIds(3)));
        }
    }
}
