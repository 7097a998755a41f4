/*
 * Launches the player through Host with a DEMO1 config and checks the attribute values it sends,
 * read back from the request bodies that host.server captured for each operation. The test assigns
 * host itself, and tearDown closes whatever Host it assigned.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DravavanApiUtilTest {

    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    /** "id=value" of each attribute sent to the operation. */
    private List<String> attributes(String operation) {
        List<String> sent = new ArrayList<>();
        for (String r : host.server.requests(operation)) {
            // The leading greedy .* makes the last attribute pair in a body win, and the pattern
            // accepts attribute or attributes and ID or Id. For example, a body containing
            // "attributeTypeID":1125,"attributeValue":"60" becomes "1125=60", and a body that does
            // not match is kept whole.
            sent.add(r.replaceAll(".*\"attributes?TypeI[dD]\":(\\d+),\"attributes?Value\":\"([^\"]*)\".*", "$1=$2"));
        }
        return sent;
    }

    private void key(int code) throws Exception {
        // Only a key-down is dispatched, and it goes to the topmost activity.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.run(2500);
    }

    @Test
    public void sleepStageVolumeAndMuteAreReported() throws Exception {
        StandInHub.reset();
        host = new Host();
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        host.run(5000);
        // Awake: from the splash and from the player.
        assertEquals(Arrays.asList("10013=0", "10013=0"), attributes("db_machineattributesave"));

        key(KeyEvent.KEYCODE_VOLUME_UP);
        key(KeyEvent.KEYCODE_VOLUME_MUTE);
        List<String> volume = attributes("db_machineapplicationattributesave");
        // Sorting drops the order in which the four requests arrived, so only the set of values is
        // checked.
        Collections.sort(volume);
        // Up a step from the configured 50 % (8 of 15) gives 9 of 15, 60 %; muted gives 0.
        assertEquals(Arrays.asList("1125=0", "1125=60", "1130=0", "1130=1"), volume);

        PlayerApp.getInstance().restartPlayer(false, true);
        host.run(1000);
        ((CheckBox) host.configDialog().findViewById(R.id.chkBoxIsBeta)).performClick();
        host.run(500);
        // The list is cumulative: the restart added no further 10013 entry, and the click added
        // exactly one entry.
        assertEquals(Arrays.asList("10013=0", "10013=0", "10056=1"), attributes("db_machineattributesave"));
    }
}
