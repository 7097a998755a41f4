/*
 * Checks how the player starts: by hand on first use, with a refused name, and with a stored
 * config when the server or network is missing. It also covers starts from the boot and
 * package-upgrade broadcasts, and the path back after a restart, a crash, a long stay in the
 * background and a reset. Each test gets a new Host, closed afterwards, and advances the main
 * looper through it. The screen text is passed as the assertion message, so a failure shows what
 * was on screen.
 */
package net.dravavan.android.imsmediaplayer.omniplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.BootReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.OnUpgradeReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.DefaultExceptionHandler;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ScreenMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void firstStartAsksForTheConfigAndReachesThePlayer() throws Exception {
        host.launch();
        host.run(1000);
        // One second after launch, a first start shows the config dialog.
        assertNotNull(host.screen(), host.configDialog());

        host.fillConfig("DEMO1");
        host.run(5000);

        assertTrue(host.screen(), host.top() instanceof PlayerActivity);
        // The channel name comes from the sample config answer for DEMO1.
        assertEquals("Lobby", PlayerConfigBackFile.getInstance().getPlayerConfig().getChannelName());
        assertEquals("DEMO1", PreferencesManager.getInstance().getMachineName());
        // The first config request carries the typed name in its JSON body.
        assertTrue(host.server.requests("db_getplayerconfigsbymachine").get(0).contains("\"machineName\":\"DEMO1\""));
    }

    @Test
    public void anEmptyOrUnknownPlayerNameIsRefused() throws Exception {
        host.launch();
        host.run(1000);
        host.fillConfig("");
        host.run(1000);
        // An empty name is refused on the device, so no config request is sent.
        assertTrue(host.screen(), host.screen().contains("Please enter the player name."));
        assertTrue(host.server.requests("db_getplayerconfigsbymachine").isEmpty());

        host.fillConfig("NOBODY");
        host.run(3000);
        // An unknown name gets an answer without a config: nothing is stored and the splash stays
        // in front.
        assertTrue(host.screen(), host.screen().contains("No configuration was found for this player."));
        assertNull(PlayerConfigBackFile.getInstance().getPlayerConfig());
        assertTrue(host.screen(), host.top() instanceof SplashActivity);

        // Launching again without a config retries and shows a countdown within eight seconds.
        host.launch();
        host.run(8000);
        assertTrue(host.screen(), host.screen().contains("Trying again in"));
    }

    @Test
    public void aConfiguredPlayerStartsStraightAwayAndTellsOfAMissingNetworkOrServer() throws Exception {
        // configure stores a player config first, so launch goes past the dialog.
        host.configure();
        host.launch();
        host.run(3000);
        assertNull(host.configDialog());
        assertTrue(host.screen(), host.top() instanceof PlayerActivity);

        // From now on, the server says its database is offline.
        host.server.answer("user_isdatabaseonline", "{\"User_IsDatabaseOnlineResult\":false}");
        SplashActivity splash = host.launch();
        // within polls until the splash shows a fragment in rootLayout or two seconds pass.
        assertTrue(host.within(() -> splash.getFragmentManager().findFragmentById(R.id.rootLayout) != null, 2000));
        // The banner shows until the start goes on at once for a video channel.
        assertEquals("No connection to the server", splash.getFragmentManager().findFragmentById(R.id.rootLayout)
                .getArguments().getString(ScreenMessageFragment.EXTRA_KEY_HEAD_TEXT));
        host.run(3000);
        assertTrue(host.screen(), host.top() instanceof PlayerActivity);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the next launch must show the message within 35 seconds. The
        // saved NetworkInfo is put back afterwards, so the later steps have a network again.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch();
        assertTrue(host.screen(), host.showsWithin("No network connection", 35000));
        shadowOf(cm).setActiveNetworkInfo(network);
        host.runReal(4000);
        // With the network back, the start goes on to the player.
        assertTrue(host.screen(), host.top() instanceof PlayerActivity);
    }

    @Test
    public void bootAndUpgradeStartThePlayer() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedActivity takes the intent off the queue, so the next assertion sees only
        // the upgrade receiver's start.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A non-zero count lets the assertion below show that the upgrade resets it to 0.
        PreferencesManager.getInstance().setAppUpdateFailedAttemptCount(3);
        new OnUpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, PreferencesManager.getInstance().getAppUpdateFailedAttemptCount());
    }

    @Test
    public void restartCrashBackgroundAndResetGoBackThroughTheSplash() throws Exception {
        host.configure();
        // Clearing started makes index 0 the first activity started by the step under test.
        host.started.clear();
        PlayerApp.getInstance().restartPlayer(false);
        host.run(5000);
        assertEquals(SplashActivity.class, host.started.get(0));
        assertTrue(host.screen(), host.top() instanceof PlayerActivity);

        host.started.clear();
        // The handler is called directly on the test thread with a made-up exception, and the
        // player still comes back through the splash.
        new DefaultExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("test"));
        host.run(5000);
        assertEquals(SplashActivity.class, host.started.get(0));
        assertTrue(host.screen(), host.top() instanceof PlayerActivity);

        host.started.clear();
        // 30 s in the background followed by 40 s in front starts nothing, while 61 s in the
        // background does start the splash.
        host.background();
        host.idle(30000);
        host.foreground();
        host.idle(40000);
        assertTrue(host.started.isEmpty());
        host.background();
        host.idle(61000);
        assertEquals(SplashActivity.class, host.started.get(0));
        host.run(5000);

        // With the second argument true, the restart ends at the config dialog again.
        PlayerApp.getInstance().restartPlayer(false, true);
        host.run(1000);
        assertNotNull(host.screen(), host.configDialog());
    }
}
