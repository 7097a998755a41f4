/*
 * Runs the NFC card linking of a doorsign widget. setUp makes the device report working, enabled
 * NFC hardware, grants device admin, signs the package and starts the player with the widget, then
 * begins linking through Widget.onSelfRegisterButtonClick(false). The tests present mock tags
 * through the NFC adapter shadow, click the linking view's buttons and read its step text. They
 * then check the JavaScript callbacks the widget's web view is given, which RecordingWebView
 * collects. PublicClientApplication.setStandInAccount decides whether sign-in finds an account.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.microsoft.identity.client.PublicClientApplication;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.LedTest;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.Widget;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.WidgetTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardLinkingTest.RecordingWebView.class)
public class CardLinkingTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The URL list is static, so it is cleared before each test.
        RecordingWebView.urls.clear();
        // The account is static too, so it is reset before and after each test; null leaves no
        // account to sign in with.
        PublicClientApplication.setStandInAccount(null);
        ShadowBuild.setManufacturer("AOpen");
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        LedTest.grantDeviceAdmin();
        // The installed player is signed; MSAL's redirect URI is made from its signature.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0a0b0c")};
        WidgetTest.startWithWidgets(host, WidgetTest.widget("w1", "doorsign", 71, "{}"));
        // false starts linking and true starts unlinking, as the second test shows.
        Widget.getInstance().onSelfRegisterButtonClick(false);
        host.idle(100);
    }

    @After
    public void tearDown() {
        PublicClientApplication.setStandInAccount(null);
        host.close();
    }

    /** The card linking step on screen: its step text, or null. */
    private String step() {
        TextView step = host.top().findViewById(R.id.rootView).findViewById(R.id.stepNOText);
        // Returns null when the step view is not in the layout, "" when it is there but not
        // visible, and its text otherwise.
        return step == null ? null : step.getVisibility() == View.VISIBLE ? step.getText().toString() : "";
    }

    private void present(byte... uid) throws Exception {
        // The tag carries only the given UID, with no technologies or extras. The UID is shown as
        // upper-case hex, so the bytes 0x04, 0xa1, 0xb2 read "04A1B2".
        shadowOf(NfcAdapter.getDefaultAdapter(host.top())).dispatchTagDiscovered(Tag.createMockTag(uid, new int[0], new Bundle[0], 0));
        host.idle(100);
    }

    private void click(int id) throws Exception {
        host.top().findViewById(R.id.rootView).findViewById(id).performClick();
        host.idle(100);
    }

    /** Records every URL the widget's web view is given (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static and shared by every web view, since each web view gets its own shadow
         * instance.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // The shadow's own loadUrl still runs, so getLastLoadedUrl keeps working for other
            // code.
            super.loadUrl(url);
        }
    }

    /** The last script sent to a web view (the player's own pages load about:blank meanwhile). */
    private static String lastSent() {
        List<String> urls = RecordingWebView.urls;
        // Scans from the newest entry and returns "" when no script was sent.
        for (int i = urls.size() - 1; i >= 0; i--) if (urls.get(i).startsWith("javascript:")) return urls.get(i);
        return "";
    }

    @Test
    public void aCardIsLinkedToTheOffice365UserWhoSignsIn() throws Exception {
        // Linking starts at step 1 of 2 and moves to 2/2 once a card is read.
        assertEquals("1/2", step());
        assertTrue(host.screen(), host.screen().contains("Link your card to your ID"));
        present((byte) 0x04, (byte) 0xa1, (byte) 0xb2);
        assertEquals("2/2", step());
        assertTrue(host.screen(), host.screen().contains("Card ID: 04A1B2"));

        PublicClientApplication.setStandInAccount("anna@firm.example");
        // With an account set, signing in hides the step count and shows the card, the account and
        // Confirm.
        click(R.id.login365);
        assertEquals("", step());
        assertTrue(host.screen(), host.screen().contains("Card ID: 04A1B2 | anna@firm.example | Confirm"));
        click(R.id.confirm);
        // Confirming sends the card, account and token to the widget's page through
        // onCardLinkingProcessCompleted. The linking view then closes and the started flag is
        // cleared.
        assertTrue(RecordingWebView.urls.toString(), RecordingWebView.urls.contains("javascript:onCardLinkingProcessCompleted(true, "
                + "{\"CardID\":\"04A1B2\",\"Email\":\"anna@firm.example\",\"UserToken\":\"stand-in-token-anna@firm.example\"})"));
        assertNull(step());
        assertFalse(BaseCardLinkingProcess.isCardLinkingProcessStarted);
    }

    @Test
    public void closeARefusedSignInAndTheTimeOutsEndTheLinkingAndTellTheWidget() throws Exception {
        // Closing before a card is read reports an empty card ID.
        click(R.id.close);
        assertNull(step());
        assertTrue(lastSent(), lastSent().startsWith("javascript:onCardLinkingProcessTerminatedWithError('',{"));
        assertTrue(lastSent(), lastSent().contains("\"ProcessTerminationDescription\":\"Either login process has been auto terminated or by the user\""));

        RecordingWebView.urls.clear();
        Widget.getInstance().onSelfRegisterButtonClick(true);
        // An unlink started with true still shows after 29 s and ends by itself at 30 s.
        host.idle(29000);
        assertTrue(host.screen(), host.screen().contains("Unlink your card from your ID"));
        host.idle(1000);
        assertNull(step());
        assertTrue(lastSent(), lastSent().startsWith("javascript:onCardLinkingProcessTerminatedWithError("));

        Widget.getInstance().onSelfRegisterButtonClick(false);
        host.idle(100);
        present((byte) 0x11);
        // A card that was read but never signed in also times out after 30 s, and its ID "11" is
        // reported.
        host.idle(30000);
        assertNull(step());
        assertTrue(lastSent(), lastSent().startsWith("javascript:onCardLinkingProcessTerminatedWithError('11',{"));

        Widget.getInstance().onSelfRegisterButtonClick(false);
        host.idle(100);
        present((byte) 0x22);
        // setUp left no account, so the sign-in fails and the error says the user cancelled.
        click(R.id.login365);
        assertNull(step());
        assertTrue(lastSent(), lastSent().startsWith("javascript:onCardLinkingProcessTerminatedWithError('22',{"));
        assertTrue(lastSent(), lastSent().contains("\"Error\":\"User cancelled the login\""));
    }
}
