/*
 * Callback that passes a popularity value on for storing locally.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.listener;

public interface TidalFeedbackListener {
    void updatePopularityInlocal(int popularity);
}
