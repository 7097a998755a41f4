/*
 * Factory methods that build an AlertDialog from a title, a message and button label resource ids,
 * make it non-cancelable, show it immediately and return it so the caller can dismiss it later.
 * The overloads differ only in how many buttons they add: one, two or three. A single
 * OnClickListener serves all buttons of a dialog and tells them apart by its which argument, such
 * as BUTTON_POSITIVE or BUTTON_NEGATIVE. The returned dialog is not tied to a fragment, so it is
 * not recreated with the activity.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Factory for non-cancelable alert dialogs that are shown right away.
 *
 */
public class MessageDialogAlert extends AlertDialog {

    private static final int DEFAULT_DIALOG_ID = -1;

    private int mDialogId = DEFAULT_DIALOG_ID;


    private static OnDialogListener mListener;


    /**
     * Protected constructor; the static factories below use AlertDialog.Builder instead of this
     * subclass.
     */
    protected MessageDialogAlert(Context context) {
        super(context);
    }

    /**
     * Positive and negative buttons report to the same listener; show() runs before returning, so
     * the caller gets an already visible dialog.
     */
    public static AlertDialog newInstance(Context ctx, String title, String message,
                                                     OnClickListener messageDialogFragment, int positiveButtonResId, int negativeButtonResId) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonResId, messageDialogFragment)
                .setNegativeButton(negativeButtonResId, messageDialogFragment)

                .create();
        alertDialog.show();

        return alertDialog;
    }

    /**
     * Adds a neutral button, which the listener sees as BUTTON_NEUTRAL.
     */
    public static AlertDialog newInstance(Context ctx, String title, String message,
                                          OnClickListener messageDialogFragment, int positiveButtonResId, int negativeButtonResId, int neutralButtonResId) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonResId, messageDialogFragment)
                .setNegativeButton(negativeButtonResId, messageDialogFragment)
                .setNeutralButton(neutralButtonResId, messageDialogFragment)
                .create();
        alertDialog.show();

        return alertDialog;
    }

    /**
     * Single-button variant; with setCancelable(false) the positive button is the user's only way
     * to close it.
     */
    public static AlertDialog newInstance(Context ctx, String title, String message, OnClickListener listener, int positiveButtonResId) {

        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonResId, listener)
                .create();


        alertDialog.show();
        return alertDialog;

    }
}
