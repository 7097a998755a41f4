/*
 * Runs step 2 of card linking: shows the card ID with "2/2", hides the confirm button and waits
 * for the Office 365 button. A click pushes back the window's auto-dismiss, shows a progress
 * dialog and starts B2B sign-in with this object as the callback. On success the dialog and window
 * are dismissed, and the returned id and e-mail go to Confirm, which is started on the same
 * activity and host layout. Then this instance disposes itself. On error the message and error
 * flag go onto the stored process, which is then closed. setHostingActivity must run before
 * display, because the activity feeds the dialog, the sign-in and Confirm.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.B2BLoginManager;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.BaseCardLinkingProcess;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.IB2BLogin;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

/**
 * Login window. Step 2/2 of card linking: signs the user in to Office 365 and then opens the Confirm window.
 */
public class Login extends BaseCardLinkingProcess implements IB2BLogin {

    public static boolean isLoginCardLinkingProcessWindowShowing = false;

    /**
     * Host layout and activity from setHostingActivity; they are passed on to Confirm after a
     * successful sign-in.
     */
    private RelativeLayout hostingWindow;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Kept so the sign-in callbacks, which get no process argument, can record errors on it and
     * close it.
     */
    private BaseCardLinkingProcess baseCardLinkingProcess;


    private static Login sInstance;

    public static Login getInstance() {
        if (sInstance == null) sInstance = new Login();
        return sInstance;
    }

    /**
     * Call this before displayCardLinkingProcessWindow, or the ProgressDialog and sign-in get a
     * null activity.
     */
    public void setHostingActivity(Activity activity, RelativeLayout playerWindow) {
        this.hostingWindow = playerWindow;
        this.activity = activity;
    }

    @Override
    public void displayCardLinkingProcessWindow(final BaseCardLinkingProcess baseCardLinkingProcess) {
        try {
            isCardLinkingProcessStarted = true;
            isLoginCardLinkingProcessWindowShowing = true;
            this.baseCardLinkingProcess = baseCardLinkingProcess;
            // Created before the host check, so a dialog exists even when the method returns
            // early.
            progressDialog = new ProgressDialog(activity);
            if (cardLinkingProcessHostedWindow == null) {
                L.i("hostedView layout not found, cannot add the view");
                return;
            }
            initializeCardLinkingProcessUI(baseCardLinkingProcess);

            TextView cadIdTv = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.cardID);
            String cardIdLabel = baseCardLinkingProcess.hostingActivity.getString(R.string.label_cardid, PlayerApp.getInstance().getCardID());
            cadIdTv.setText(cardIdLabel);
            cadIdTv.setTypeface(PlayerApp.getInstance().getFontBold());

            TextView stepNoTv = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.stepNOText);
            stepNoTv.setText("2/2");
            stepNoTv.setVisibility(View.VISIBLE);

            // Setting button actions
            Button confirm = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.confirm);
            // Hidden because this step moves on through the Office 365 button, not the confirm
            // button.
            confirm.setVisibility(View.INVISIBLE);

            View button = baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.login365);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the auto-dismiss time to 120 and schedules it again, so the window's
                    // timer restarts at the moment sign-in begins.
                    baseCardLinkingProcess.autoCardLinkingProcessWindowDismissTime = 120;
                    scheduleCardLinkingProcessWindowAutoDismiss(baseCardLinkingProcess);
                    showProgressDialog();
                    // Login.this is the IB2BLogin callback, so the result comes back through
                    // onB2BLoginSuccess or onB2BLoginError.
                    B2BLoginManager.getInstance().initB2BPublicClientApplicationAndLoadOffice365Account(activity, Login.this);
                }
            });
        } catch (Exception ignored) {
            L.v("Error in display card linking process UI:: " + ignored.getMessage());
        }
    }

    /**
     * Recreates the dialog if it is missing. A touch outside does not cancel it, so it stays up
     * until a sign-in callback hides it.
     */
    private void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is showing, so error and success paths can both call this
        // without checks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void disposeWindow() {
        sInstance = null;
    }

    @Override
    public void onB2BLoginSuccess(String id, String emailAddress) {
        // Order matters: Confirm's e-mail and token are set before initCardLinkingProcess, so its
        // window can show them. disposeWindow runs last, so the next getInstance makes a new
        // Login.
        hideProgressDialog();
        dismissCardLinkingProcessWindow(false); // Dismiss the window as we have to display the confirm button.
        Confirm confirm = Confirm.getInstance(); // Show the Confirm Window.
        confirm.userEmail = emailAddress;
        confirm.userToken = id;
        confirm.initCardLinkingProcess(activity, hostingWindow, R.layout.nfc_card_confirm, confirm);
        disposeWindow();
    }

    @Override
    public void onB2BLoginError(String error) {
        // Passes false, so this one-argument form always marks the login as failed.
        onB2BLoginError(error, false);
    }

    @Override
    public void onB2BLoginError(String error, boolean suppressError) {
        L.i("Error in doing log in + " + error);
        hideProgressDialog();
        // suppressError only clears isLoginProcessError; the error text is still stored and the
        // process is still closed.
        if (suppressError)
            baseCardLinkingProcess.isLoginProcessError = false;
        else
            baseCardLinkingProcess.isLoginProcessError = true;

        baseCardLinkingProcess.error = error;
        closeCardLinkingProcess(baseCardLinkingProcess);
    }
}
