/*
 * Plays a plan of two mp3 tunes in playblock 73 in the music screen. The test checks the track
 * text shown, pause and resume measured in real time, the next button, muting through the volume
 * popup and a star rating saved with db_trackfeedbacksave. A duration of 20000 ms is registered
 * for each file with ShadowMediaMetadataRetriever, so the player sees 20-second tracks. tearDown
 * finishes the activities before closing the host.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioFragmentTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // The activities end with the process, and with them the players' observer threads.
        for (Activity a; (a = host.top()) != null; host.idle(0)) a.finish();
        host.close();
    }

    /**
     * One plan item that can play on every day over the whole day (0 to 86399 s), with
     * NoMediaFiles 2 and the given file name, title and artist.
     */
    private static String tune(long id, String file, String title, String artist) {
        return "{\"MediaID\":" + id + ",\"MediaTitle\":\"" + title + "\",\"MediaTypeID\":1,\"MediaBlockId\":63,\"Duration\":20,\"FileName\":\"" + file
                + "\",\"FileSize\":100,\"IsExistsOnServer\":true,\"PlayBlockId\":73,\"PlayBlockSequence\":1,\"PlayBlockTitle\":\"Tunes\",\"Active\":true,"
                + "\"Monday\":true,\"Tuesday\":true,\"Wednesday\":true,\"Thursday\":true,\"Friday\":true,\"Saturday\":true,\"Sunday\":true,"
                + "\"MFFromTime\":0,\"MFToTime\":86399,\"NoMediaFiles\":2,\"TrackArtist\":\"" + artist + "\",\"TrackAlbum\":\"Album\",\"TrackPopularity\":\"60\"}";
    }

    @Test
    public void audioItemsPlayInTheMusicScreenByTheClockWithItsControls() throws Exception {
        for (String name : new String[]{"tune-a.mp3", "tune-b.mp3"}) {
            // Metadata is keyed by absolute path, so it must be the path in the media storage
            // directory where the player reads the files.
            ShadowMediaMetadataRetriever.addMetadata(new File(FileUtils.getMediaStorageDirectory(), name).getAbsolutePath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        }
        host.server.answer("db_mediaplanbychannelidmachineget", "{\"DB_MediaPlanByChannelIdMachineGetResult\":["
                + tune(201, "tune-a.mp3", "Tune A", "Player A") + "," + tune(202, "tune-b.mp3", "Tune B", "Player B") + "]}");
        host.launch();
        host.within(() -> host.configDialog() != null, 5000);
        host.fillConfig("DEMO1");
        assertTrue(host.screen(), host.within(() -> host.screen().contains("AudioFragment") && !position().isEmpty(), 20000));
        MediaInfo first = PlayerApp.getInstance().getCurrentMediaInfo();
        // Either tune may play first, so other is the remaining one. other.charAt(5) is its
        // letter: "Tune B".charAt(5) is 'B', which gives "Player B".
        String tune = first.getMediaTitle(), other = tune.equals("Tune A") ? "Tune B" : "Tune A";
        assertTrue(host.screen(), host.screen().contains("| Lobby | Tunes | " + tune + " | " + first.getTrackArtist() + " | Album |")
                && host.screen().contains("| " + other + " | Player " + other.charAt(5) + " | Album | Tunes |") && host.screen().contains("1 Main Street"));

        host.top().findViewById(R.id.pausePlayIconImageView).performClick();
        // runReal lets real time pass, because the position shown only moves in real time. It
        // stays the same for 2.5 s while paused and changes after resuming.
        host.runReal(1500);
        String at = position();
        host.runReal(2500);
        assertEquals(at, position());
        host.top().findViewById(R.id.pausePlayIconImageView).performClick();
        host.runReal(2500);
        assertNotEquals(at, position());
        // The other tune follows within one 20-second track. The next button then returns to the
        // first, so the two tunes alternate.
        assertTrue(host.screen(), host.showsWithin("| Tunes | " + other + " | ", 20000));
        host.top().findViewById(R.id.nextIconImageView).performClick();
        assertTrue(host.screen(), host.showsWithin("| Tunes | " + tune + " | ", 3000));

        host.top().findViewById(R.id.muteUnmuteIconImageView).performClick();
        // The mute icon opens a popup, and its volume_button sets the stored mute flag.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.volume_button).performClick();
        assertTrue(PreferencesManager.getInstance().isAudioMute());
        host.top().findViewById(R.id.broadcastIconImageView).performClick();
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RatingBar) form.findViewById(R.id.track_star)).setRating(4);
        form.findViewById(R.id.done).performClick();
        assertTrue(host.within(() -> host.server.requests("db_trackfeedbacksave").size() == 1, 5000));
        // The rating is saved for the first tune, which is the one playing again after the next
        // button.
        assertTrue(host.server.requests("db_trackfeedbacksave").get(0).contains("\"TrackId\":" + first.getMediaID() + ",\"Rating\":4,"));
    }

    private String position() {
        TextView time = host.top().findViewById(R.id.currentTime);
        return time == null ? "" : time.getText().toString();
    }
}
