package net.dravavan.android.imsmediaplayer.omniplay.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's device has no root, so the YouTube app is left alone. The rooted path is not run here: root is
 * found by starting the machine's own su, and the install would run through it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadYoutubeAppServiceTest {

    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void withoutRootTheYoutubeAppIsNeitherDownloadedNorInstalled() throws Exception {
        StandInHub.reset();
        host = new Host();
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        host.run(5000);
        // The player starts the service 15 minutes after it starts.
        host.idle(16 * 60000);
        host.run(2000);
        assertTrue(host.server.requests("youtube.apk").isEmpty());
        assertFalse(new File(FileUtils.getMediaStorageDirectory(), DownloadYoutubeAppService.YOUTUBE_APP_DIRECTORY).exists());
    }
}
