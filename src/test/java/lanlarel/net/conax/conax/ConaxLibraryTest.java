package lanlarel.net.conax.conax;

import static lanlarel.net.conax.conax.integration.connect.ConnectPortalSettings.ACCOUNT_ID;
import static lanlarel.net.conax.conax.integration.connect.ConnectPortalSettings.OPERATOR_ID;
import static lanlarel.net.conax.conax.integration.golive.GoLivePortalSettings.OPERATOR_UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import lanlarel.net.conax.conax.device.DrmDeviceInformation;
import lanlarel.net.conax.conax.integration.Portal;
import lanlarel.net.conax.conax.integration.connect.ConnectPortal;
import lanlarel.net.conax.conax.integration.golive.GoLivePortal;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.conax.ConaxOTTAccountAdaptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.conax.ConaxPortalStandIn;

/** The Conax library's own calls, as a client app makes them, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ConaxLibraryTest {

    /** The credentials ConaxOTTAccountAdaptor logs in with. */
    static final String USER = "YOUR_PORTAL_USERNAME";
    static final String PASSWORD = "YOUR_PORTAL_PASSWORD";

    private Host host;
    private final ConaxPortalStandIn portal = new ConaxPortalStandIn();
    private String base;
    private DrmDeviceInformation device;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        base = LoginActivityTest.route(portal);
        device = new DrmDeviceInformation(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        portal.stop();
        host.close();
    }

    @Test
    public void connectGivesATokenForTheAddedDeviceAndTheDashSources() throws Exception {
        portal.signIn(OPERATOR_ID, ACCOUNT_ID);
        portal.addContent(OPERATOR_ID, "Film", "https://cdn.test/film.mpd", "DASH");
        portal.addContent(OPERATOR_ID, "News", "https://cdn.test/news.m3u8", "HLS");
        portal.addContent(OPERATOR_ID, "Series", "https://cdn.test/series.mpd", "DASH");
        Portal connect = ConnectPortal.getInstance();
        await(call(host, (Result<Void> r) -> connect.addDevice(device, r)));
        assertEquals(device.getDeviceId(), portal.deviceOf(connect.getAuthenticationToken(device)));
        // Of the three items added, only the two DASH ones are expected back, in the order they
        // were added; News is HLS and must be left out.
        assertEquals(List.of("Film", "Series"), titles(await(call(host, connect::getContentList))));
    }

    @Test
    public void goLiveDeviceCallsGoWithTheLoginsToken() throws Exception {
        portal.addUser(OPERATOR_UUID, "ann", "secret");
        portal.addContent(OPERATOR_UUID, "Film", "https://cdn.test/film.mpd", "DASH");
        portal.addContent(OPERATOR_UUID, "Series", "https://cdn.test/series.mpd", "DASH");
        Portal goLive = GoLivePortal.getInstance();
        // The login runs before addDevice. The test then checks that the device ended up under
        // user ann and that the portal's token maps back to this device.
        await(call(host, (Result<Void> r) -> goLive.login("ann", "secret", device, r)));
        await(call(host, (Result<Void> r) -> goLive.addDevice(device, r)));
        assertEquals(List.of(device.getDeviceId()), portal.devices(OPERATOR_UUID, "ann"));
        assertEquals(device.getDeviceId(), portal.deviceOf(goLive.getAuthenticationToken(device)));
        assertEquals(List.of("Film", "Series"), titles(await(call(host, goLive::getContentList))));
    }

    @Test
    public void theAdaptorAddsTheDeviceThroughEitherPortal() throws Exception {
        portal.signIn(OPERATOR_ID, ACCOUNT_ID);
        portal.addUser(OPERATOR_UUID, USER, PASSWORD);
        // The first adaptor is built without setPortalAdaptor and is expected to reach the Connect
        // account signed in above. The second names GoLivePortal and logs in with USER and
        // PASSWORD, which is why addUser registers exactly those.
        assertTrue(added(host, new ConaxOTTAccountAdaptor.Builder().setDrmDeviceInfo(device).build()));
        assertTrue(added(host, new ConaxOTTAccountAdaptor.Builder().setDrmDeviceInfo(device)
                .setPortalAdaptor(GoLivePortal.getInstance()).build()));
        // Each operator holds exactly one device id, so neither adaptor registered the device
        // under the other's operator.
        assertEquals(List.of(device.getDeviceId()), portal.devices(OPERATOR_ID, ACCOUNT_ID));
        assertEquals(List.of(device.getDeviceId()), portal.devices(OPERATOR_UUID, USER));
    }

    @Test
    public void aKeyRequestCarriesAConnectTokenToTheLicenceUrl() throws Exception {
        portal.signIn(OPERATOR_ID, ACCOUNT_ID);
        await(call(host, (Result<Void> r) -> ConnectPortal.getInstance().addDevice(device, r)));
        byte[] licence = new ConaxWidevineMediaDrmCallback(base + "/license", device)
                .executeKeyRequest(UUID.randomUUID(), keyRequest(new byte[]{1, 2, 3}));
        assertEquals("licence refused", new String(licence));
        List<String> requests = portal.requests();
        // The last recorded request is the licence POST, since nothing else is sent after it. Each
        // record is split on spaces: index 1 is the path and index 2 the body, here the
        // custom-data JSON.
        String[] post = requests.get(requests.size() - 1).split(" ");
        assertEquals("/license", post[1]);
        JSONObject customData = new JSONObject(post[2]);
        assertEquals(device.getDeviceId(), portal.deviceOf(customData.getString("CxAuthenticationDataToken")));
        assertEquals(device.getDeviceId(), customData.getJSONObject("CxClientInfo").getString("CxDeviceId"));
    }

    /** How a portal call ended: "ok" with its value, "network ..." or "&lt;http code&gt; &lt;message&gt;". */
    static class Result<T> implements Portal.PortalCallback<T> {
        /**
         * Stays null until one of the three callbacks runs; call() polls it to know the call has
         * ended.
         */
        volatile String ended;
        T value;

        @Override
        public void onSuccess(T t) {
            value = t;
            // Written after value, so that through the volatile write, anyone who reads "ok" also
            // sees the value.
            ended = "ok";
        }

        @Override
        public void onNetworkError(Throwable t) {
            ended = "network " + t;
        }

        @Override
        public void onServiceError(int code, String message) {
            ended = code + " " + message;
        }
    }

    /** Makes the call and lets the main looper run until it has ended. */
    static <T> Result<T> call(Host host, Consumer<Result<T>> call) throws Exception {
        // Waits at most 20 seconds of looper time. A call that never ends comes back with ended
        // still null, and await() then fails on it against "ok".
        Result<T> result = new Result<>();
        call.accept(result);
        host.within(() -> result.ended != null, 20000);
        return result;
    }

    /** The listener's answer to doLoginAddDeviceToConax, null when it never came. */
    static Boolean added(Host host, ConaxOTTAccountAdaptor adaptor) throws Exception {
        // A one-slot array so the lambda can store the answer; null means the listener has not
        // been called yet.
        Boolean[] added = new Boolean[1];
        adaptor.doLoginAddDeviceToConax(ok -> added[0] = ok);
        host.within(() -> added[0] != null, 20000);
        // Returns null rather than false on timeout, so assertTrue fails and ConaxRunner prints
        // null.
        return added[0];
    }

    /**
     * A minimal KeyRequest whose data is just the given bytes.
     */
    static ExoMediaDrm.KeyRequest keyRequest(byte[] data) {
        return new ExoMediaDrm.KeyRequest() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    private static <T> T await(Result<T> result) {
        // Any other ending, including null from a call that timed out, fails here, and the failure
        // message shows the recorded reason.
        assertEquals("ok", result.ended);
        return result.value;
    }

    private static List<String> titles(List<? extends Portal.Content> items) {
        List<String> titles = new ArrayList<>();
        // Keeps the list order, so tests compare titles in the order the portal returned them.
        for (Portal.Content item : items) titles.add(item.getTitle());
        return titles;
    }
}
