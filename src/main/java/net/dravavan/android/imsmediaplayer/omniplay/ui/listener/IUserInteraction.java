/*
 * Callback that receives a flag saying whether the user interacted.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.listener;

public interface IUserInteraction {
    void onUserInteracation(boolean isUserInteracted);
}
