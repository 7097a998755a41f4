/*
 * Popup window base whose constructors both hide system navigation on the content view. The
 * three-argument form creates a non-focusable window.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.view.View;
import android.widget.PopupWindow;

import net.dravavan.android.imsmediaplayer.omniplay.utils.AppUtils;

public class BasePopupWindow extends PopupWindow  {

    public BasePopupWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        AppUtils.hideNavigation(contentView);
    }
}
