package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.exoplayer2.SimpleExoPlayer;

import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.network.api.TidalAPI;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.exoplayer2.ExoAudioFileDataSource;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.client.Response;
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
    public void tearDown() throws Exception {
        // The activities end with the process, and with them the players' observer threads.
        for (Activity a; (a = host.top()) != null; host.idle(0)) a.finish();
        host.close();
        tidal.stop();
        SimpleExoPlayer.bytesPerSecond = 0;
    }

    private void start(String password, String... blocks) throws Exception {
        if (password != null) host.server.answer("db_getplayerconfigsbymachine", config("A", password));
        host.server.answer("db_tidalplayblocksbychannelidget", "{\"DB_TidalPlayblocksByChannelIDGetResult\":[" + String.join(",", blocks) + "]}");
        host.launch();
        host.within(() -> host.configDialog() != null, 5000);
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
        // Stored tracks play for a second each, not ending as soon as they are read.
        SimpleExoPlayer.bytesPerSecond = 1_200_000;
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
        assertTrue(tidal.requests().toString(), host.within(() -> tidal.requests().contains("GET /images/c0/" + current.getMediaID() + "/640x640.jpg"), 5000));

        // A file is there while it is still written; its row says so once the download is done.
        assertTrue(host.within(() -> rows(MediaInfo.Columns.EXISTS_LOCAL.getName()).equals(List.of("1", "1", "1", "1")), 60000));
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

    private long playing() {
        return PlayerApp.getInstance().getCurrentMediaInfo().getMediaID();
    }

    private View row(int position) {
        return ((ListView) host.top().findViewById(R.id.playListView)).getChildAt(position);
    }

    @Test
    public void theMusicScreensControlsPauseSkipChooseRemoveMuteAndRate() throws Exception {
        tidal.subscribe("shop@music.example", "secret", "NO");
        tidal.playlist("pl-1", tidal.track(5001, "First song", "Artist A", "Album A", 60), tidal.track(5002, "Second song", "Artist B", "Album B", 60));
        tidal.playlist("pl-2", tidal.track(5003, "Third song", "Artist C", "Album C", 60), tidal.track(5004, "Fourth song", "Artist D", "Album D", 60));
        tidal.bytesPerSecond = 20000;
        host.server.answer("db_getplayerconfigsbymachine", config("A", "secret").replace("\"IsDownloadInServiceHours\":true", "\"IsDownloadInServiceHours\":false"));
        start(null, block(81, 10, "pl-1", "Morning"), block(82, 10, "pl-2", "Evening"));
        assertTrue(host.screen(), host.within(() -> host.screen().contains("ExoAudioFragment") && PlayerApp.getInstance().getCurrentMediaInfo().getCurrentTime() > 0, 20000));
        View pause = host.top().findViewById(R.id.pausePlayIconImageView);
        pause.performClick();
        long at = PlayerApp.getInstance().getCurrentMediaInfo().getCurrentTime();
        host.runReal(2500);
        assertTrue(PlayerApp.getInstance().isMediaPaused() && PlayerApp.getInstance().getCurrentMediaInfo().getCurrentTime() - at < 1000);
        pause.performClick();
        host.runReal(2500);
        assertTrue(!PlayerApp.getInstance().isMediaPaused() && PlayerApp.getInstance().getCurrentMediaInfo().getCurrentTime() - at >= 1000);

        long first = playing();
        host.top().findViewById(R.id.nextIconImageView).performClick();
        assertTrue(host.within(() -> playing() != first && showing() != null, 5000));
        String chosen = title(row(1));
        row(1).findViewById(R.id.playImageView).performClick();
        assertTrue(host.screen(), host.within(() -> chosen.equals(showing()), 5000));
        String queued = title(row(2));
        row(2).findViewById(R.id.skipImageView).performClick();
        host.top().findViewById(R.id.nextIconImageView).performClick();
        assertTrue(host.screen(), host.within(() -> queued.equals(showing()), 5000));
        String removed = title(row(0));
        row(0).findViewById(R.id.removeImageView).performClick();
        assertTrue(host.within(() -> host.server.requests("db_trackfeedbacksave").size() == 1, 5000));
        assertTrue(host.server.requests("db_trackfeedbacksave").get(0).contains("\"Rating\":1,"));
        assertTrue(PlayerApp.getInstance().getMediaQueue().stream().noneMatch(m -> m.getMediaTitle().equals(removed)));

        host.top().findViewById(R.id.muteUnmuteIconImageView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.volume_button).performClick();
        assertTrue(PreferencesManager.getInstance().isAudioMute());
        host.top().findViewById(R.id.broadcastIconImageView).performClick();
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RatingBar) form.findViewById(R.id.track_star)).setRating(5);
        form.findViewById(R.id.done).performClick();
        long rated = playing();
        assertTrue(host.within(() -> rows(MediaInfo.Columns.MEDIA_POPULARITY.getName()).get(rows(MediaInfo.Columns.MEDIA_ID.getName()).indexOf(String.valueOf(rated))).equals("100"), 5000));
        assertTrue(host.server.requests("db_trackfeedbacksave").get(1).contains("\"TrackId\":" + rated + ",\"Rating\":5,"));
    }

    @Test
    public void theCatalogueCallsReachTheServiceAndAnswer() throws Exception {
        AtomicInteger answers = new AtomicInteger();
        Callback<Response> callback = Host.counting(answers);
        TidalAPI api = PlayerApp.getInstance().getTidalAPI();
        api.getAlbum("s", "77", "t", "NO", callback);
        api.getPlaylist("pl-9", "t", "NO", callback);
        api.getPlaylists(5, "t", "NO", "s", 0, 10, callback);
        api.getTrackDownloadUrl("s", 5001, "t", "s", "HIGH", callback);
        api.getTracksBySearch("s", "song", "t", "NO", 0, 10, callback);
        assertTrue(host.within(() -> answers.get() == 5, 5000));
        // The calls run side by side, so they arrive in any order.
        assertEquals(new HashSet<>(List.of("GET /v1/albums/77?countryCode=NO", "GET /v1/playlists/pl-9?countryCode=NO", "GET /v1/users/5/playlists?countryCode=NO&offset=0&limit=10",
                "GET /v1/tracks/5001/offlineurl?sessionId=s&soundQuality=HIGH", "GET /v1/search/tracks?query=song&countryCode=NO&offset=0&limit=10")), new HashSet<>(tidal.requests()));
    }

    /** The title of the track playing once the screen shows it, else null. */
    private String showing() {
        MediaInfo m = PlayerApp.getInstance().getCurrentMediaInfo();
        return host.screen().contains("| Music | " + m.getPlayBlockTitle() + " | " + m.getMediaTitle() + " |") ? m.getMediaTitle() : null;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.trackTitleTextView)).getText().toString();
    }

    private List<String> reported() {
        List<String> ids = new ArrayList<>();
        for (String r : host.server.requests("db_reporttidalfilestatus")) ids.add(r.replaceAll(".*\"TrackID\":\"(\\d+)\".*", "$1"));
        return ids;
    }
}
