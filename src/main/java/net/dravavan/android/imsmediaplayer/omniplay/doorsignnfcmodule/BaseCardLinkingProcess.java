/*
 * Base for on-screen card-linking windows. It inflates a layout into a host RelativeLayout, wires
 * the shared header and close button, and closes the window on a timeout. initCardLinkingProcess
 * stores the host, activity and NFCUtil listener on the given instance. On the UI thread it
 * removes any window that instance still shows, inflates the layout, and passes it to
 * displayCardLinkingProcessWindow. initializeCardLinkingProcessUI adds the view and starts the
 * timer. The close button and the timer only ask the listener to close.
 * dismissCardLinkingProcessWindow removes the view, resets the Confirm and Login showing flags,
 * and drops every reference.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts.Confirm;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts.Login;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public abstract class BaseCardLinkingProcess {
    public Handler handler;
    /**
     * Delay in seconds before the auto-dismiss runnable fires; the default 30 becomes a 30000 ms
     * postDelayed delay.
     */
    public int autoCardLinkingProcessWindowDismissTime = 30;
    private AutoDismissCardLinkingProcess autoDismissCardLinkingProcess;
    private BaseCardLinkingProcessListener baseCardLinkingProcessListener;
    public View cardLinkingProcessWindow;
    public RelativeLayout cardLinkingProcessHostedWindow;
    public Activity hostingActivity;
    public String userEmail, userToken, error;
    public boolean isLoginProcessError;
    /**
     * Self-reference set by initCardLinkingProcess; disposal reaches every field through it.
     */
    public BaseCardLinkingProcess baseCardLinkingProcess;
    public static boolean isCardLinkingProcessStarted;


    public BaseCardLinkingProcess() {
        // A no-argument Handler binds to the constructing thread's Looper, so the auto-dismiss
        // runnable runs on that thread.
        handler = new Handler();
    }

    /*
     * Inflate the card linking UI layout and display it in the hosting window
     */
    public void initCardLinkingProcess(final Activity hostingActivity, final RelativeLayout cardLinkingProcessHostedWindow, final int cardLinkingProcessLayout, final BaseCardLinkingProcess baseCardLinkingProcess) {
        // Fields are written on the instance passed in, not on this, so the target is whatever
        // object is given as the argument.
        baseCardLinkingProcess.baseCardLinkingProcess = baseCardLinkingProcess;
        baseCardLinkingProcess.baseCardLinkingProcessListener = NFCUtil.getInstance();
        baseCardLinkingProcess.cardLinkingProcessHostedWindow = cardLinkingProcessHostedWindow;
        baseCardLinkingProcess.hostingActivity = hostingActivity;

        hostingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                L.i("NFC_LOG:if any card linking process window is being displayed, first close this, then display next");

                // One window per instance: a previously inflated window still attached to the host
                // is removed before the new one is inflated.
                if (baseCardLinkingProcess.cardLinkingProcessWindow != null && UIUtils.isViewAlreadyAdded(baseCardLinkingProcess.cardLinkingProcessHostedWindow, baseCardLinkingProcess.cardLinkingProcessWindow)) {
                    baseCardLinkingProcess.cardLinkingProcessHostedWindow.removeView(baseCardLinkingProcess.cardLinkingProcessWindow);
                    baseCardLinkingProcess.cardLinkingProcessWindow = null;
                }

                baseCardLinkingProcess.cardLinkingProcessWindow = UIUtils.inflateLayout(hostingActivity, cardLinkingProcessLayout);
                // If inflation yields null, nothing is displayed and no timer is started.
                if (baseCardLinkingProcess.cardLinkingProcessWindow != null) {
                    baseCardLinkingProcess.displayCardLinkingProcessWindow(baseCardLinkingProcess);
                }
            }
        });
    }

    /*
     * Notifies the listener to close the card linking process
     */
    public void closeCardLinkingProcess(final BaseCardLinkingProcess baseCardLinkingProcess) {
        // After disposal both references are null, so a late close request from the timer or the
        // button is ignored.
        if (baseCardLinkingProcessListener != null && hostingActivity != null) {
            hostingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseCardLinkingProcessListener.onCloseLinkingProcess(baseCardLinkingProcess);
                }
            });
        }
    }

    /*
     * Responsible for initializing the common section of the card linking process UI
     */
    public void initializeCardLinkingProcessUI(final BaseCardLinkingProcess baseCardLinkingProcess) {
        L.i("NFC_LOG: initializeCardLinkingProcessUI");
        if (baseCardLinkingProcess == null || baseCardLinkingProcess.cardLinkingProcessWindow == null) {
            return;
        }

        TextView headerText = (TextView) baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.cardLinkingHeaderText);
        // The header text depends on link state: unlink wording when a card is already linked,
        // link wording otherwise.
        if (PlayerApp.getInstance().isCardLinked()) {
            headerText.setText(baseCardLinkingProcess.hostingActivity.getString(R.string.label_unlink_your_card_to_your_id));
        } else {
            headerText.setText(baseCardLinkingProcess.hostingActivity.getString(R.string.label_link_your_card_to_your_id));
        }
        headerText.setTypeface(PlayerApp.getInstance().getFontBold(), Typeface.BOLD);

        ImageView closeConfirmCardLinkingProcessWindow = (ImageView) baseCardLinkingProcess.cardLinkingProcessWindow.findViewById(R.id.close);

        closeConfirmCardLinkingProcessWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseCardLinkingProcess.closeCardLinkingProcess(baseCardLinkingProcess);
            }
        });

        // The window is attached to the host only here, and the auto-dismiss countdown starts at
        // the same moment.
        baseCardLinkingProcess.cardLinkingProcessHostedWindow.addView(baseCardLinkingProcess.cardLinkingProcessWindow);
        baseCardLinkingProcess.scheduleCardLinkingProcessWindowAutoDismiss(baseCardLinkingProcess);
    }

    /*
     * Card linking process UI will be closed automatically after autoCardLinkingProcessWindowDismissTime seconds
     */
    public void scheduleCardLinkingProcessWindowAutoDismiss(BaseCardLinkingProcess baseCardLinkingProcess) {
        // Removing the earlier runnable makes a reschedule restart the countdown instead of
        // stacking timers.
        if (baseCardLinkingProcess.autoDismissCardLinkingProcess != null) {
            handler.removeCallbacks(autoDismissCardLinkingProcess);
        }

        baseCardLinkingProcess.autoDismissCardLinkingProcess = new AutoDismissCardLinkingProcess(baseCardLinkingProcess);
        baseCardLinkingProcess.handler.postDelayed(baseCardLinkingProcess.autoDismissCardLinkingProcess, TimeUnit.SECONDS.toMillis(baseCardLinkingProcess.autoCardLinkingProcessWindowDismissTime));
    }

    public abstract void displayCardLinkingProcessWindow(BaseCardLinkingProcess baseCardLinkingProcess);

    public void dismissCardLinkingProcessWindow() {
        dismissCardLinkingProcessWindow(true);
    }

    /*
     * Closes the card linking process UI if its visible
     */
    public void dismissCardLinkingProcessWindow(final boolean shouldDisposeWindow) {
        // The pending timer is cancelled first so it cannot request a close after a manual
        // dismiss.
        if (autoDismissCardLinkingProcess != null) {
            handler.removeCallbacks(autoDismissCardLinkingProcess);
        }

        if (hostingActivity == null) {
            return;
        }

        hostingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removal and disposal run only while the view is still attached, so a second
                // dismiss does nothing.
                if (cardLinkingProcessHostedWindow != null && UIUtils.isViewAlreadyAdded(cardLinkingProcessHostedWindow, cardLinkingProcessWindow)) {
                    cardLinkingProcessHostedWindow.removeView(cardLinkingProcessWindow);
                    disposeWindowAndItsResources(shouldDisposeWindow);
                    Confirm.isConfirmCardLinkingProcessWindowShowing=false;
                    Login.isLoginCardLinkingProcessWindowShowing=false;
                }
            }
        });
    }

    public abstract void disposeWindow();

    /*
     * Remove all the references to free up space as quickly as possible
     */
    private void disposeWindowAndItsResources(boolean shouldDisposeWindow) {
        // The handler and activity are cleared too, so after disposal this instance has nothing to
        // post to or show on.
        this.baseCardLinkingProcess.hostingActivity = null;
        this.baseCardLinkingProcess.handler = null;
        this.baseCardLinkingProcess.cardLinkingProcessHostedWindow = null;
        this.baseCardLinkingProcess.baseCardLinkingProcessListener = null;
        this.baseCardLinkingProcess.cardLinkingProcessWindow = null;
        this.baseCardLinkingProcess.autoDismissCardLinkingProcess = null;

        // The no-argument dismiss always passes true, so disposeWindow runs in that case.
        if (shouldDisposeWindow) {
            this.baseCardLinkingProcess.disposeWindow();
        }

        // Cleared last because every line above reaches its field through this reference.
        this.baseCardLinkingProcess.baseCardLinkingProcess = null;
    }

    /*
     * A listener notified when a card linking process should be closed
     */
    public interface BaseCardLinkingProcessListener {

        void onCloseLinkingProcess(BaseCardLinkingProcess baseCardLinkingProcess);
    }

    /*
     * A runnable that closes the card linking process when the auto dismiss time is reached
     */
    class AutoDismissCardLinkingProcess implements Runnable {
        BaseCardLinkingProcess baseCardLinkingProcess;

        public AutoDismissCardLinkingProcess(BaseCardLinkingProcess baseCardLinkingProcess) {
            this.baseCardLinkingProcess = baseCardLinkingProcess;
        }

        @Override
        public void run() {
            // Closing goes through the listener, the same path as the close button, rather than
            // removing the view directly.
            if (baseCardLinkingProcess != null) {
                closeCardLinkingProcess(baseCardLinkingProcess);
            }
        }
    }
}
