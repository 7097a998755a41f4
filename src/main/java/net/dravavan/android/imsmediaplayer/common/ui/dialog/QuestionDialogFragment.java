/*
 * Two-button question dialog fragment. newInstance stores id, title, message and optional button
 * labels in the arguments Bundle, onCreateDialog builds a non-cancelable AlertDialog from them,
 * and onClick forwards positive or negative clicks with the id to an OnDialogListener set by
 * setListener, then dismisses. Two factories also write a Context and a positioning flag into
 * static fields shared by every instance, which onStart reads to move the window toward the bottom
 * of the screen. Each static field keeps the value from the last factory call that assigned it.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Two button question dialog. Allows to set all data (title, message, button labels, callback) using a factory method.
 *
 */
public class QuestionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String EXTRAS_KEY_ID = "EXTRAS_KEY_ID";
	private static final String EXTRAS_KEY_TITLE = "EXTRAS_KEY_TITLE";
	private static final String EXTRAS_KEY_MESSAGE = "EXTRAS_KEY_MESSAGE";
	private static final String EXTRAS_KEY_POSITIVE_BUTTON = "EXTRAS_KEY_POSITIVE_BUTTON";
	private static final String EXTRAS_KEY_NEGATIVE_BUTTON = "EXTRAS_KEY_NEGATIVE_BUTTON";

	/**
	 * Default when the arguments lack an id; passed to both listener callbacks.
	 */
	private int mDialogId = -1;
	/**
	 * Static, so shared by all instances and kept after the dialog is gone; onStart uses it only
	 * for display metrics.
	 */
	private static Context context;
	/**
	 * Static; set only by the seven-argument factory and left unchanged by the others.
	 */
	private static boolean isPositioned;

	private OnDialogListener mListener;

	/**
	 * Title and message are stored even when null, and no button labels are stored, so the dialog
	 * uses the platform OK and Cancel labels.
	 */
	public static QuestionDialogFragment newInstance(int dialogId, String title, String message) {
		QuestionDialogFragment getQuestionDialogFragment = new QuestionDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRAS_KEY_ID, dialogId);
		args.putString(EXTRAS_KEY_TITLE, title);
		args.putString(EXTRAS_KEY_MESSAGE, message);

		getQuestionDialogFragment.setArguments(args);
		return getQuestionDialogFragment;
	}

	/**
	 * putString records the keys even for null labels, so the containsKey checks in onCreateDialog
	 * succeed and a null label is passed on rather than replaced by the default.
	 */
	public static QuestionDialogFragment newInstance(int dialogId, String title, String message, String positiveButton,
													 String negativeButton, Context ctx) {
		QuestionDialogFragment getQuestionDialogFragment = new QuestionDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRAS_KEY_ID, dialogId);
		args.putString(EXTRAS_KEY_TITLE, title);
		args.putString(EXTRAS_KEY_MESSAGE, message);
		args.putString(EXTRAS_KEY_POSITIVE_BUTTON, positiveButton);
		args.putString(EXTRAS_KEY_NEGATIVE_BUTTON, negativeButton);
        context = ctx;

		getQuestionDialogFragment.setArguments(args);
		return getQuestionDialogFragment;
	}


	/**
	 * Also stores isPositioned for onStart; the Context and the flag go to static fields, not the
	 * Bundle.
	 */
	public static QuestionDialogFragment newInstance(int dialogId, String title, String message, String positiveButton,
													 String negativeButton, Context ctx, boolean isPositioned) {
		QuestionDialogFragment getQuestionDialogFragment = new QuestionDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRAS_KEY_ID, dialogId);
		args.putString(EXTRAS_KEY_TITLE, title);
		args.putString(EXTRAS_KEY_MESSAGE, message);
		args.putString(EXTRAS_KEY_POSITIVE_BUTTON, positiveButton);
		args.putString(EXTRAS_KEY_NEGATIVE_BUTTON, negativeButton);
		context = ctx;
		QuestionDialogFragment.isPositioned = isPositioned;

		getQuestionDialogFragment.setArguments(args);
		return getQuestionDialogFragment;
	}


	/**
	 * Same Bundle as the six-argument factory, but leaves the static Context untouched.
	 */
	public static QuestionDialogFragment newInstance(int dialogId, String title, String message, String positiveButton,
													 String negativeButton) {
		QuestionDialogFragment getQuestionDialogFragment = new QuestionDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRAS_KEY_ID, dialogId);
		args.putString(EXTRAS_KEY_TITLE, title);
		args.putString(EXTRAS_KEY_MESSAGE, message);
		args.putString(EXTRAS_KEY_POSITIVE_BUTTON, positiveButton);
		args.putString(EXTRAS_KEY_NEGATIVE_BUTTON, negativeButton);

		getQuestionDialogFragment.setArguments(args);
		return getQuestionDialogFragment;
	}

	/**
	 * Runs once the dialog window exists. With BOTTOM gravity, layoutParams.y is the offset up
	 * from the bottom edge: on a display 1920 pixels high it becomes 1920 / 10 = 192 pixels.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Optionally place the dialog near the bottom of the screen
		if (context!= null && isPositioned) {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

			Window window = getDialog().getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			layoutParams.y = displayMetrics.heightPixels /10;
			window.setAttributes(layoutParams);
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Together with setCanceledOnTouchOutside below, the user must pick a button to close the
		// dialog.
		builder.setCancelable(false);
		Bundle args = getArguments();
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

			// A missing key falls back to android.R.string.ok, and for the negative button to
			// android.R.string.cancel; only the three-argument factory leaves these keys out.
			if (args.containsKey(EXTRAS_KEY_POSITIVE_BUTTON)) {
				builder.setPositiveButton(args.getString(EXTRAS_KEY_POSITIVE_BUTTON), this);
			} else {
				builder.setPositiveButton(android.R.string.ok, this);
			}

			if (args.containsKey(EXTRAS_KEY_NEGATIVE_BUTTON)) {
				builder.setNegativeButton(args.getString(EXTRAS_KEY_NEGATIVE_BUTTON), this);
			} else {
				builder.setNegativeButton(android.R.string.cancel, this);
			}

		}

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The listener callback runs before dismiss, and dismiss follows every click; unknown button
	 * ids are only logged.
	 */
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

			default:
				L.w("Unknown button id: " + which);
				break;
		}

		dismiss();
	}

	/**
	 * Not saved in the arguments, so it has to be set again on a recreated fragment.
	 */
	public void setListener(OnDialogListener listener) {
		this.mListener = listener;
	}
}
