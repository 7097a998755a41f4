package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.exoplayer2.ExoAudioFileDataSource;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;

import android.database.Cursor;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import standin.TidalStandIn;

@RunWith(RobolectricTestRunner.class)
public class ExoAudioFragmentTest {

    private Host host;
    private final TidalStandIn tidal = new TidalStandIn();

    static String config(String type, String password) {
        return "{\"DB_GetPlayerConfigsByMachineResult\":[{\"TypeOfPlayer\":\"1\",\"ChannelTargetHeight\":1080,\"ChannelTargetWidth\":1920,"
                + "\"PlayerFamily\":1,\"IsRemoteControl\":true,\"IsExplicitContent\":true,\"IsDownloadInServiceHours\":true,\"IsAllowStreaming\":true,"
                + "\"LicenceUserName\":\"shop@music.example\",\"LicencePassword\":\"" + password + "\",\"ChannelId\":12,\"ChannelName\":\"Music\","
                + "\"MachineID\":21,\"MachineApplicationId\":31,\"UID\":\"DEMO1\",\"Audiolevel\":50,\"ContentType\":\"" + type + "\",\"IsCache\":true}]}";
    }

    static String block(long id, int type, String file, String title) {
        return "{\"MediaID\":" + id + ",\"MediaTitle\":\"" + title + "\",\"MediaTypeID\":" + type + ",\"MediaBlockId\":62,\"FileName\":\"" + file
                + "\",\"IsExistsOnServer\":true,\"PlayBlockId\":" + id + ",\"PlayBlockSequence\":" + id + ",\"PlayBlockTitle\":\"" + title + "\",\"Active\":true,"
                + "\"Monday\":true,\"Tuesday\":true,\"Wednesday\":true,\"Thursday\":true,\"Friday\":true,\"Saturday\":true,\"Sunday\":true,"
                + "\"MFFromTime\":0,\"MFToTime\":86399,\"NoMediaFiles\":1}";
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        String base = tidal.start();
        Host.route("api.tidal.com", base);
        Host.route("resources.tidal.com", base);
        host.server.answer("location_getweather", "{\"Location_GetWeatherResult\":{\"WeatherData\":{\"Current\":{\"Temperature\":{\"tempValue\":14},"
                + "\"Symbol\":{\"File\":\"Cloudy\"}}}}}");
    }

    @After
    public void tearDown() {
        host.close();
        tidal.stop();
    }

    private void start(String password, String... blocks) throws Exception {
        host.server.answer("db_getplayerconfigsbymachine", config("A", password));
        host.server.answer("db_tidalplayblocksbychannelidget", "{\"DB_TidalPlayblocksByChannelIDGetResult\":[" + String.join(",", blocks) + "]}");
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
    }

    private static File file(long id) {
        return new File(FileUtils.getMediaStorageDirectory(), "wimp_" + id + ".m4a");
    }

