package net.dravavan.android.imsmediaplayer.omniplay.service;

import static net.dravavan.android.imsmediaplayer.omniplay.Plans.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.Plans;
import net.dravavan.android.imsmediaplayer.omniplay.event.ChannelChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlanUpdateServiceTest {

    /**
     * Fifteen minutes, the period repeat() idles through to reach the service's next scheduled
     * run; the count assertions rely on one period giving exactly one new plan request.
     */
    private static final long REPEAT = TimeUnit.MINUTES.toMillis(15);
    private Host host;
    /**
     * Filled by onPlayMedia; each test gets its own instance, so the list starts empty.
     */
    private final List<PlayMediaEvent> played = new ArrayList<>();

    @Subscribe
    public void onPlayMedia(PlayMediaEvent event) {
        played.add(event);
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Registered before Plans.start, so played also sees the events of the first start.
        PlayerApp.getInstance().getBus().register(this);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Snapshots the plan request count, idles one REPEAT, then polls up to 3 s for a newer
     * request. The extra 1 s run lets the response reach the rows before the caller reads them.
     * The within result is not asserted here; callers check the counts themselves.
     */
    private void repeat() throws Exception {
        int plans = host.server.requests(Plans.PLAN).size();
        host.idle(REPEAT);
        host.within(() -> host.server.requests(Plans.PLAN).size() > plans, 3000);
        host.run(1000);
    }

    @Test
    public void theStartRepeatAndChannelChangeFetchConfigLocationWeatherAndPlanAndStoreThePlan() throws Exception {
        host.server.answer("location_getweather", "{\"Location_GetWeatherResult\":{\"WeatherData\":{\"Header\":\"Oslo\"}}}");
        // 109 is missing on the server.
        Plans.plan(host, item(101, 1, "a.png", 77, 10, ""), item(103, 1, "b.mp4", 512, 5, ""), item(109, 1, "gone.jpg", 90, 5, ""));
        Plans.start(host);

        // The location id and the weather header show that the location and weather answers were
        // stored during start.
        assertEquals(41, MachineDbLocationBackFile.getInstance().getDbMachineLocation().getLocationID());
        assertEquals("Oslo", WeatherDataBackFile.getInstance().getWeatherData().getHeader());
        assertTrue(host.server.requests(Plans.PLAN).get(0).contains("{\"channelId\":11,\"machineApplicationId\":31}"));
        // All three rows are stored, 109 included, although its file is missing on the server.
        assertEquals(Arrays.asList(101L, 103L, 109L), Plans.rows(MediaInfo.Columns.MEDIA_ID.getName()));
        assertFalse(played.isEmpty());

        // Local _ID values would change if the rows were deleted and inserted again, so comparing
        // them after the repeat shows whether the identical plan was rewritten.
        List<Long> ids = Plans.rows(MediaInfo.Columns._ID.getName());
        repeat();
        assertEquals(2, host.server.requests(Plans.PLAN).size());
        assertEquals("an unchanged plan is not written again", ids, Plans.rows(MediaInfo.Columns._ID.getName()));

        // 109 is dropped from the served plan, and the next repeat must remove its row.
        Plans.plan(host, item(101, 1, "a.png", 77, 10, ""), item(103, 1, "b.mp4", 512, 5, ""));
        repeat();
        assertEquals(Arrays.asList(101L, 103L), Plans.rows(MediaInfo.Columns.MEDIA_ID.getName()));

        // A channel change as the remote commands post it: PlayerActivity fetches anew, service hours too.
        Plans.config(host, "\"ChannelId\":11", "\"ChannelId\":12");
        Plans.plan(host, item(104, 1, "c.pdf", 191, 10, ""), item(103, 1, "b.mp4", 512, 5, ""));
        // Service-hours request count before the event; the channel change must add exactly one.
        int hours = host.server.requests("location_locationservicehoursget").size();
        PlayerApp.getInstance().getBus().post(new ChannelChangeEvent());
        // Polled for up to 5 s because the refetch follows the event later. The order 104 then 103
        // follows the served plan.
        assertTrue(host.within(() -> Plans.rows(MediaInfo.Columns.MEDIA_ID.getName()).equals(Arrays.asList(104L, 103L)), 5000));
        // Index 3 is the fourth plan request: the start, two repeats, then this channel change.
        assertTrue(host.server.requests(Plans.PLAN).get(3).contains("\"channelId\":12"));
        assertEquals(hours + 1, host.server.requests("location_locationservicehoursget").size());
    }

    @Test
    public void aChangedChannelClearsTheDownloadTasksAndAnEmptyConfigListClearsTheConfig() throws Exception {
        Plans.plan(host, item(101, 1, "a.png", 77, 10, ""), item(103, 1, "b.mp4", 512, 5, ""));
        Plans.start(host);
        // 103 waits for its turn (5 s after 101) when the channel changes.
        Plans.config(host, "\"ChannelId\":11", "\"ChannelId\":12");
        Plans.plan(host, item(201, 1, "c.jpg", 90, 10, ""), item(203, 1, "d.mp4", 512, 5, ""));
        // The same Intent is started twice: once for the channel switch, and once after the config
        // answer becomes an empty list.
        Intent update = new Intent(RuntimeEnvironment.getApplication(), MediaPlanUpdateService.class);
        host.startService(update);
        // The 12 s run would reach 103's turn, yet the checks below show it was never requested
        // while 101 was fetched once.
        host.run(12000);
        assertTrue(host.server.requests(Plans.PLAN).get(1).contains("\"channelId\":12"));
        assertEquals(1, host.server.requests("ID=101").size());
        assertTrue(host.server.requests("ID=103").isEmpty());
        // Instead, the new channel's 203 is downloaded within 10 s.
        assertTrue(host.within(() -> host.server.requests("ID=203").size() == 1, 10000));
        assertEquals(Arrays.asList(201L, 203L), Plans.rows(MediaInfo.Columns.MEDIA_ID.getName()));

        host.server.answer(Plans.CONFIG, "{\"DB_GetPlayerConfigsByMachineResult\":[]}");
        host.startService(update);
        host.run(1000);
        assertNull(PlayerConfigBackFile.getInstance().getPlayerConfig());
        // Both the in-memory config and its serialized backup file in the internal configuration
        // directory are gone.
        assertFalse(new File(FileUtils.getInternalConfigurationDirectory(), "player_config_backup.ser").exists());
    }
}
