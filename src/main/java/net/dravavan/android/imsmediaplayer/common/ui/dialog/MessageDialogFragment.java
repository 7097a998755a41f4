/*
 * Single-button dialog fragment whose title, message, button label and id travel in the arguments
 * Bundle set by newInstance, so they survive recreation, while the click listener is set
 * separately with setListener. onCreateDialog reads the Bundle into an AlertDialog, and onClick
 * reports the positive button to the listener with the stored id before dismissing. Back key,
 * outside touch and cancel are all blocked, so the button is the way out.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Strings;

import net.dravavan.android.imsmediaplayer.common.R;
import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Simple single button message dialog. Allows to set all data (title, message, button label, callback) using a factory method.
 *
 */
public class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String EXTRAS_KEY_ID = "EXTRAS_KEY_ID";
    private static final String EXTRAS_KEY_TITLE = "EXTRAS_KEY_TITLE";
    private static final String EXTRAS_KEY_MESSAGE = "EXTRAS_KEY_MESSAGE";
    private static final String EXTRAS_KEY_BUTTON_TEXT = "EXTRAS_KEY_BUTTON_TEXT";

    /**
     * Read from the arguments in onCreateDialog; stays -1 if the key is absent, and is the value
     * onClick hands to the listener.
     */
    private int mDialogId = -1;

    /**
     * Held only in this field, so a fragment the system recreates from its arguments has no
     * listener and a click just dismisses.
     */
    private OnDialogPostiveButtonListener mListener;


    /**
     * A null or empty title is not stored, so no title is set; the message is stored as given.
     * buttonLabelResId carries the label text itself, and a null or empty value leaves the key out
     * so the dialog uses R.string.label_button_close.
     */
    public static MessageDialogFragment newInstance(int dalogId, String title, String message, String buttonLabelResId) {
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRAS_KEY_ID, dalogId);
        if (!TextUtils.isEmpty(title)) {
            args.putString(EXTRAS_KEY_TITLE, title);
        }
        args.putString(EXTRAS_KEY_MESSAGE, message);

        if (!Strings.isNullOrEmpty(buttonLabelResId)) {
            args.putString(EXTRAS_KEY_BUTTON_TEXT, buttonLabelResId);
        }


        messageDialogFragment.setArguments(args);
        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();
        // getArguments is null only for a fragment not built through newInstance; the builder then
        // gets no content and no button.
        if (args != null) {
            if (args.containsKey(EXTRAS_KEY_ID)) {
                mDialogId = args.getInt(EXTRAS_KEY_ID);
            }


            if (args.containsKey(EXTRAS_KEY_TITLE)) {
                builder.setTitle(args.getString(EXTRAS_KEY_TITLE));
            }

            if (args.containsKey(EXTRAS_KEY_MESSAGE)) {
                builder.setMessage(args.getString(EXTRAS_KEY_MESSAGE));
            }

            // Key listeners consume the back key, so the back button cannot close the dialog
            if (args.containsKey(EXTRAS_KEY_BUTTON_TEXT)) {
                // The fragment itself is the click listener, so the button leads to onClick below.
                builder.setPositiveButton(args.getString(EXTRAS_KEY_BUTTON_TEXT), this).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            event.getAction();
                        }
                        // Returning true for KEYCODE_BACK, on both down and up events, marks the
                        // key handled; any other key returns false and is processed as usual.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            } else {
                builder.setPositiveButton(R.string.label_button_close, this).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            event.getAction();
                        }
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

            }

            builder.setCancelable(false);

        }


        // Cancel flags are set on the created Dialog as well as on the builder, and outside
        // touches are ignored.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Any button other than positive is only logged; dismiss runs in every case, so the dialog
     * closes even with no listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mListener != null) {
                    mListener.onPositiveButtonClick(mDialogId);
                }
                break;

            default:
                L.w("Unknown button id: " + which);
                break;
        }

        dismiss();
    }

    public void setListener(OnDialogPostiveButtonListener listener) {
        this.mListener = listener;
    }

}
