/*
 * Shows the app's dialogs from a FragmentActivity. Overloads that take string resource ids resolve
 * them with activity.getString and pass them to the overload that takes plain strings. That
 * overload builds a MessageDialogFragment, RetryDialogFragment or QuestionDialogFragment, attaches
 * the caller's listener and adds the fragment through the activity's support FragmentManager.
 * Every method is static and synchronized, so calls serialize on the DialogHelper class lock, and
 * each fragment is attached before the call returns. The no-connection dialog is the only one
 * added under a tag, which lets a repeated request find the first and return early, while the
 * Context overload shows a platform AlertDialog without any fragment.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import net.dravavan.android.imsmediaplayer.common.R;

/**
 * Helper class for displaying dialogs.
 *
 */
public class DialogHelper {

    /**
     * Tag under which showNoConnectionDialog adds its fragment and later looks it up to avoid
     * stacking a second copy.
     */
    public static final String TAG_NO_CONNECTION_DIALOG = "TAG_NO_CONNECTION_DIALOG";

    /**
     * Private constructor: the class offers only static methods.
     */
    private DialogHelper() {

    }

    /**
     * Dialog id -1 and a null listener, so the click only dismisses; a null button label makes
     * MessageDialogFragment fall back to its close label.
     */
    public static synchronized void showMessageDialog(final FragmentActivity activity, int titleResId, int messageResId) {
        DialogHelper.showMessageDialog(activity, -1, activity.getString(titleResId), activity.getString(messageResId), null, null);
    }

    public static synchronized void showMessageDialog(final FragmentActivity activity, String tile, String message) {
        DialogHelper.showMessageDialog(activity, -1, tile, message, null, null);
    }

    public static synchronized void showMessageDialog(final FragmentActivity activity, int titleResId, int messageResId, int buttonResId) {
        DialogHelper.showMessageDialog(activity, -1, activity.getString(titleResId), activity.getString(messageResId), null,
                activity.getString(buttonResId));
    }

    public static synchronized void showMessageDialog(final FragmentActivity activity, String title, String message,
                                                      int buttonLabelResId) {
        DialogHelper.showMessageDialog(activity, -1, title, message, null, activity.getString(buttonLabelResId));

    }

    public static synchronized void showMessageDialog(final FragmentActivity activity, String title, String message, int buttonLabelResId,
                                                      OnDialogPostiveButtonListener listener) {
        DialogHelper.showMessageDialog(activity, -1, title, message, listener, activity.getString(buttonLabelResId));

    }

    public static synchronized void showMessageDialog(final FragmentActivity activity, int dialogId, int titleResId, int messageResId,
                                                      int buttonLabelResId, OnDialogPostiveButtonListener listener) {
        DialogHelper.showMessageDialog(activity, dialogId, activity.getString(titleResId), activity.getString(messageResId),
                listener, null);
    }

    public static synchronized void showMessageDialog(final FragmentActivity activity, String title, int messageResId, int buttonLabelResId,
                                                      OnDialogPostiveButtonListener listener) {
        DialogHelper.showMessageDialog(activity, -1, title, activity.getString(messageResId), listener,
                activity.getString(buttonLabelResId));
    }

    public static synchronized void showMessageDialog(final FragmentActivity activity, int titleResId, int messageResId, int buttonLabelResId,
                                                      OnDialogPostiveButtonListener listener) {
        DialogHelper.showMessageDialog(activity, -1, activity.getString(titleResId), activity.getString(messageResId), listener,
                activity.getString(buttonLabelResId));
    }

    /**
     * Core message overload the others reach. commitAllowingStateLoss lets the add go through even
     * after the activity saved its state, where commit would throw, though such a dialog may be
     * lost on recreation. executePendingTransactions runs the add at once rather than on a later
     * main-thread pass, so this has to be called on the main thread.
     */
    public static synchronized void showMessageDialog(final FragmentActivity activity, int dialogId, String title, String message,
                                                      OnDialogPostiveButtonListener listener, String buttonLabel) {

        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(dialogId, title, message, buttonLabel);

        // The listener goes in by setter, not in the arguments Bundle, so it is not kept when the
        // system recreates the fragment.
        messageDialogFragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(messageDialogFragment, null).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }

    public static synchronized void showRetryDialog(final FragmentActivity activity, int dialogId, int titleResId, int messageResId,
                                                    OnDialogListener listener) {
        DialogHelper.showRetryDialog(activity, dialogId, activity.getString(titleResId), activity.getString(messageResId), listener);
    }

