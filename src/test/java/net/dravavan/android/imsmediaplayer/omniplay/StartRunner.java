package net.dravavan.android.imsmediaplayer.omniplay;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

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
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Host host = new Host();
        host.launch();
        String last = "";
        for (int second = 0; second < Integer.getInteger("seconds", 120); second++) {
            host.run(1000);
            if (host.top() instanceof FragmentActivity) {
                for (androidx.fragment.app.Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
                    if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.machineNameEditText) != null) {
                        fillConfig(f.getView(), host.serverUrl.replace("http://", ""), System.getProperty("player", "DEMO1"));
                    }
                }
            }
            String screen = host.screen();
            if (!screen.equals(last)) System.out.println("[" + second + " s] screen: " + screen);
            last = screen;
        }
        System.out.println("sent to the server:");
        for (String request : host.server.requests()) System.out.println("  " + request);
        host.close();
    }

    static void fillConfig(View dialog, String serverUrl, String player) {
        EditText name = dialog.findViewById(R.id.machineNameEditText);
        if (player.equals(name.getText().toString())) return;
        System.out.println("config dialog: player " + player + ", local server " + serverUrl);
        ((CheckBox) dialog.findViewById(R.id.localServerCheckBox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.localServerUrlEditText)).setText(serverUrl);
        name.setText(player);
        dialog.findViewById(R.id.okTextView).performClick();
    }
}
