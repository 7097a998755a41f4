/*
 * Shows the last card-linking window, where the user sees the card ID and the signed-in e-mail and
 * then confirms. One shared instance is used, created on first request and dropped by
 * disposeWindow. When shown, it marks the process as started, fills the card ID label, shortens
 * long e-mails and hides the step number. The confirm button sends userToken and userEmail to the
 * widget and then closes the process. Login.onB2BLoginSuccess sets those two fields before
 * starting this window.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.BaseCardLinkingProcess;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.Widget;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

/**
 * Confirm window. Final step of card linking: shows the card ID and the signed-in e-mail and lets the user confirm.
 */
public class Confirm extends BaseCardLinkingProcess {

    /**
     * Set to true on every display call, even when the hosted window is missing and the method
     * returns early.
     */
    public static boolean isConfirmCardLinkingProcessWindowShowing = false;

    private static Confirm sInstance;

    /**
     * Builds the instance lazily; after disposeWindow the next call builds a fresh one without
     * userEmail or userToken.
     */
    public static Confirm getInstance() {
        if (sInstance == null) sInstance = new Confirm();
        return sInstance;
    }

    @Override
    public void displayCardLinkingProcessWindow(final BaseCardLinkingProcess baseCardLinkingProcess) {
        try {
            isCardLinkingProcessStarted = true;
            isConfirmCardLinkingProcessWindowShowing = true;
            // Returns before any view is touched, but both flags are already set.
            if (cardLinkingProcessHostedWindow == null) {
                L.i("hostedView layout not found, cannot add the view");
                return;
            }
            initializeCardLinkingProcessUI(baseCardLinkingProcess);

            // Hidden because this is the final step and has no "n/2" counter.
            TextView textView = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.stepNOText);
            textView.setVisibility(View.INVISIBLE);

            // Setting button actions
            Button button = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.confirm);
            button.setVisibility(View.VISIBLE);
            button.setTypeface(PlayerApp.getInstance().getFontBold(), Typeface.BOLD);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads token and e-mail from this Confirm instance. The e-mail is copied to
                    // the passed process before closing, so it is still there once the process
                    // ends.
                    Widget.getInstance().sendCardLinkingProcessCompletionToWidget(userToken, userEmail);
                    baseCardLinkingProcess.userEmail = userEmail;
                    closeCardLinkingProcess(baseCardLinkingProcess);
                }
            });

            //Setting Card ID label in the window
            TextView cardID = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.cardID);
            String cardIdLabel = baseCardLinkingProcess.hostingActivity.getString(R.string.label_cardid, PlayerApp.getInstance().getCardID());
            cardID.setText(cardIdLabel);
            cardID.setTypeface(PlayerApp.getInstance().getFontBold());

            TextView emailAddressTv = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.email);
            String email = userEmail;
            // An e-mail longer than 28 characters keeps its first 27 and gains "..". A
            // 30-character address becomes 29 characters, and one of exactly 28 is shown as is. A
            // null userEmail throws here and ends in the catch below.
            if (email.length() > 28) email = email.substring(0, 27) + "..";
            emailAddressTv.setText(email);
            emailAddressTv.setTypeface(PlayerApp.getInstance().getFontBold());

        } catch (Exception ignored) {
            L.v("Error in display card linking process UI:: " + ignored.getMessage());
        }
    }

    @Override
    public void disposeWindow() {
        // Drops the shared instance so that a later linking run starts from a new object.
        sInstance = null;
    }
}
