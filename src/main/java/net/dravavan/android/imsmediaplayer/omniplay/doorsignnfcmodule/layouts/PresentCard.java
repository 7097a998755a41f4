/*
 * Runs step 1 of card linking: sets up the window, shows the "present card" prompt in bold, shows
 * "1/2" and hides the confirm button. The process passed in is kept in a public field, and the
 * shared instance lives until disposeWindow.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.BaseCardLinkingProcess;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

/**
 * PresentCard window. Step 1/2 of card linking: asks the user to present the card.
 */
public class PresentCard extends BaseCardLinkingProcess {


    private static PresentCard sInstance;

    public static PresentCard getInstance() {
        if (sInstance == null) sInstance = new PresentCard();
        return sInstance;
    }

    /**
     * Set on each display call before the host check, so it holds the last process even if display
     * returns early.
     */
    public BaseCardLinkingProcess baseCardLinkingProcess;

    @Override
    public void displayCardLinkingProcessWindow(final BaseCardLinkingProcess baseCardLinkingProcess) {
        try {
            L.i("NFC_LOG: displayCardLinkingProcessWindow");
            isCardLinkingProcessStarted = true;
            this.baseCardLinkingProcess = baseCardLinkingProcess;
            // Returns before any view is set up; isCardLinkingProcessStarted is already true.
            if (cardLinkingProcessHostedWindow == null) {
                L.i("hostedView layout not found, cannot add the view");
                return;
            }
            initializeCardLinkingProcessUI(baseCardLinkingProcess);
            TextView textView = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.presentCard);
            textView.setTypeface(PlayerApp.getInstance().getFontBold());

            TextView stepNoTv = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.stepNOText);
            stepNoTv.setText("1/2");
            stepNoTv.setVisibility(View.VISIBLE);

            // Hide the confirm button in this step
            Button button = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.confirm);
            // Hidden because this step has nothing to confirm; Confirm shows the button at the
            // end.
            button.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
            L.v("Error in display card linking process UI:: " + ignored.getMessage());
        }
    }

    @Override
    public void disposeWindow() {
        // Clears the shared instance, so the next getInstance call builds a new PresentCard.
        sInstance = null;
    }
}
