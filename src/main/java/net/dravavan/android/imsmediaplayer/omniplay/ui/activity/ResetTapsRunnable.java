/*
 * Clears every pending callback on a PlayerActivity's tap-reset handler and sets its tap count
 * back to zero.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

class ResetTapsRunnable implements Runnable {

  final PlayerActivity playerActivity;

  ResetTapsRunnable(PlayerActivity playerActivity) {
    this.playerActivity = playerActivity;
  }

  @Override
  public void run() {
    playerActivity.resetNoOfTapsHandler.removeCallbacksAndMessages(null);
    playerActivity.numberOfTaps = 0;
  }

}
