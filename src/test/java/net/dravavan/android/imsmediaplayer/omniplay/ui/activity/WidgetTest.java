/*
 * Tests the widget layer placed over the content. The public static helpers are also used by other
 * tests: they store an auth token, answer the screen-designs request with widget() objects, run
 * ScreenDesignsGetService and read the HTML last loaded into the widget WebView. The checks cover
 * where that WebView sits and which widgets it loads, the Widget JavaScript bridge's data and file
 * lookups, and a touch channel that switches playblocks on screensaver timeout and on touch-menu
 * choices.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.service.ScreenDesignsGetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Starts DEMO1 with a token from the channel popup's sign-in and the given widgets of the channel. */
    public static void startWithWidgets(Host host, String designs) throws Exception {
        // configure has to come first so the player is set up as DEMO1 before the designs are
        // fetched.
        host.configure();
        showWidgets(host, designs);
    }

    public static void showWidgets(Host host, String designs) throws Exception {
        PreferencesManager.getInstance().setAuthToken(7);
        // designs is a comma-separated list of widget() objects, placed inside the result array as
        // they are.
        host.server.answer("media_getscreendesignsbychannel", "{\"Media_GetScreenDesignsByChannelResult\":[" + designs + "]}");
        fetchDesigns(host, false);
    }

    public static void fetchDesigns(Host host, boolean forceReload) throws Exception {
        host.startService(new Intent(RuntimeEnvironment.getApplication(), ScreenDesignsGetService.class)
                .putExtra(ScreenDesignsGetService.IS_FORCE_RELOAD, forceReload));
        // Two seconds let the service fetch the designs and load the page before the caller checks
        // anything.
        host.run(2000);
    }

    public static String widget(String id, String type, int playblock, String json) {
        // The widget's JSON goes in as a string value, so its quotes are escaped. For example
        // {"a":1} becomes "{\"a\":1}".
        return "{\"ID\":\"" + id + "\",\"WidgetTypeID\":\"" + type + "\",\"PlayblockID\":" + playblock + ",\"JsonString\":\"" + json.replace("\"", "\\\"") + "\"}";
    }

    public static String html(Host host) {
        WebView web = PlayerApp.getInstance().getPreviousWidgetWebView();
        // Returns an empty string when no widget WebView exists, so callers can call contains on
        // the result directly.
        return web == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void thePlayingPlayblocksWidgetsShowInOneWebViewOverTheContent() throws Exception {
        startWithWidgets(host, widget("w1", "clock", 71, "{\"a\":1}") + "," + widget("w2", "rss", 99, "{}"));
        WebView web = PlayerApp.getInstance().getPreviousWidgetWebView();
        // The single WebView is added to the activity's rootView, has a transparent background
        // (color 0) and exposes the Widget singleton to JavaScript.
        assertEquals(host.top().findViewById(R.id.rootView), web.getParent());
        assertEquals(0, shadowOf(web).getBackgroundColor());
        assertSame(Widget.getInstance(), shadowOf(web).getJavascriptInterface("javascript_android_interface"));
        String page = html(host);
        // Only w1, of the playing playblock 71, is loaded with its container id and its data. w2
        // of playblock 99 doesn't appear.
        assertTrue(page, page.contains("js.src = '" + host.serverUrl + "/omni/tpls/widget/wt_clock/widget.js?containerID=w1"));
        assertTrue(page, page.contains("sourceItem = encodeURI(JSON.stringify({\"a\":1}))"));
        assertTrue(page, page.contains("\"playerName\":\"DEMO1\""));
        assertFalse(page, page.contains("wt_rss"));

    }

    @Test
    public void theBridgeKeepsTheWidgetsDataAndFindsLocalMediaAndVideos() throws Exception {
        startWithWidgets(host, widget("w1", "clock", 71, "{}"));
        Widget bridge = Widget.getInstance();
        // After a forced reload the page carries only the JSON {"n":2}. The script tag after it is
        // dropped, and the later "undefined" call doesn't overwrite the stored data.
        bridge.getWidgetData("{\"n\":2}<script>alert(1)</script>");
        bridge.getWidgetData("undefined");
        fetchDesigns(host, true);
        assertTrue(html(host), html(host).contains("LocalWidgetData= JSON.stringify({\"n\":2}) ;"));

        // A name that exists in local media storage gives its file path, while an unknown name
        // gives null.
        String path = bridge.getLocalMediaFileURL("welcome.png");
        assertTrue(path, path.endsWith("welcome.png") && new java.io.File(path).isFile());
        assertNull(bridge.getLocalMediaFileURL("other.png"));
        assertTrue(bridge.isVideoExistInPlayerMP());
    }

    @Test
    public void aTouchChannelGoesBackToItsShowreelAfterTheScreensaverTimeout() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("stubs/data/db_getplayerconfigsbymachine.demo1.json")));
        // Turns the demo channel into a touch channel with a 20-second screensaver timeout. Both
        // replaces depend on the files' exact text, including the newline.
        host.server.answer("db_getplayerconfigsbymachine", config.replace("\"ScreensaverTimeout\":0,\"IsTouch\":false", "\"ScreensaverTimeout\":20,\"IsTouch\":true"));
        String plan = new String(Files.readAllBytes(Paths.get("stubs/data/db_mediaplanbychannelidmachineget.json")));
        // Gives the first item availability 7 and moves the block at sequence 3 to playblock 72
        // with availability 8. This makes 71 the touch-menu block and 72 the one played after the
        // timeout.
        host.server.answer("db_mediaplanbychannelidmachineget", plan.replace("\"SeqNo\": 1,", "\"SeqNo\": 1, \"Availability\": 7,")
                .replace("\"PlayBlockId\": 71,\n   \"PlayBlockSequence\": 3", "\"PlayBlockId\": 72, \"Availability\": 8, \"PlayBlockSequence\": 3"));
        startWithWidgets(host, widget("w1", "touchmenu", 71, "{}"));
        assertEquals(71, playblock());
        host.run(10000);
        // Still on 71 after 10 s. The switch to 72 comes within the next 15 s, once the 20-second
        // timeout has passed, and removes the widget WebView.
        assertEquals(71, playblock());
        assertTrue(host.within(() -> playblock() == 72, 15000));
        assertNull(PlayerApp.getInstance().getPreviousWidgetWebView());

        // A user interaction brings the touch-menu block 71 back. Choosing 72 through the bridge
        // then plays it and sets the touch-menu selection flag.
        host.top().onUserInteraction();
        host.run(2000);
        assertEquals(71, playblock());
        Widget.getInstance().onTouchPlayerMenu(72);
        assertTrue(host.within(() -> playblock() == 72, 2000));
        assertTrue(PlayerApp.getInstance().isSelectedPBFromTouchMenuUIPlaying());
    }

    private static long playblock() {
        return PlayerApp.getInstance().getCurrentMediaInfo().getPlayBlockId();
    }
}
