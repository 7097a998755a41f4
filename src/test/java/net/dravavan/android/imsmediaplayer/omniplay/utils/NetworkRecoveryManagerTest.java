/*
 * Runs the player with DEMO1 network recovery switched on and takes it through a network loss and
 * return by toggling StandInHub online. Along the way it checks the on-screen status text and
 * colour, the stored NWStatus, the uploaded player logs and a reboot after a long outage. setUp
 * rewrites the stub config in the server answer before host.launch(), so the player reads the flag
 * already switched on. Time moves forward through Host: minutes() goes in whole 60 s steps, and
 * statusWithin() goes in 1 s steps until the wanted text shows.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkStatus;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.util.NetworkStatusText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkRecoveryManagerTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        StandInHub.reset();
        host = new Host();
        String config = new String(Files.readAllBytes(Paths.get("stubs/data/db_getplayerconfigsbymachine.demo1.json")));
        // The replace needs the exact text "IsNetworkRecovery":false with no spaces. If the JSON
        // differs, the config goes out unchanged and recovery stays off.
        host.server.answer("db_getplayerconfigsbymachine", config.replace("\"IsNetworkRecovery\":false", "\"IsNetworkRecovery\":true"));
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        host.run(8000);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The network status text at the bottom right, as "text #colour", or "" when none shows. */
    private String status() {
        ViewGroup root = host.top().findViewById(R.id.rootView);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof NetworkStatusText) {
                NetworkStatusText text = (NetworkStatusText) root.getChildAt(i);
                int[] rules = ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRules();
                // getRules() is indexed by verb, and a non-zero entry means that rule is set, so
                // the assertion fails unless the text is anchored bottom right.
                assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
                // Both this line and colour() format the colour with Integer.toHexString, so the
                // two sides compare in the same form even though leading zeros are dropped.
                return text.getText() + " #" + Integer.toHexString(text.getCurrentTextColor());
            }
        }
        return "";
    }

    private static String colour(int id) {
        return " #" + Integer.toHexString(RuntimeEnvironment.getApplication().getResources().getColor(id));
    }

    /** Minutes pass; CommandsService checks the network once a minute. */
    private void minutes(int count) throws Exception {
        for (int m = 0; m < count; m++) {
            // Each pass is 59 s of idle plus 1 s of run, 60 s in all, so minutes(15) covers 900 s.
            host.idle(59000);
            host.run(1000);
        }
    }

    /** Seconds pass until the status text reads so, at most the given number. */
    private String statusWithin(String expected, int seconds) throws Exception {
        for (int t = 0; t < seconds && !status().equals(expected); t++) {
            Thread.sleep(10);
            host.idle(1000);
        }
        // The text on screen is returned even when the limit is reached, so a failed assertEquals
        // shows what was actually displayed. A limit of 61 steps covers one full once-a-minute
        // check plus one second.
        return status();
    }

    @Test
    public void lossesAndRecoveriesAreLoggedShownAndUploaded() throws Exception {
        assertEquals("Network connected" + colour(R.color.green), status());
        // The text still shows 8 s after configuring; 16 s later, 24 s in all, it has gone.
        host.run(16000);
        assertEquals("", status());

        StandInHub.setOnline(false);
        minutes(1);
        // One offline minute only changes the stored status; the red text is checked after the
        // second minute.
        assertEquals(NetworkStatus.LOST_NETWORK_DETECTED, PreferencesManager.getInstance().getNWStatus());
        minutes(1);
        assertEquals("No network" + colour(R.color.red), status());

        StandInHub.setOnline(true);
        String again = "Network connected again" + colour(R.color.green);
        assertEquals(again, statusWithin(again, 61));
        assertTrue(host.server.requests("saveplayerlogs").isEmpty());

        // Fewer than a hundred logs go out only once the server asks for them.
        assertTrue(StandInHub.push("DEMO1", "onCommand", "sendlog_yes"));
        minutes(1);
        List<String> uploads = host.server.requests("saveplayerlogs");
        assertEquals(1, uploads.size());
        // The doubled escapes match NwStatus\": inside the body, which means the log entries are
        // sent as an escaped JSON string; the numbers are collected in upload order.
        Matcher m = Pattern.compile("NwStatus\\\\\":(\\d+)").matcher(uploads.get(0));
        List<String> statuses = new ArrayList<>();
        while (m.find()) statuses.add(m.group(1));
        assertEquals(Arrays.asList("1", "3", "4", "2"), statuses);
        assertTrue(uploads.get(0).contains("\"machineID\":21"));
    }

    @Test
    public void aNetworkAwayFifteenMinutesRebootsAfterACountdown() throws Exception {
        StandInHub.setOnline(false);
        minutes(15);
        assertEquals("No network" + colour(R.color.red), status());
        minutes(1);
        assertEquals("The network did not come back. The player will reboot in 10 s" + colour(R.color.blue), status());
        // The list is cleared so that index 0 is the first activity started after the countdown.
        host.started.clear();
        // This runs 11 s of real time, one second more than the 10 s countdown the text announced.
        host.runReal(11000);
        StandInHub.setOnline(true);
        host.idle(19000);
        host.run(8000);
        assertEquals(SplashActivity.class, host.started.get(0));
        assertEquals(NetworkStatus.SUCCESSFUL_REBOOT_RECOVERY, PreferencesManager.getInstance().getNWStatus());
        assertEquals("Network connected again" + colour(R.color.green), status());
    }
}
