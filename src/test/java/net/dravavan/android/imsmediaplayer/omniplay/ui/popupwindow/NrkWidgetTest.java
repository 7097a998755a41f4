package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.WidgetTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NrkStandIn;

@RunWith(RobolectricTestRunner.class)
public class NrkWidgetTest {

    private Host host;
    private NrkStandIn nrk;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        nrk = new NrkStandIn().start();
        for (int i = 1; i <= 5; i++) nrk.channels.put("region" + i, i != 3);
        Host.route("psapi.nrk.no", nrk.url());
    }

    @After
    public void tearDown() {
        nrk.stop();
        host.close();
    }

    private static CiCPlayerSettings cic() {
        return PlayerApp.getInstance().getRunningCiCPlayerSettings().get(0);
    }

    private static CiCWidgetSettings kept() {
        return CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings().get(0);
    }

    /** A tap on the NRK widget; the config popup shows once the channels are loaded. */
    private View tapForConfig() throws Exception {
        cic().getCiCPlayerPopUpWindow().getView().performClick();
        host.run(1000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void anNrkWidgetPlaysTheRegionalChannelChosenInItsConfigPopup() throws Exception {
        WidgetTest.startWithWidgets(host, "{\"ID\":\"n1\",\"WidgetTypeID\":\"nrktv\",\"PlayblockID\":71,\"X\":0,\"Y\":0,\"JsonString\":"
                + "\"{\\\"item\\\":{\\\"settings\\\":{\\\"nrkChannelID\\\":\\\"region1\\\"}},\\\"options\\\":{\\\"width\\\":480,\\\"height\\\":270}}\"}");
        assertTrue(host.within(() -> nrk.requests.contains("/stream/region1.m3u8"), 20000));
        assertEquals("CiCDBStreamVideo", cic().getCiCBaseMedia().getClass().getSimpleName());

        tapForConfig().findViewById(R.id.nrk2).performClick();
        assertTrue(nrk.requests.toString(), host.within(() -> nrk.requests.contains("/stream/region2.m3u8"), 5000));
        assertEquals("region2", kept().getNrkChannelID());
        assertTrue(kept().isNRKChannelChangedByUser());

        View config = tapForConfig();
        config.findViewById(R.id.fullscreenControl).performClick();
        assertTrue(kept().isCiCInFullScreen());
        tapForConfig().findViewById(R.id.audioControl).performClick();
        assertFalse(kept().isAudio());
        assertTrue(cic().isCiCInFullScreen());

        tapForConfig().findViewById(R.id.nrk3).performClick();
        host.run(2000);
        TextView message = cic().getCiCPlayerPopUpWindow().getView().findViewById(R.id.messageTextView);
        assertEquals("region3 is off the air.", message.getText().toString());

        WidgetTest.fetchDesigns(host, true);
        host.run(3000);
        assertEquals("region3", kept().getNrkChannelID());
        assertTrue(kept().isCiCInFullScreen());
    }
}
