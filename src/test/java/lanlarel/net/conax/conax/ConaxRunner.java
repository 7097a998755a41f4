package lanlarel.net.conax.conax;

import static lanlarel.net.conax.conax.ConaxLibraryTest.PASSWORD;
import static lanlarel.net.conax.conax.ConaxLibraryTest.USER;
import static lanlarel.net.conax.conax.integration.connect.ConnectPortalSettings.ACCOUNT_ID;
import static lanlarel.net.conax.conax.integration.connect.ConnectPortalSettings.OPERATOR_ID;
import static lanlarel.net.conax.conax.integration.golive.GoLivePortalSettings.OPERATOR_UUID;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.UUID;

import lanlarel.net.conax.R;
import lanlarel.net.conax.conax.ConaxLibraryTest.Result;
import lanlarel.net.conax.conax.device.DrmDeviceInformation;
import lanlarel.net.conax.conax.integration.Portal;
import lanlarel.net.conax.conax.integration.connect.ConnectPortal;
import lanlarel.net.conax.conax.integration.golive.GoLivePortal;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.conax.ConaxOTTAccountAdaptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.conax.ConaxPortalStandIn;

/**
 * The Conax library's example (README: "Conax"), kept out of the default test run: the portal stand-in with an
 * account, a user and content of its own, then LoginActivity's sign-in, ConaxOTTAccountAdaptor on both portals,
 * each portal's token and content list, a key request through ConaxWidevineMediaDrmCallback and a Go Live login
 * with a wrong password, printing each result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ConaxRunner {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        ConaxPortalStandIn portal = new ConaxPortalStandIn();
        String base = LoginActivityTest.route(portal);
        portal.signIn(OPERATOR_ID, ACCOUNT_ID);
        portal.addUser(OPERATOR_UUID, USER, PASSWORD);
        // Both operators get the same items, one DASH and one HLS, so each portal's content list
        // below shows what it keeps.
        for (String operator : List.of(OPERATOR_ID, OPERATOR_UUID)) {
            portal.addContent(operator, "Film", "https://cdn.test/film.mpd", "DASH");
            portal.addContent(operator, "News", "https://cdn.test/news.m3u8", "HLS");
        }
        System.out.println("portal stand-in at " + base + ": Connect account " + OPERATOR_ID + "/" + ACCOUNT_ID
                + ", Go Live user " + USER + ", content Film (DASH) and News (HLS)");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // The button is clicked with the fields as the layout leaves them. The wait ends once the
        // progress view is gone, or after 20 seconds of looper time.
        login.findViewById(R.id.email_sign_in_button).performClick();
        host.within(() -> login.findViewById(R.id.login_progress).getVisibility() == View.GONE, 20000);
        System.out.println("LoginActivity signed in as " + ((EditText) login.findViewById(R.id.username)).getText()
                + ": devices of the account " + portal.devices(OPERATOR_ID, ACCOUNT_ID) + ", message " + ShadowToast.getTextOfLatestToast());

        DrmDeviceInformation device = new DrmDeviceInformation(RuntimeEnvironment.getApplication());
        for (Portal each : List.of(ConnectPortal.getInstance(), GoLivePortal.getInstance())) {
            String name = each.getClass().getSimpleName();
            ConaxOTTAccountAdaptor.Builder adaptor = new ConaxOTTAccountAdaptor.Builder().setDrmDeviceInfo(device);
            // Only Go Live is set on the builder; for Connect the builder is used as it comes, as
            // in ConaxLibraryTest.
            if (each instanceof GoLivePortal) adaptor.setPortalAdaptor(each);
            // Prints null when the adaptor's listener never answered within the wait.
            System.out.println(name + ": ConaxOTTAccountAdaptor added the device: " + ConaxLibraryTest.added(host, adaptor.build()));
            String token = each.getAuthenticationToken(device);
            System.out.println(name + ": token " + token + ", issued for device " + portal.deviceOf(token));
            // value stays null unless the call ended with "ok"; ended tells which way it went.
            Result<List<? extends Portal.Content>> content = ConaxLibraryTest.call(host, each::getContentList);
            System.out.println(name + ": content list " + content.ended + " " + content.value);
        }

        byte[] licence = new ConaxWidevineMediaDrmCallback(base + "/license", device)
                .executeKeyRequest(UUID.randomUUID(), ConaxLibraryTest.keyRequest(new byte[]{1, 2, 3}));
        List<String> requests = portal.requests();
        // The last recorded request is the licence POST made just before; the recorded line holds
        // its path and custom data.
        System.out.println("key request sent as " + requests.get(requests.size() - 1) + ", licence server answered: " + new String(licence));

        // ended holds whichever callback ran: "ok", "network ..." or the code and message of a
        // service error.
        Result<Void> wrong = ConaxLibraryTest.call(host, (Result<Void> r) -> GoLivePortal.getInstance().login(USER, "wrong", device, r));
        System.out.println("GoLivePortal login with a wrong password: " + wrong.ended);

        portal.stop();
        host.close();
    }
}
