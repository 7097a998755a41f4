/*
 * Plays a plan with a DRM item (201, an mpd file), a DB_DRM item (202, type 21 with an ISM
 * manifest) and an image. Both manifests name the portal's /license URL, and every licence request
 * ends in the error screen, after which the player moves on. The checks cover what each licence
 * request carries: the machine DRM info's token and device id in a JSON body for 201, and the
 * media DRM info's token as a Bearer value for 202. They also cover how often not-yet-found
 * machine info is asked for again, and the same items inside a CiC window. The portal must start
 * in setUp, because its URL goes into the manifest.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCBaseMedia;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.WidgetTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.conax.ConaxPortalStandIn;

/** DRM (Conax) and DB_DRM items of the plan, whose Widevine manifest names the portal stand-in's licence server. */
@RunWith(RobolectricTestRunner.class)
public class DrmVideoTest {

    private static final String ERROR = "Error playing the broadcast";
    private Host host;
    private final ConaxPortalStandIn portal = new ConaxPortalStandIn();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The same manifest answers the DRM item's clip.mpd and the encrypted manifest request
        // made for the DB_DRM item's .ism.
        String mpd = "<MPD><Period><AdaptationSet><ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\">"
                + "<cenc:pssh>AAAAAA==</cenc:pssh><dashif:Laurl>" + portal.start() + "/license</dashif:Laurl></ContentProtection>"
                + "</AdaptationSet></Period></MPD>";
        host.server.answer("clip.mpd", mpd);
        host.server.answer("manifest(format=mpd-time-csf,encryption=cenc)", mpd);
    }

    @After
    public void tearDown() {
        portal.stop();
        host.close();
    }

    /**
     * seq sets both PlayBlockSequence and SeqNo, fixing the order 201, 202, 101. The 600-second
     * duration means only a refused licence can end a DRM item quickly.
     */
    private static String item(int id, int type, String file, String ism, int seq) {
        return "{\"MediaID\":" + id + ",\"MediaTitle\":\"m" + id + "\",\"MediaTypeID\":" + type + ",\"MediaBlockId\":61,"
                + "\"Duration\":600,\"FileName\":\"" + file + "\",\"ISMFileName\":\"" + ism + "\",\"FileSize\":77,"
                + "\"IsExistsOnServer\":true,\"PlayBlockId\":71,\"PlayBlockSequence\":" + seq + ",\"PlayBlockTitle\":\"B\","
                + "\"Active\":true,\"Monday\":true,\"Tuesday\":true,\"Wednesday\":true,\"Thursday\":true,\"Friday\":true,"
                + "\"Saturday\":true,\"Sunday\":true,\"MFFromTime\":0,\"MFToTime\":86399,"
                + "\"ReleaseDate\":\"/Date(0)/\",\"ExpirationDate\":\"/Date(4102444800000)/\",\"SeqNo\":" + seq + ",\"IsFree\":true,\"NoMediaFiles\":3}";
    }

    /** Answers the DRM info and a plan of a DRM item (201), a DB_DRM item (202) and the welcome image. */
    private void answer(String machineInfo, String mediaInfo) {
        // machineInfo and mediaInfo are raw JSON members placed inside the result objects. An
        // empty string gives an empty object.
        host.server.answer("db_getdrminfobymachine", "{\"DB_GetDRMInfoByMachineResult\":{" + machineInfo + "}}");
        host.server.answer("db_getdrminfobymedia", "{\"DB_GetDRMInfoByMediaIDResult\":{" + mediaInfo + "}}");
        host.server.answer("db_mediaplanbychannelidmachineget", "{\"DB_MediaPlanByChannelIdMachineGetResult\":["
                + item(201, 1, host.serverUrl + "/clip.mpd", "", 1) + "," + item(202, 21, "clip", host.serverUrl + "/clip.ism", 2)
                + "," + item(101, 1, "welcome.png", "", 3) + "]}");
    }

    private void start(String machineInfo, String mediaInfo) throws Exception {
        answer(machineInfo, mediaInfo);
        host.launch();
        // One second for the configuration dialog to appear before it is filled.
        host.run(1000);
        host.fillConfig("DEMO1");
    }

    @Test
    public void drmItemsAskTheirLicenceThroughTheirCallbacksShowTheRefusalAndGoOn() throws Exception {
        start("\"AuthenticationData\":\"tok\",\"DeviceID\":\"dev1\"", "\"AuthenticationData\":\"dbtok\"");
        // The first licence request comes from item 201. It carries tok and dev1 from the machine
        // info, which was asked for by DEMO1's name.
        assertTrue(host.within(() -> portal.requests().size() == 1, 15000));
        assertTrue(portal.requests().get(0), portal.requests().get(0).startsWith("POST /license {\"version\":\"1.0.0\","
                + "\"CxAuthenticationDataToken\":\"tok\",\"CxClientInfo\":{\"CxDeviceId\":\"dev1\""));
        assertTrue(host.server.requests("db_getdrminfobymachine").get(0).contains("\"machineName\":\"DEMO1\""));
        assertTrue(host.showsWithin(ERROR, 5000));

        // Eight seconds of idle show no second request. Item 202's request then arrives, with body
        // null and dbtok as the Bearer value from the media info asked for by mediaID 202, and is
        // followed by the error and the image.
        host.idle(8000);
        assertEquals(1, portal.requests().size());
        assertTrue(host.within(() -> portal.requests().size() == 2, 15000));
        assertTrue(portal.requests().get(1), portal.requests().get(1).endsWith(" null Bearer=dbtok"));
        assertTrue(host.server.requests("db_getdrminfobymedia").get(0).contains("\"mediaID\":202"));
        assertTrue(host.showsWithin(ERROR, 5000));
        assertTrue(host.screen(), host.within(() -> host.screen().contains("ImageFragment"), 15000));
    }

    @Test
    public void conaxInfoNotYetFoundIsAskedForFiveTimesMoreBeforeTheError() throws Exception {
        // A not-found error in the machine info makes the player ask again. After 2.5 s real time
        // it has asked between 2 and 5 times without an error screen. After 4.5 s more it has
        // asked 6 times, the first plus five more, then shows the error and sends the licence
        // request with an empty token.
        start("\"ErrorMessage\":\"Code:AUTHENTICATIONDATA_NOTFOUND,later\"", "");
        assertTrue(host.within(() -> !host.server.requests("db_getdrminfobymachine").isEmpty(), 15000));
        host.runReal(2500);
        int asked = host.server.requests("db_getdrminfobymachine").size();
        assertTrue(String.valueOf(asked), asked > 1 && asked < 6);
        assertFalse(host.screen().contains(ERROR));

        host.runReal(4500);
        assertEquals(6, host.server.requests("db_getdrminfobymachine").size());
        assertTrue(host.showsWithin(ERROR, 2000));
        assertTrue(portal.requests().get(0).contains("\"CxAuthenticationDataToken\":\"\""));
    }

    private static String cicMedia() {
        // Class name of the first running CiC player's media, or an empty string when none runs,
        // so the waits below can compare it directly.
        CiCBaseMedia media = PlayerApp.getInstance().getRunningCiCPlayerSettings().isEmpty() ? null
                : PlayerApp.getInstance().getRunningCiCPlayerSettings().get(0).getCiCBaseMedia();
        return media == null ? "" : media.getClass().getSimpleName();
    }

    /** Refused licences end the CiC window's DRM items long before their 600 s. */
    @Test
    public void aCiCWindowAsksTheLicencesOfItsDrmItemsAndGoesOnAfterTheRefusals() throws Exception {
        // The CiC window for widget c1 on playblock 71 plays the same answered plan. It moves from
        // the DRM video to the DB_DRM video and then to the image, asking each licence in turn.
        host.configure();
        answer("\"AuthenticationData\":\"tok\",\"DeviceID\":\"dev1\"", "\"AuthenticationData\":\"dbtok\"");
        WidgetTest.showWidgets(host, WidgetTest.widget("c1", "channelmedia", 71,
                "{\"item\":{\"settings\":{\"channelID\":12}},\"options\":{\"width\":480,\"height\":270}}"));
        assertTrue(host.within(() -> portal.requests().size() == 1, 30000));
        assertEquals("CiCExoDRMVideo", cicMedia());
        assertTrue(portal.requests().get(0), portal.requests().get(0).contains("\"CxAuthenticationDataToken\":\"tok\""));
        assertTrue(host.within(() -> portal.requests().size() == 2, 60000));
        assertEquals("CiCExoDBDRMVideo", cicMedia());
        assertTrue(portal.requests().get(1), portal.requests().get(1).endsWith(" null Bearer=dbtok"));
        assertTrue(host.within(() -> cicMedia().equals("CiCImage"), 60000));
    }
}
