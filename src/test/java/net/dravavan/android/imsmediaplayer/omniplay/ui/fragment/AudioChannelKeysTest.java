package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import static net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoAudioFragmentTest.block;
import static net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoAudioFragmentTest.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.CircularSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.TidalStandIn;

/** The remote's volume and feedback keys on a TIDAL channel playing a track. */
@RunWith(RobolectricTestRunner.class)
public class AudioChannelKeysTest {

    private Host host;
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
        for (Activity a; (a = host.top()) != null; host.idle(0)) a.finish();
        host.close();
        tidal.stop();
    }

    private static View window(int id) {
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) if (w.findViewById(id) != null) return w;
        return null;
    }

    /** A remote's key press, delivered to the topmost focusable window. */
    static void key(Host host, int code) throws Exception {
        View target = null;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) target = w;
        }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) target.dispatchKeyEvent(new KeyEvent(action, code));
        host.idle(100);
    }

    @Test
    public void theVolumeKeysOpenTheVolumePopupWhichSavesTheLevelAndKey264TheFeedbackForm() throws Exception {
        tidal.subscribe("shop@music.example", "secret", "NO");
        tidal.playlist("pl-1", tidal.track(5001, "First song", "Artist A", "Album A", 60), tidal.track(5002, "Second song", "Artist B", "Album B", 60));
        tidal.bytesPerSecond = 20000;
        host.server.answer("location_getweather", "{\"Location_GetWeatherResult\":{\"WeatherData\":{\"Current\":{\"Temperature\":{\"tempValue\":14},"
                + "\"Symbol\":{\"File\":\"Cloudy\"}}}}}");
        host.server.answer("db_getplayerconfigsbymachine", config("A", "secret").replace("\"IsDownloadInServiceHours\":true", "\"IsDownloadInServiceHours\":false"));
        host.server.answer("db_tidalplayblocksbychannelidget", "{\"DB_TidalPlayblocksByChannelIDGetResult\":[" + block(81, 10, "pl-1", "Morning") + "]}");
        host.launch();
        host.within(() -> host.configDialog() != null, 5000);
        host.fillConfig("DEMO1");
        assertTrue(host.screen(), host.within(() -> host.screen().contains("ExoAudioFragment"), 20000));

        key(host, KeyEvent.KEYCODE_VOLUME_UP);
        View w = window(R.id.circular_seekbar);
        assertEquals(57, ((CircularSeekBar) w.findViewById(R.id.circular_seekbar)).getProgress());
        key(host, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(52, ((CircularSeekBar) w.findViewById(R.id.circular_seekbar)).getProgress());
        assertEquals(List.of(), host.server.requests("db_machineapplicationattributesave"));
        host.idle(4100);
        assertNull(window(R.id.circular_seekbar));
        assertEquals(52, PlayerConfigBackFile.getInstance().getPlayerConfig().getAudioLevel());
        assertTrue(host.within(() -> host.server.requests("db_machineapplicationattributesave").size() == 1, 3000));
        assertTrue(host.server.requests("db_machineapplicationattributesave").get(0).contains("\"attributesTypeId\":1125,\"attributesValue\":\"52\""));

        key(host, 264);
        assertNotNull(window(R.id.track_star));
    }

    @Test
    public void theReplayGainKeyTogglesWhileATrackThatMayNotBeStreamedLeavesNoPlayer() throws Exception {
        tidal.subscribe("shop@music.example", "secret", "NO");
        TidalStandIn.Track refused = tidal.track(5001, "First song", "Artist A", "Album A", 60);
        refused.streamable = false;
        tidal.playlist("pl-1", refused);
        host.server.answer("db_getplayerconfigsbymachine", config("A", "secret"));
        host.server.answer("db_tidalplayblocksbychannelidget", "{\"DB_TidalPlayblocksByChannelIDGetResult\":[" + block(81, 10, "pl-1", "Morning") + "]}");
        host.launch();
        host.within(() -> host.configDialog() != null, 5000);
        host.fillConfig("DEMO1");
        // The refused stream leaves the music screen without a player until the track is skipped
        // 30 s later.
        assertTrue(host.screen(), host.showsWithin("This track may not be streamed.", 20000) && host.screen().contains("ExoAudioFragment"));

        boolean on = PreferencesManager.getInstance().isRGImplemented();
        key(host, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(!on, PreferencesManager.getInstance().isRGImplemented());
    }
}