    /**
     * Same add-then-execute sequence as the message overload, with a RetryDialogFragment and a
     * two-callback listener.
     */
    public static synchronized void showRetryDialog(final FragmentActivity activity, int dialogId, String title, String message,
                                                    OnDialogListener listener) {

        RetryDialogFragment messageDialogFragment = RetryDialogFragment.newInstance(dialogId, title, message);

        messageDialogFragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(messageDialogFragment, null).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }

    public static synchronized void showQuestionDialog(final FragmentActivity activity, int dialogId, int titleResId, int messageResId,
                                                       OnDialogListener listener) {
        DialogHelper.showQuestionDialog(activity, dialogId, activity.getString(titleResId), activity.getString(messageResId), listener);
    }

    /**
     * Unlike the overloads with button labels, this one does not call setCancelable(false) on the
     * fragment, and the dialog shows the platform OK and Cancel labels.
     */
    public static synchronized void showQuestionDialog(final FragmentActivity activity, int dialogId, String title, String message,
                                                       OnDialogListener listener) {

        QuestionDialogFragment messageDialogFragment = QuestionDialogFragment.newInstance(dialogId, title, message);

        messageDialogFragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(messageDialogFragment, null).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }

    /**
     * Passes the activity as the Context that QuestionDialogFragment keeps in a static field, and
     * marks the fragment non-cancelable so the user has to pick one of the two buttons.
     */
    public static synchronized void showQuestionDialog(final FragmentActivity activity, int dialogId, String title, String message,
                                                       String positiveButtoneText, String negativeButton, OnDialogListener listener) {

        QuestionDialogFragment messageDialogFragment = QuestionDialogFragment.newInstance(dialogId, title, message, positiveButtoneText, negativeButton,
                activity);
        messageDialogFragment.setListener(listener);
        messageDialogFragment.setCancelable(false);
        activity.getSupportFragmentManager().beginTransaction().add(messageDialogFragment, null).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }

    /**
     * Same as the overload above plus isPositioned, which makes the fragment move its window
     * toward the bottom of the screen in onStart.
     */
    public static synchronized void showQuestionDialog(final FragmentActivity activity, int dialogId, String title, String message,
                                                       String positiveButtoneText, String negativeButton, OnDialogListener listener,
                                                       boolean isPositioned) {

        QuestionDialogFragment messageDialogFragment = QuestionDialogFragment.newInstance(dialogId, title, message, positiveButtoneText,
                negativeButton,
                activity, isPositioned);
        messageDialogFragment.setListener(listener);
        messageDialogFragment.setCancelable(false);
        activity.getSupportFragmentManager().beginTransaction().add(messageDialogFragment, null).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }

    /**
     * Uses dialog id 0 rather than -1, and no listener.
     */
    public static synchronized void showNoConnectionDialog(FragmentActivity activity) {
        DialogHelper.showNoConnectionDialog(activity, 0, null);
    }

    public static synchronized void showNoConnectionDialog(final FragmentActivity activity, int dialogId,
                                                           OnDialogPostiveButtonListener listener) {

        // Because every add is executed immediately, a fragment added by an earlier call is
        // already findable here; while it stays attached, repeated calls show nothing new.
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG_NO_CONNECTION_DIALOG) != null) {
            return;
        }

        // Title and message come from fixed string resources; the null button label selects the
        // fragment's default close label.
        MessageDialogFragment messageDialogFragment = MessageDialogFragment
                .newInstance(dialogId, activity.getString(R.string.label_error), activity.getString(R.string.message_check_internet_connection),
                        null);
        messageDialogFragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(messageDialogFragment, TAG_NO_CONNECTION_DIALOG).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }

    /**
     * Id 0 and no listener; the message text is shown as given under the shared error title.
     */
    public static synchronized void showAPIErrorDialog(FragmentActivity activity, String message) {
        DialogHelper.showAPIErrorDialog(activity, 0, message, null);
    }

    /**
     * Unlike the no-connection dialog there is no tag check, so each call adds another dialog.
     */
    public static synchronized void showAPIErrorDialog(final FragmentActivity activity, int dialogId, String message,
                                                       OnDialogPostiveButtonListener listener) {
        MessageDialogFragment messageDialogFragment = MessageDialogFragment
                .newInstance(dialogId, activity.getString(R.string.label_error), message, null);
        messageDialogFragment.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(messageDialogFragment, null).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }

    /**
     * Builds a platform AlertDialog directly on the given Context, outside any FragmentManager, so
     * it is not recreated with the activity. A null label becomes "Ok", and the listener receives
     * the click with which set to BUTTON_POSITIVE.
     */
    public static synchronized void showMessageDialog(Context ctx, String title, String message, String positiveButtoneText,
                                                      DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setPositiveButton(positiveButtoneText != null ? positiveButtoneText : "Ok", listener).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();

    }
}
