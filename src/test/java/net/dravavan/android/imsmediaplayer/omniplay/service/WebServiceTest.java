package net.dravavan.android.imsmediaplayer.omniplay.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.AudioFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import standin.TidalStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private Host host;
    /**
     * Started in setUp and stopped in tearDown after the Host closes.
     */
    private final TidalStandIn tidal = new TidalStandIn();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        String base = tidal.start();
        Host.route("api.tidal.com", base);
        Host.route("resources.tidal.com", base);
    }

    @After
    public void tearDown() throws Exception {
        // The activities end with the process, and with them the players' observer threads.
        for (Activity a; (a = host.top()) != null; host.idle(0)) a.finish();
        host.close();
        tidal.stop();
    }

    private static HttpURLConnection wimp(String range) throws Exception {
        // Requests the audio path on the player's port 8080 with api_version as a query parameter;
        // an optional Range header asks for part of the file.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/wimp?api_version=285").openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        return c;
    }

    private static MediaInfo firstTrack() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null)) {
            // The first row of the media plan table, or null while the plan is still empty.
            return c.moveToFirst() ? new MediaInfo(c) : null;
        }
    }

    @Test
    public void thePlayersWebServiceServesTheAudioFragmentTheDecryptedTidalFile() throws Exception {
        tidal.subscribe("shop@music.example", "secret", "NO");
        TidalStandIn.Track refused = tidal.track(5002, "Second song", "Artist B", "Album B", 6);
        // Marked not streamable, so the playlist holds one track the player can fetch and one it
        // cannot; only 5001 is expected on disk.
        refused.streamable = false;
        tidal.playlist("pl-1", tidal.track(5001, "First song", "Artist A", "Album A", 5), refused);
        host.server.answer("db_getplayerconfigsbymachine", "{\"DB_GetPlayerConfigsByMachineResult\":[{\"TypeOfPlayer\":\"1\",\"IsDownloadInServiceHours\":true,"
                + "\"IsAllowStreaming\":true,\"LicenceUserName\":\"shop@music.example\",\"LicencePassword\":\"secret\",\"ChannelId\":12,\"ChannelName\":\"Music\","
                + "\"MachineApplicationId\":31,\"UID\":\"DEMO1\",\"ContentType\":\"A\"}]}");
        host.server.answer("db_tidalplayblocksbychannelidget", "{\"DB_TidalPlayblocksByChannelIDGetResult\":[{\"MediaID\":81,\"MediaTypeID\":10,"
                + "\"FileName\":\"pl-1\",\"IsExistsOnServer\":true,\"PlayBlockId\":81,\"PlayBlockTitle\":\"Morning\",\"Monday\":true,\"Tuesday\":true,"
                + "\"Wednesday\":true,\"Thursday\":true,\"Friday\":true,\"Saturday\":true,\"Sunday\":true,\"MFToTime\":86399,\"NoMediaFiles\":1}]}");
        host.launch();
        host.within(() -> host.configDialog() != null, 5000);
        host.fillConfig("DEMO1");
        File stored = new File(FileUtils.getMediaStorageDirectory(), "wimp_5001.m4a");
        // The file is there while it is still written; the plan's row names it once the download is done.
        MediaInfo[] track = new MediaInfo[1];
        // The lambda stores the row in track[0], an array because a lambda can only capture
        // effectively final locals, so the row is still available after polling.
        boolean ready = host.within(() -> (track[0] = firstTrack()) != null && stored.equals(track[0].getLocalFile())
                && PlayerApp.getInstance().isWebServiceRunning(), 30000);
        // On timeout, the message tells whether the file exists and whether the server runs, which
        // separates the two waits.
        assertTrue("downloaded: " + stored.exists() + ", serving on port 8080: " + PlayerApp.getInstance().isWebServiceRunning(), ready);

        host.top().getFragmentManager().beginTransaction().replace(R.id.mediaContentView, AudioFragment.newInstance(track[0])).commit();
        // The fragment hands the stored file's path to PlayerApp, and the web service serves that
        // path.
        assertTrue(host.within(() -> stored.getPath().equals(PlayerApp.getInstance().getWiMPPath()), 5000));
        byte[] audio = TidalStandIn.audio(5001);
        try (InputStream in = wimp(null).getInputStream()) {
            assertArrayEquals(audio, in.readAllBytes());
        }
        HttpURLConnection part = wimp("bytes=500-999");
        // bytes=500-999 is inclusive, so the 206 answer must hold exactly the 500 bytes from index
        // 500 to 999.
        assertEquals(206, part.getResponseCode());
        try (InputStream in = part.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(audio, 500, 1000), in.readAllBytes());
        }
        // Any other path answers 404.
        assertEquals(404, ((HttpURLConnection) new URL("http://localhost:8080/other").openConnection()).getResponseCode());
    }
}
