/*
 * Checks the SD card, connectivity and time-change receivers by calling their onReceive directly.
 * The tests then watch storage paths, media rows, server requests and the Otto bus. The test class
 * registers itself on the bus, so its three subscriber methods append short labels to events,
 * which the tests search with contains. setUp also serves a two-item plan (image 101, video 103),
 * and each test starts the player itself with Plans.start.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import static net.dravavan.android.imsmediaplayer.omniplay.Plans.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.Plans;
import net.dravavan.android.imsmediaplayer.omniplay.event.ConnectionChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.NewMediaPlayedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.TimeChangedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.WidgetTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Host host;
    /**
     * Filled by the bus subscribers and read by the tests. It is cleared before a wait, so only
     * events after that point count.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onPlayed(NewMediaPlayedEvent event) {
        events.add("played " + event.getMediaInfo().getMediaID());
    }

    @Subscribe
    public void onConnection(ConnectionChangeEvent event) {
        events.add("connection");
    }

    @Subscribe
    public void onTime(TimeChangedEvent event) {
        events.add("time");
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        PlayerApp.getInstance().getBus().register(this);
        Plans.plan(host, item(101, 1, "a.png", 77, 1, ""), item(103, 1, "b.mp4", 512, 1, ""));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void anSdCardSwitchesTheStorageOnMountAndUnmountAndReloadsThePlan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Plans.start(host);
        File internal = new File(FileUtils.getMediaStorageDirectory(), "a.png");
        String local = MediaInfo.Columns.EXISTS_LOCAL.getName();
        // Both rows must be flagged local, one value per item in plan order, before the card is
        // mounted. That way the internal copy of a.png exists and its removal can be checked.
        assertTrue(host.within(() -> Plans.rows(local).equals(Arrays.asList(1L, 1L)), 10000));
        // The card shows as the app's removable external files folder and holds a copy of the image.
        File card = app.getExternalFilesDir(null);
        File onCard = new File(card, "dravavan/a.png");
        onCard.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/media/101.png").toPath(), onCard.toPath());
        // Marking the folder removable is what makes the receiver treat it as an SD card. Before
        // unmounting, the test flips it back to false.
        ShadowEnvironment.setExternalStorageRemovable(card, true);

        // Mounting points EXTERNAL_STORAGE_PATH at the dravavan folder on the card, and the
        // internal copy of a.png is deleted because the card holds one.
        new SDDriveReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        assertEquals(onCard.getParent(), FileUtils.EXTERNAL_STORAGE_PATH);
        assertFalse("the copy inside is dropped", internal.exists());
        // Clearing here means the wait below needs a play of 101 that happens after the switch to
        // the card.
        events.clear();
        assertTrue(events.toString(), host.within(() -> events.contains("played 101"), 15000));

        // Plan requests are counted before unmounting, so exactly one reload can be checked
        // afterwards.
        int plans = host.server.requests(Plans.PLAN).size();
        ShadowEnvironment.setExternalStorageRemovable(card, false);
        new SDDriveReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        assertNull(FileUtils.EXTERNAL_STORAGE_PATH);
        // After unmounting, a.png (the first row) is no longer local because its file was on the
        // card, while b.mp4 keeps its flag. a.png is then downloaded again into internal storage,
        // and the plan is requested one more time.
        assertEquals(Arrays.asList(0L, 1L), Plans.rows(local));
        assertTrue(host.within(internal::exists, 8000));
        assertEquals(plans + 1, host.server.requests(Plans.PLAN).size());
    }

    @Test
    public void anSdCardMountedWhileACiCWidgetHasItsPlanKeepsThePrimaryPlanRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Plans.start(host);
        String id = MediaInfo.Columns.MEDIA_ID.getName();
        // The primary plan's media IDs, in row order; the mount below must leave them in place.
        assertTrue(host.within(() -> Plans.rows(id).equals(Arrays.asList(101L, 103L)), 10000));
        // A CiC widget with its own channel's plan, as in CiCTest.
        Plans.plan(host, item(201, 1, "pip.png", 77, 10, ",\"ReleaseDate\":\"/Date(0)/\",\"ExpirationDate\":\"/Date(4102444800000)/\""));
        WidgetTest.showWidgets(host, WidgetTest.widget("c1", "channelmedia", 71, "{\"item\":{\"settings\":{\"channelID\":12}},\"options\":{\"width\":480,\"height\":270}}"));
        // Waiting for pip.png proves the widget's plan was fetched and its file downloaded before
        // the mount. The mount therefore happens while a second plan exists.
        assertTrue(host.within(() -> new File(FileUtils.getMediaStorageDirectory(), "pip.png").isFile(), 10000));
        File card = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageRemovable(card, true);

        new SDDriveReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        assertEquals(new File(card, "dravavan").getPath(), FileUtils.EXTERNAL_STORAGE_PATH);
        // After the mount the rows still hold 101 and 103 in that order, not the widget's 201.
        assertEquals("the primary plan is kept", Arrays.asList(101L, 103L), Plans.rows(id));
    }

    @Test
    public void connectionAndTimeChangesRestartTheFetchingAndPostTheirEvents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Plans.start(host);
        host.run(2000);
        // The counts are taken after a 2 s run so that startup requests are done. The connectivity
        // broadcast must then cause exactly one more config, service-hours and asset-save request
        // each.
        int configs = host.server.requests(Plans.CONFIG).size();
        int hours = host.server.requests("location_locationservicehoursget").size();
        int assets = host.server.requests("db_machineassetssave").size();
        new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The event is checked right after onReceive, with no run in between, so it must already
        // have been posted on the calling thread.
        assertTrue(events.contains("connection"));
        host.run(2000);
        assertEquals(configs + 1, host.server.requests(Plans.CONFIG).size());
        assertEquals(hours + 1, host.server.requests("location_locationservicehoursget").size());
        assertEquals(assets + 1, host.server.requests("db_machineassetssave").size());

        // A time-zone change alone must post TimeChangedEvent; only the event is checked here.
        new TimeChangeReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(events.contains("time"));
    }
}
