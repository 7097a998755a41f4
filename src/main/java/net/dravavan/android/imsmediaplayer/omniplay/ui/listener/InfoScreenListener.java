/*
 * Callbacks for showing the info screen and handling popup dismissal.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.listener;

public interface InfoScreenListener {

    void showInfoScreen();

    void onDismissPopupWindow();
}
