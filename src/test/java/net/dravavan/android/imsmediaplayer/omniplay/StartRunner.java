/*
 * Runs the player for a set number of simulated seconds, printing each change of the screen text
 * and, at the end, every request sent to the test server. Whenever the config dialog shows with
 * another player name, it fills the dialog, so it also copes with the dialog coming back. The
 * system properties "seconds" (default 120) and "player" (default DEMO1) set the length and the
 * name.
 */
package net.dravavan.android.imsmediaplayer.omniplay;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the player as its user does (README: "Start"), kept out of the default test run: the content-server
 * stand-in with the sample data, the launcher intent, the config dialog filled with the stand-in's address
 * and a player name, then a set time on the main looper, printing what the screen shows and what the player
 * sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        String last = "";
        for (int second = 0; second < Integer.getInteger("seconds", 120); second++) {
            host.run(1000);
            View dialog = host.configDialog();
            String player = System.getProperty("player", "DEMO1");
            // Comparing with the field's text keeps the dialog from being refilled every second
            // once it holds the name.
            if (dialog != null && !player.equals(((EditText) dialog.findViewById(R.id.machineNameEditText)).getText().toString())) {
                System.out.println("config dialog: player " + player + ", local server " + host.serverUrl);
                host.fillConfig(player);
            }
            String screen = host.screen();
            // Only changes are printed, each tagged with the simulated second it was seen in.
            if (!screen.equals(last)) System.out.println("[" + second + " s] screen: " + screen);
            last = screen;
        }
        System.out.println("sent to the server:");
        for (String request : host.server.requests()) System.out.println("  " + request);
        host.close();
    }
}
