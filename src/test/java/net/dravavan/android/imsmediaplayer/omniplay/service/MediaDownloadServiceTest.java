package net.dravavan.android.imsmediaplayer.omniplay.service;

import static net.dravavan.android.imsmediaplayer.omniplay.Plans.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.Plans;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadProgressEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloadServiceTest {

    private static final String LOCAL = MediaInfo.Columns.EXISTS_LOCAL.getName();
    private Host host;
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onProgress(FileDownloadProgressEvent event) {
        events.add(event.getMediaId() + " " + event.getProgress() + "%");
    }

    @Subscribe
    public void onDownloaded(FileDownloadedEvent event) {
        // What the screen shows as the download ends, before the screen itself hears of it.
        events.add("downloaded " + host.screen());
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        PlayerApp.getInstance().getBus().register(this);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void eachMissingFileIsDownloadedVerifiedMarkedLocalAndReported() throws Exception {
        // The image is checked by its SHA-1, the video by its size.
        Plans.plan(host, item(101, 1, "a.png", 77, 10, ",\"MediaBarCode\":\"7474b14e0a1ecd50248686fed50ceb382a23ccec\""),
                item(103, 1, "b.mp4", 512, 5, ""));
        Plans.start(host);
        assertTrue(host.within(() -> Plans.rows(LOCAL).equals(Arrays.asList(1L, 1L)), 8000));

        assertEquals(77, new File(FileUtils.getMediaStorageDirectory(), "a.png").length());
        assertEquals(512, new File(FileUtils.getMediaStorageDirectory(), "b.mp4").length());
        assertTrue(events.toString(), host.within(() -> events.containsAll(Arrays.asList("101 100%", "103 100%")), 2000));
        assertTrue(host.within(() -> host.server.requests("db_reportmediafilestatus").size() == 2, 2000));
        assertTrue(host.server.requests("db_reportmediafilestatus").get(1).contains("\"MediaID\":103,\"MachineApplicationID\":31,\"IsLocal\":true"));
        assertTrue(host.screen(), host.showsWithin("ImageFragment", 2000));
    }

    @Test
    public void aFileFailingItsCheckIsNotMarkedAndTheDownloadingScreenShowsWhileNothingPlays() throws Exception {
        // 109 is missing on the server; the video may not play today.
        Plans.plan(host, item(103, 1, "b.mp4", 512, 5, ",\"MediaBarCode\":\"0000000000000000000000000000000000000000\"" + Plans.notToday()),
                item(109, 1, "gone.png", 90, 10, ""));
        Plans.start(host);
        assertTrue(host.within(() -> host.server.requests("db_reportmediafilestatus").size() == 2, 8000));

        assertEquals(Arrays.asList(0L, 0L), Plans.rows(LOCAL));
        for (String report : host.server.requests("db_reportmediafilestatus")) assertTrue(report, report.contains("\"IsLocal\":false"));
        String screen = events.get(events.size() - 1);
        assertTrue(screen, screen.contains("DownloadingFragment") && screen.contains("Content not downloaded yet")
                && screen.contains("Downloading b.mp4 [512 B/512 B 100%]"));
        assertTrue(host.screen(), host.screen().contains("0 of 2 files available"));
    }

    @Test
    public void aStalledDownloadTimesOutAndTheNextFileIsStillDownloaded() throws Exception {
        // The smaller file is taken first; its server sends the headers and then nothing.
        host.server.stall(101);
        Plans.plan(host, item(101, 1, "a.png", 77, 10, ""), item(103, 1, "b.mp4", 512, 5, ""));
        Plans.start(host);
        // The read times out after 60 s (real time), the next pass comes 5 s later.
        assertTrue(Plans.rows(LOCAL).toString(), host.withinReal(() -> Plans.rows(LOCAL).equals(Arrays.asList(0L, 1L)), 80000));

        assertTrue(host.server.requests("downloadhandler").get(0).contains("ID=101"));
        assertEquals(512, new File(FileUtils.getMediaStorageDirectory(), "b.mp4").length());
    }
}
