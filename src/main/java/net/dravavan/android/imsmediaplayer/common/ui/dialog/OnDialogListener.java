/*
 * Callback for two-button dialogs; each method receives the dialog id given to the factory.
 */
package net.dravavan.android.imsmediaplayer.common.ui.dialog;

public interface OnDialogListener {
	
	public void onNegativeButtonClick(int eventId);
	public void onPositiveButtonClick(int eventId);

}
