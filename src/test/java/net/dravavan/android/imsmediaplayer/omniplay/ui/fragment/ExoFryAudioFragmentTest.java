package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.exoplayer2.ExoAudioFileDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.FryStandIn;

@RunWith(RobolectricTestRunner.class)
public class ExoFryAudioFragmentTest {

    private Host host;
    private final FryStandIn fry = new FryStandIn();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        String base = fry.start();
        Host.route("music-api.example", base);
        Host.route("fry.nwi.se", base);
    }

    @After
    public void tearDown() throws Exception {
        // The activities end with the process, and with them the players' observer threads.
        for (Activity a; (a = host.top()) != null; host.idle(0)) a.finish();
        host.close();
        fry.stop();
        SimpleExoPlayer.bytesPerSecond = 0;
    }

    @Test
    public void aFryChannelExpandsItsPlaylistsAndPlaysTheirTracks() throws Exception {
        fry.track("list-1", 7001, "u-7001", "Fry one", "Band A", "Record A");
        fry.track("list-1", 7002, "u-7002", "Fry two", "Band B", "Record B");
        fry.track("list-2", 7003, "u-7003", "Fry three", "Band C", "Record C");
        fry.track("list-2", 7004, "u-7004", "Fry four", "Band D", "Record D");
        // Stored tracks play for a second each, not ending as soon as they are read.
        SimpleExoPlayer.bytesPerSecond = 300_000;
        host.server.answer("db_getplayerconfigsbymachine", ExoAudioFragmentTest.config("A", "secret"));
        host.server.answer("db_tidalplayblocksbychannelidget", "{\"DB_TidalPlayblocksByChannelIDGetResult\":["
                + ExoAudioFragmentTest.block(91, 11, "list-1", "Lunch") + "," + ExoAudioFragmentTest.block(92, 11, "list-2", "Dinner") + "]}");
        host.launch();
        host.within(() -> host.configDialog() != null, 5000);
        host.fillConfig("DEMO1");

        Set<Long> played = new HashSet<>();
        // The tracks advance on the player's own threads, in real time, so the wait is counted in real time.
        boolean twoPlayed = host.withinReal(() -> {
            MediaInfo m = PlayerApp.getInstance().getCurrentMediaInfo();
            String screen = host.screen();
            if (m != null && screen.contains("ExoFryAudioFragment | Music | " + m.getPlayBlockTitle() + " | " + m.getMediaTitle() + " | "
                    + m.getTrackArtist() + " | " + m.getTrackAlbum() + " | 2020 |")) played.add(m.getMediaID());
            return played.size() >= 2;
        }, 30000);
        assertTrue(host.screen(), twoPlayed);
        File stored = new File(FileUtils.getMediaStorageDirectory(), "fry_7001.oga");
        assertTrue(host.within(stored::exists, 20000));
        byte[] audio = FryStandIn.audio(7001), bytes = Files.readAllBytes(stored.toPath());
        assertArrayEquals(Arrays.copyOf(audio, 512), FileUtils.decrypt(Arrays.copyOf(bytes, 528)));
        // Read back as the player reads it, with the players ended: whole (past the first 64 KB
        // buffer) and from inside the first 512 bytes.
        for (Activity a; (a = host.top()) != null; host.idle(0)) a.finish();
        DataSpec whole = new DataSpec(Uri.fromFile(stored), null, 0, 0, C.LENGTH_UNSET, null, 0),
                part = new DataSpec(Uri.fromFile(stored), null, 100, 100, 1000, null, 0);
        assertArrayEquals(audio, Util.toByteArray(new DataSourceInputStream(new ExoAudioFileDataSource(), whole)));
        assertArrayEquals(Arrays.copyOfRange(audio, 100, 1100), Util.toByteArray(new DataSourceInputStream(new ExoAudioFileDataSource(), part)));
    }

    @Test
    public void muteAndUnmuteWithReplayGainOnKeepTheConfiguredLevel() throws Exception {
        fry.track("list-1", 7001, "u-7001", "Fry one", "Band A", "Record A");
        // Nothing listens on port 1: the stream cannot connect, and the track keeps its player and
        // shows the error for 5 s before the next one, rather than ending at once.
        Host.route("fry.nwi.se", "http://127.0.0.1:1");
        host.server.answer("db_getplayerconfigsbymachine", ExoAudioFragmentTest.config("A", "secret"));
        host.server.answer("db_tidalplayblocksbychannelidget", "{\"DB_TidalPlayblocksByChannelIDGetResult\":["
                + ExoAudioFragmentTest.block(91, 11, "list-1", "Lunch") + "]}");
        host.launch();
        host.within(() -> host.configDialog() != null, 5000);
        host.fillConfig("DEMO1");
        assertTrue(host.screen(), host.within(() -> host.screen().contains("| Fry one | Band A | Record A | 2020 |")
                && host.screen().contains("| The stream is not available."), 20000));

        // Replay gain on: the player's volume is the normalized one (the track's -4.25 dB takes 3.9
        // off 0.8 x 50).
        int level = PlayerConfigBackFile.getInstance().getPlayerConfig().getAudioLevel();
        AudioChannelKeysTest.key(host, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(PreferencesManager.getInstance().isRGImplemented());
        assertTrue(host.screen(), host.screen().contains("| -3.9  " + level));
        AudioChannelKeysTest.key(host, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertTrue(PreferencesManager.getInstance().isAudioMute());
        AudioChannelKeysTest.key(host, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertFalse(PreferencesManager.getInstance().isAudioMute());
        assertEquals(level, PlayerConfigBackFile.getInstance().getPlayerConfig().getAudioLevel());
    }
}
