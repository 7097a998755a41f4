/*
 * Shows a retry/cancel alert whose title, message and caller-chosen id travel in the fragment
 * arguments set by newInstance. onCreateDialog reads them back and routes both buttons to onClick.
 * onClick passes the id to the listener given through setListener, then dismisses the dialog.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.dravavan.android.imsmediaplayer.common.R;
import net.dravavan.android.imsmediaplayer.common.utils.L;

public class RetryDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String EXTRAS_KEY_ID = "EXTRAS_KEY_ID";
    private static final String EXTRAS_KEY_TITLE = "EXTRAS_KEY_TITLE";
    private static final String EXTRAS_KEY_MESSAGE = "EXTRAS_KEY_MESSAGE";

    /**
     * Stays -1 when the arguments lack the id key, which happens only for instances not built
     * through newInstance.
     */
    private int mDialogId = -1;
    /**
     * Kept only in this field, not in the arguments, so an instance the system recreates has no
     * listener until setListener is called again; until then clicks only dismiss.
     */
    private OnDialogListener mListener;

    public static RetryDialogFragment newInstance(int dialogId, String title, String message) {
        RetryDialogFragment instance = new RetryDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(EXTRAS_KEY_ID, dialogId);
        arguments.putString(EXTRAS_KEY_TITLE, title);
        arguments.putString(EXTRAS_KEY_MESSAGE, message);

        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.label_button_retry, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setCancelable(false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key checks stop a missing entry from replacing the default: without them getInt
            // would return 0 instead of leaving -1.
            if (arguments.containsKey(EXTRAS_KEY_ID)) {
                mDialogId = arguments.getInt(EXTRAS_KEY_ID);
            }
            if (arguments.containsKey(EXTRAS_KEY_TITLE)) {
                builder.setTitle(arguments.getString(EXTRAS_KEY_TITLE));
            }
            if (arguments.containsKey(EXTRAS_KEY_MESSAGE)) {
                builder.setMessage(arguments.getString(EXTRAS_KEY_MESSAGE));
            }
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mListener != null) {
                    mListener.onPositiveButtonClick(mDialogId);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mListener != null) {
                    mListener.onNegativeButtonClick(mDialogId);
                }
                break;
            // Any other which value is logged and gets no listener call, yet the dialog is still
            // dismissed below.
            default:
                L.w("Unknown button id: " + which);
        }
        dismiss();
    }

    public void setListener(OnDialogListener listener) {
        mListener = listener;
    }
}
