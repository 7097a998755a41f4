/*
 * Callback for single-button dialogs, receiving the dialog id given at creation.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

public interface OnDialogPostiveButtonListener {
	
	public void onPositiveButtonClick(int eventId);

}
