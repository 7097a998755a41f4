/*
 * Non-cancelable, untitled dialog fragment that shows a string resource in the dialog_progress
 * layout. The resource id is kept in the arguments Bundle, and setMessage can swap the text once
 * the view exists. A usage counter lets several callers share one instance: each marks use with
 * setUsed(true) and releases it with setUsed(false), and isUsed reports whether any use is still
 * open.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.atomic.AtomicInteger;

import net.dravavan.android.imsmediaplayer.common.R;

/**
 * Generic dialog with message to use as progress dialog
 *
 */
public class ProgressDialogFragment extends DialogFragment {
	
	public static final String TAG_PROGRESS_DIALOG = "TAG_PROGRESS_DIALOG";
	
	private static final String EXTRAS_KEY_MESSAGE_RES_ID = "EXTRAS_KEY_MESSAGE_RES_ID";
	
    private TextView mMessageTextView;
	
	/**
	 * Count of open uses, kept at zero or above by setUsed.
	 */
	private AtomicInteger mUsedByCount = new AtomicInteger(0);

	public static ProgressDialogFragment newInstance(int messageResId) {
		ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
		
		Bundle args = new Bundle();
		args.putInt(EXTRAS_KEY_MESSAGE_RES_ID, messageResId);
		progressDialogFragment.setArguments(args);
		
		// Set on the fragment before it is shown, so DialogFragment does not let back or an
		// outside touch cancel it.
		progressDialogFragment.setCancelable(false);
		return progressDialogFragment;
	}	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // FEATURE_NO_TITLE must be requested before the dialog gets its content view, which
	    // DialogFragment attaches after this method returns.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCancelable(false);
	    
	    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes every back key event, so back cannot close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK)
			         return true;
			     else
			         return false;
			}
		});
	    return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_progress, container, false);
		
		Bundle args = getArguments();
		// getInt yields 0 if the key is missing.
		int messageResId = args.getInt(EXTRAS_KEY_MESSAGE_RES_ID);
		
		mMessageTextView = (TextView) view.findViewById(R.id.messageTextView);
		mMessageTextView.setText(messageResId);
		return view;
	}
	
	/**
	 * True whenever the fragment holds a Dialog; it does not check Dialog.isShowing.
	 */
	public boolean isDialogVisible() {
		return getDialog() != null;
	}
	
	public int getMessageResId() {
		Bundle args = getArguments();
		return args.getInt(EXTRAS_KEY_MESSAGE_RES_ID);
	}
	
	/**
	 * Before onCreateView runs the text view is null and the call does nothing; the arguments are
	 * not updated, so a recreated view shows the original message.
	 */
	public void setMessage(int messageResId) {
		if (mMessageTextView != null) {
			mMessageTextView.setText(messageResId);
		}
	}
	
	public boolean isUsed() {
		return mUsedByCount.get() > 0;
	}
	
	/**
	 * Example: two callers increment to 2, one releases to 1 and isUsed stays true; a release at 0
	 * goes to -1 and is reset to 0.
	 */
	public void setUsed(boolean isIncrement) {
		if (isIncrement) {
			mUsedByCount.incrementAndGet();
		} else {
			if (mUsedByCount.decrementAndGet() < 0) {
				mUsedByCount.set(0);
			}
		}
	}
}
