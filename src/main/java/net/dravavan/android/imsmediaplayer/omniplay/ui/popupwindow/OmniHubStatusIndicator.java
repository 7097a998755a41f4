package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

/**
 * Shows a 25 by 25 pixel popup at the top right whose background colour shows a status. The
 * activity and view are static so that setStatusColor works without an instance.
 */
public class OmniHubStatusIndicator {

    /** Bundle keys of the SET_OMNI_HUB_STATUS_ICON_COLOR event: colour string and alpha (0-255). */
    public static final String KEY_COLOR = "omni_hub_status_color";
    public static final String KEY_ALPHA = "omni_hub_status_alpha";

    private PopupWindow popupWindow;
    private static Activity activity;
    private static View view;

    public OmniHubStatusIndicator(Activity activity) {
        // Writes the shared static field, so the newest instance replaces the activity for every
        // caller.
        this.activity = activity;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. Does nothing until
     * showOMNIhubIndicatorOverlay has inflated the view. color must be a format Color.parseColor accepts,
     * such as "#ff0000". alpha runs from 0 to 255, so 50 is about 20% opaque.
     */
    public static void setStatusColor(final String color, final int alpha) {

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (view != null) {

                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    shape.setColor(Color.parseColor(color));
                    shape.setCornerRadius(5);
                    shape.setAlpha(alpha);

                    view.setBackgroundDrawable(shape);
                }
            }
        });
    }

    public void showOMNIhubIndicatorOverlay() {

        if (activity == null) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.ws_status_indicator, null);

        // Created at full size, then shrunk to 25 by 25 before it is shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(view);
        popupWindow.setWidth(25);
        popupWindow.setHeight(25);

        // Placed in the top right corner with no offset.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);

        // This is replaced straight away by the rounded shape that setStatusColor posts below.
        view.setBackgroundColor(Color.TRANSPARENT);

        setStatusColor("#ff0000", 50);

        // Showing the indicator also hides the system bars.
        setStatuBarVisibility(false);
    }

    /**
     * Does nothing if the overlay was never shown.
     */
    public void dismissOMNIhubIndicatorOverlay() {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Dismisses the overlay of a finishing activity and drops the static references to it.
     */
    public void dismissOMNIhubIndicatorOverlay(Activity activity) {
        dismissOMNIhubIndicatorOverlay();
        if (OmniHubStatusIndicator.activity == activity) {
            OmniHubStatusIndicator.activity = null;
            view = null;
        }
    }

    /**
     * Does the same as dismissOMNIhubIndicatorOverlay.
     */
    public void removeOmniHubStatusIndicator() {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows or hides the status and navigation bars
     *
     * @param enable true shows the bars, false makes the activity full screen
     */
    private void setStatuBarVisibility(boolean enable) {

        if (activity == null) {
            return;
        }

        if (enable) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            View actionBarView = UIUtils.getActionBarView(activity);
            if (actionBarView != null)
                actionBarView.setVisibility(View.VISIBLE);
        } else {
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            UIUtils.hideSoftKeyboardFromFocusedView(activity, view);
        }
    }

}
