/*
 * Routes card UIDs to one of two places, depending on card-linking state kept in static flags of
 * the linking steps. Reader mode delivers tags through a callback that moves to the UI thread and
 * calls executeNFCUUID, which stores the UID in PlayerApp before routing it.
 * initializeNFCForegroundDispatch and disableNFCForegroundDiscovery are meant to be paired per
 * activity. onCloseLinkingProcess resets the linking flag and reports the stored UID to the
 * widget.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import java.util.Locale;

import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts.Confirm;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts.Login;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts.PresentCard;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.Widget;

/**
 * Reads NFC card UIDs and hands them on. While the player is in front, the device's NFC reader
 * (if it has one) is put in reader mode so tags come straight here; Qbic players read the UID
 * from a file and call executeNFCUUID themselves. A UID read while the "present your card" step
 * is shown advances card linking to the Login step; any other UID goes to the widget. Closing a
 * card linking step ends the process and tells the widget.
 */
public class NFCUtil implements BaseCardLinkingProcess.BaseCardLinkingProcessListener {

    /**
     * NFC-A, B, F and V cover the common card technologies; skipping the NDEF check stops the
     * reader probing tags for data, since only the UID is used.
     */
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    /**
     * Created lazily on the first getInstance call; one instance serves every activity.
     */
    private static NFCUtil sInstance;

    public static NFCUtil getInstance() {
        if (sInstance == null) sInstance = new NFCUtil();
        return sInstance;
    }

    private NFCUtil() {
    }

    /**
     * Does nothing on a device without an NFC reader or with NFC switched off.
     */
    public void initializeNFCForegroundDispatch(final Activity activity, final RelativeLayout rootView) {
        NfcAdapter adapter = getAdapter(activity);
        if (adapter == null || !adapter.isEnabled()) {
            L.i("NFC_LOG: no NFC reader available");
            return;
        }
        try {
            // Reader mode applies only while this activity is in the foreground, hence the pairing
            // with disableNFCForegroundDiscovery.
            adapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    // The platform runs this callback off the UI thread, so the UID is read here
                    // and only the routing is posted to the UI thread.
                    final String uid = toHex(tag.getId());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            executeNFCUUID(uid, activity, rootView);
                        }
                    });
                }
            }, READER_FLAGS, null);
        } catch (Exception e) {
            // A failure is only logged; the player then runs without card reading.
            L.w("NFC_LOG: cannot enable reader mode: " + e.getMessage());
        }
    }

    public void disableNFCForegroundDiscovery(Activity activity) {
        NfcAdapter adapter = getAdapter(activity);
        // Nothing to disable without a reader.
        if (adapter == null) return;
        try {
            adapter.disableReaderMode(activity);
        } catch (Exception e) {
            L.w("NFC_LOG: cannot disable reader mode: " + e.getMessage());
        }
    }

    /**
     * Hands a card UID on: to the Login step when the PresentCard step is showing, ignored while
     * Login or Confirm is showing, otherwise to the widget.
     */
    public void executeNFCUUID(String uid, Activity activity, RelativeLayout rootView) {
        // A null or empty UID is dropped before anything is stored.
        if (TextUtils.isEmpty(uid)) return;
        L.i("NFC_LOG: card detected " + uid);
        if (Login.isLoginCardLinkingProcessWindowShowing || Confirm.isConfirmCardLinkingProcessWindowShowing) {
            L.i("NFC_LOG: card linking in progress, card ignored");
            return;
        }
        // Stored before routing, so the Login step and a later onCloseLinkingProcess can read it.
        PlayerApp.getInstance().setCardID(uid);
        PresentCard presentCard = PresentCard.getInstance();
        // Both conditions must hold: linking has started and the PresentCard popup still exists.
        // Otherwise the card counts as an ordinary tap for the widget.
        if (BaseCardLinkingProcess.isCardLinkingProcessStarted && presentCard.cardLinkingProcessWindow != null) {
            // The PresentCard popup closes before Login opens, so only one linking step is on
            // screen.
            presentCard.dismissCardLinkingProcessWindow();
            Login login = Login.getInstance();
            login.setHostingActivity(activity, rootView);
            login.initCardLinkingProcess(activity, rootView, R.layout.nfc_card_login, login);
        } else {
            Widget.getInstance().sendCardInformationToWidget(uid);
        }
    }

    @Override
    public void onCloseLinkingProcess(BaseCardLinkingProcess baseCardLinkingProcess) {
        String cardID = PlayerApp.getInstance().getCardID();
        // Cleared first, so a card tapped after closing goes to the widget.
        BaseCardLinkingProcess.isCardLinkingProcessStarted = false;
        if (baseCardLinkingProcess != null) {
            baseCardLinkingProcess.dismissCardLinkingProcessWindow();
        }
        // A missing card ID is sent as an empty string.
        Widget.getInstance().sendCardLinkingProcessTerminationToWidget(cardID == null ? "" : cardID, baseCardLinkingProcess);
    }

    private static NfcAdapter getAdapter(Activity activity) {
        try {
            return activity == null ? null : NfcAdapter.getDefaultAdapter(activity);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] id) {
        StringBuilder builder = new StringBuilder();
        if (id != null) {
            for (byte b : id) {
                // Example: a UID with bytes 0x04 and 0xA1 becomes "04A1", with negative bytes
                // still printed as two digits. A null or empty ID gives "", which executeNFCUUID
                // drops.
                builder.append(String.format(Locale.US, "%02X", b));
            }
        }
        return builder.toString();
    }
}