    private static List<String> rows(String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    @Test
    public void aTidalChannelPlaysItsPlaylistsFromTheDownloadedFilesWithTheirRatingsAndReportsEachTrack() throws Exception {
        tidal.subscribe("shop@music.example", "secret", "NO");
        tidal.playlist("pl-1", tidal.track(5001, "First song", "Artist A", "Album A", 5), tidal.track(5002, "Second song", "Artist B", "Album B", 6));
        tidal.playlist("pl-2", tidal.track(5003, "Third song", "Artist C", "Album C", 7), tidal.track(5004, "Fourth song", "Artist D", "Album D", 8));
        host.server.answer("db_tracksfeedbackget", "{\"DB_TracksFeedbackGetResult\":[{\"TrackId\":5002,\"Rating\":4}]}");
        PreferencesManager.getInstance().setAuthToken(77);
        start("secret", block(81, 10, "pl-1", "Morning"), block(82, 10, "pl-2", "Evening"));

        assertTrue(host.screen(), host.within(() -> host.screen().contains("ExoAudioFragment"), 20000));
        MediaInfo current = PlayerApp.getInstance().getCurrentMediaInfo();
        String screen = host.screen();
        assertTrue(screen, screen.contains("| Music | " + current.getPlayBlockTitle() + " | " + current.getMediaTitle() + " | " + current.getTrackArtist()
                + " | " + current.getTrackAlbum() + " |") && screen.matches(".*( \\| (First|Second|Third|Fourth) song .*){4}")
                && screen.contains("| 14°C | Cloudy |") && screen.contains("1 Main Street")
                && screen.contains("| shop@music.example | Logged in: "));
        assertEquals("shop@music.example", TidalSessionBackFile.getInstance().getTidalSession().getUsername());
        assertEquals(List.of("5001", "5002", "5003", "5004"), rows(MediaInfo.Columns.MEDIA_ID.getName()));
        assertEquals(List.of("0", "80", "0", "0"), rows(MediaInfo.Columns.MEDIA_POPULARITY.getName()));
        assertTrue(tidal.requests().toString(), tidal.requests().contains("GET /images/c0/" + current.getMediaID() + "/640x640.jpg"));

        assertTrue(host.within(() -> file(5001).exists() && file(5002).exists() && file(5003).exists() && file(5004).exists(), 60000));
        for (long id : new long[]{5001, 5004}) {
            byte[] audio = TidalStandIn.audio(id), stored = Files.readAllBytes(file(id).toPath());
            assertArrayEquals(Arrays.copyOf(audio, 512), FileUtils.decrypt(Arrays.copyOf(stored, 528)));
            assertArrayEquals(Arrays.copyOfRange(audio, 512, audio.length), Arrays.copyOfRange(stored, 528, stored.length));
        }
        assertTrue(host.within(() -> String.valueOf(ExoAudioFileDataSource.getUriString()).endsWith("_decrypted.m4a")
                && new HashSet<>(reported()).size() >= 3, 30000));
    }

    @Test
    public void playlistsArePagedAndRefusedStreamsShowTheirMessageAndAreSkipped() throws Exception {
        tidal.subscribe("shop@music.example", "secret", "NO");
        TidalStandIn.Track[] tracks = new TidalStandIn.Track[52];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = tidal.track(6001 + i, "Song " + i, "Artist", "Album", 5);
            tracks[i].streamable = i % 2 == 1;
            if (i % 2 == 1) tracks[i].countries.add("SE");
        }
        tidal.playlist("pl-1", tracks);
        tidal.playlist("pl-empty");
        start("secret", block(81, 10, "pl-1", "Morning"), block(82, 10, "pl-empty", "Nothing yet"));

        assertTrue(host.screen(), host.within(() -> host.screen().contains("ExoAudioFragment"), 20000));
        assertEquals(52, rows(MediaInfo.Columns.MEDIA_ID.getName()).size());
        assertTrue(tidal.requests().toString(), tidal.requests().stream().filter(r -> r.contains("/playlists/pl-1/tracks")).map(r -> r.replaceAll(".*offset=(\\d+).*", "$1"))
                .collect(Collectors.toList()).equals(List.of("0", "50")));
        for (int i = 0; i < 2; i++) {
            MediaInfo current = PlayerApp.getInstance().getCurrentMediaInfo();
            String message = current.getMediaID() % 2 == 1 ? "This track may not be streamed." : "This track is not available at this location.";
            assertTrue(host.screen(), host.showsWithin("| " + current.getMediaTitle() + " | Artist | Album | " + message, 5000));
            host.idle(30000);
            host.run(1000);
            assertTrue(host.screen(), PlayerApp.getInstance().getCurrentMediaInfo().getMediaID() != current.getMediaID());
        }
        tidal.endSessions();
        host.idle(30000);
        assertTrue(host.screen(), host.showsWithin("The music subscription is not valid.", 5000));
    }

    @Test
    public void aLicenceTidalRefusesShowsTheInvalidTidalBannerAtStartThenThePlayerStarts() throws Exception {
        tidal.subscribe("shop@music.example", "secret", "NO");
        TidalStandIn.Track first = tidal.track(5001, "First song", "Artist A", "Album A", 5), second = tidal.track(5002, "Second song", "Artist B", "Album B", 6);
        first.streamable = second.streamable = false;
        tidal.playlist("pl-1", first, second);
        start("secret", block(81, 10, "pl-1", "Morning"));
        assertTrue(host.screen(), host.within(() -> host.screen().contains("ExoAudioFragment"), 20000));

        tidal.subscribe("shop@music.example", "changed", "NO");
        PlayerApp.getInstance().restartPlayer(false);
        assertTrue(host.screen(), host.showsWithin("| The music service is not set up correctly | Please contact your Dravavan administrator.", 10000));
        assertTrue(host.screen(), host.top() instanceof SplashActivity);
        host.idle(30000);
        assertTrue(host.screen(), host.within(() -> host.top() instanceof PlayerActivity, 10000));
    }

    private List<String> reported() {
        List<String> ids = new ArrayList<>();
        for (String r : host.server.requests("db_reporttidalfilestatus")) ids.add(r.replaceAll(".*\"TrackID\":\"(\\d+)\".*", "$1"));
        return ids;
    }
}
