/*
 * Declares a single hook for turning off default focus highlighting.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.listener;

public interface IBasePopupWindow {
    void disableDefaultFocusHighlightEnabled();
}
