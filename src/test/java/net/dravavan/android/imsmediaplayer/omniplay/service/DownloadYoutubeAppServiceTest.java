/*
 * Checks that the YouTube app package is downloaded and written under data/app only on a device
 * whose build tags mark it as rooted. startAndWait serves the APK text as youtube.apk, fills the
 * config and idles past the 15-minute start delay. Each test sets the build tags and prepares the
 * target file before calling it.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DownloadYoutubeAppServiceTest {

    private static final String APK = "youtube app build";
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    /** The player starts the service 15 minutes after it starts. */
    private void startAndWait() throws Exception {
        StandInHub.reset();
        host = new Host();
        host.server.answer("youtube.apk", APK);
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        host.run(5000);
        // 16 minutes covers the 15-minute delay with a minute to spare, and the 2 s run lets the
        // service begin.
        host.idle(16 * 60000);
        host.run(2000);
    }

    @Test
    public void aRootedDeviceDownloadsTheYoutubeAppAndInstallsIt() throws Exception {
        // "test-keys" in the build tags is what marks the device as rooted. The other test leaves
        // the tags unset.
        ShadowBuild.setTags("test-keys");
        // The install path is resolved under the folder named by DEVICE_ROOT. The file is deleted
        // first so that a file from an earlier run cannot pass the check.
        File installed = new File(System.getenv("DEVICE_ROOT"), "data/app/youtube.apk");
        installed.getParentFile().mkdirs();
        installed.delete();
        startAndWait();
        assertTrue(host.within(installed::isFile, 60000));
        assertEquals(APK, new String(Files.readAllBytes(installed.toPath())));
        // The first download request must be a GET for the package under /dbap on the server.
        assertTrue(host.server.requests("youtube.apk").get(0).startsWith("GET /dbap/youtube.apk"));
    }

    @Test
    public void withoutRootTheYoutubeAppIsNeitherDownloadedNorInstalled() throws Exception {
        startAndWait();
        assertTrue(host.server.requests("youtube.apk").isEmpty());
        // Without root, not even the download folder is created in media storage.
        assertFalse(new File(FileUtils.getMediaStorageDirectory(), DownloadYoutubeAppService.YOUTUBE_APP_DIRECTORY).exists());
    }
}
