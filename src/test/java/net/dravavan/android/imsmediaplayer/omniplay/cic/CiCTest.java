/*
 * Shows a channelmedia widget that plays channel 12 in a popup window over the main player. It
 * checks what the widget plays, where its window sits and how it meets the main player's timing.
 * item builds the plan entries the test server returns, and WIDGET is the widget JSON with a %s
 * slot for extra settings. cic, media and window read the first running CiC's state. Each test
 * configures the main player, sets the plan answer the widget's channel will get, shows the widget
 * through WidgetTest.showWidgets and polls with host.within.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import java.io.File;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.WidgetTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CiCTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A media item of the CiC channel's plan, valid from 1970 to 2100 on every day. */
    static String item(int id, String file, int size, int duration) {
        // Uses play block 81 unless another is given.
        return item(id, file, size, duration, 81);
    }

    static String item(int id, String file, int size, int duration, int playblock) {
        // The item plays every day from second 0 to 86399, with a fixed release and expiration
        // date. NoMediaFiles is 2, which the third test changes to 0.
        return "{\"MediaID\":" + id + ",\"MediaTitle\":\"" + file + "\",\"MediaTypeID\":1,\"Duration\":" + duration + ",\"FileName\":\"" + file
                + "\",\"FileSize\":" + size + ",\"IsExistsOnServer\":true,\"PlayBlockId\":" + playblock + ",\"Active\":true,\"Monday\":true,\"Tuesday\":true,"
                + "\"Wednesday\":true,\"Thursday\":true,\"Friday\":true,\"Saturday\":true,\"Sunday\":true,\"MFFromTime\":0,\"MFToTime\":86399,"
                + "\"ReleaseDate\":\"/Date(0)/\",\"ExpirationDate\":\"/Date(4102444800000)/\",\"IsFree\":true,\"NoMediaFiles\":2}";
    }

    /**
     * The %s goes into the inner settings object, which sits inside a JSON string, so extra fields
     * must come with their quotes escaped, as in the override test.
     */
    private static final String WIDGET = "{\"ID\":\"c1\",\"WidgetTypeID\":\"channelmedia\",\"PlayblockID\":71,\"X\":5000,\"Y\":2500,\"JsonString\":"
            + "\"{\\\"item\\\":{\\\"settings\\\":{\\\"channelID\\\":12%s}},\\\"options\\\":{\\\"width\\\":480,\\\"height\\\":270}}\"}";

    private static CiCPlayerSettings cic() {
        // Only the first running CiC is read, so the tests wait until the list is non-empty before
        // calling this.
        return PlayerApp.getInstance().getRunningCiCPlayerSettings().get(0);
    }

    private static String media() {
        return cic().getCiCBaseMedia().getClass().getSimpleName();
    }

    /** The CiC window's place and size as "x,y wxh". */
    private static String window() {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) cic().getCiCPlayerPopUpWindow().getView().getRootView().getLayoutParams();
        return lp.x + "," + lp.y + " " + lp.width + "x" + lp.height;
    }

    @Test
    public void aCiCWidgetPlaysItsChannelInItsWindowAndADoubleTapKeepsItFullScreen() throws Exception {
        host.configure();
        // This answer is set after configure, so the main channel's plan came from the earlier
        // answer and the widget's channel request gets this one.
        host.server.answer("db_mediaplanbychannelidmachineget", "{\"DB_MediaPlanByChannelIdMachineGetResult\":[" + item(101, "pip.png", 77, 10) + "," + item(103, "pip.mp4", 512, 5) + "]}");
        WidgetTest.showWidgets(host, String.format(WIDGET, ""));
        assertTrue(host.within(() -> !PlayerApp.getInstance().getRunningCiCPlayerSettings().isEmpty() && cic().getCiCBaseMedia() != null, 10000));
        // Request 1 is the second plan request, the widget's own, and it asks for channel 12.
        assertTrue(host.server.requests("db_mediaplanbychannelidmachineget").get(1).contains("\"channelId\":12"));
        assertTrue(new File(FileUtils.getMediaStorageDirectory(), "pip.png").isFile());
        // The 10-second image plays first, then the video within 20 seconds.
        assertEquals("CiCImage", media());
        assertEquals("160,117 480x270", window());
        assertTrue(host.within(() -> media().equals("CiCVideo"), 20000));
        assertTrue(new File(FileUtils.getMediaStorageDirectory(), "pip.mp4").isFile());

        View view = cic().getCiCPlayerPopUpWindow().getView();
        // Two clicks in a row count as a double tap: the window switches to full screen, and the
        // setting is stored in the CiC settings file.
        view.performClick();
        view.performClick();
        assertEquals("0,0 320x470", window());
        assertTrue(CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings().get(0).isCiCInFullScreen());
        // Full screen holds across the change from the video back to the image.
        assertTrue(host.within(() -> media().equals("CiCImage"), 20000));
        assertEquals("0,0 320x470", window());
        // A second double tap brings the window back to its own place and size.
        view.performClick();
        view.performClick();
        assertEquals("160,117 480x270", window());
        assertFalse(CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings().get(0).isCiCInFullScreen());
    }

    @Test
    public void aCiCItemOverridingTheMasterTimingHoldsTheMainPlayblockUntilItEnds() throws Exception {
        // The first answer is the main channel's plan: a 10-second image in block 71 and a clip in
        // block 72.
        host.server.answer("db_mediaplanbychannelidmachineget", "{\"DB_MediaPlanByChannelIdMachineGetResult\":["
                + item(101, "welcome.png", 77, 10, 71) + "," + item(103, "clip.mp4", 512, 5, 72) + "]}");
        host.configure();
        // The widget then gets a single 40-second image.
        host.server.answer("db_mediaplanbychannelidmachineget", "{\"DB_MediaPlanByChannelIdMachineGetResult\":[" + item(101, "pip.png", 77, 40) + "]}");
        // The extra field turns on IsOverrideMasterChannelTiming in the widget's settings.
        WidgetTest.showWidgets(host, String.format(WIDGET, ",\\\"IsOverrideMasterChannelTiming\\\":true"));
        assertTrue(host.within(() -> !PlayerApp.getInstance().getRunningCiCPlayerSettings().isEmpty() && cic().getCiCBaseMedia() != null, 10000));
        host.run(30000);
        // After 30 more seconds the main player is still in block 71, though its image lasts 10
        // seconds. It reaches block 72 within the next 20 seconds, after the 40-second CiC item
        // ends.
        assertEquals(71, PlayerApp.getInstance().getCurrentMediaInfo().getPlayBlockId());
        assertTrue(host.within(() -> PlayerApp.getInstance().getCurrentMediaInfo().getPlayBlockId() == 72, 20000));
    }

    @Test
    public void aCiCWidgetWhosePlanQueuesNoFileKeepsItsWindowClosedWhileTheMainPlayerGoesOn() throws Exception {
        host.configure();
        host.server.answer("db_mediaplanbychannelidmachineget", "{\"DB_MediaPlanByChannelIdMachineGetResult\":["
                + item(101, "pip.png", 77, 10).replace("\"NoMediaFiles\":2", "\"NoMediaFiles\":0") + "]}");
        WidgetTest.showWidgets(host, String.format(WIDGET, ""));
        assertTrue(host.within(() -> !PlayerApp.getInstance().getRunningCiCPlayerSettings().isEmpty(), 10000));
        long first = PlayerApp.getInstance().getCurrentMediaInfo().getMediaID();
        // The main player must move on to another item within 30 seconds, even though the widget
        // has nothing to play.
        assertTrue("the main player is stuck", host.within(() -> PlayerApp.getInstance().getCurrentMediaInfo().getMediaID() != first, 30000));
        assertNull(cic().getCiCBaseMedia());
        assertFalse("the CiC window shows", cic().getCiCPlayerPopUpWindow().getView().isAttachedToWindow());
    }
}
