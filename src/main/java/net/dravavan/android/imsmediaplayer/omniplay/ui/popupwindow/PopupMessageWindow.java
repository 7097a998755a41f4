/*
 * Shows a near-full-screen message popup with a heading and a countdown, and resets the player
 * when the countdown ends. showChannelChangeOverlay builds the popup and starts a java.util.Timer
 * whose CountTimer ticks once a second off the UI thread and posts each update to it. Each tick
 * rewrites the message with the shared counter. The timer stops when the popup is no longer
 * showing, when the activity is finishing, or when the counter runs out.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class PopupMessageWindow {

	private Activity activity;
	private PopupWindow popupWindow;
    private final Handler mHandler = new Handler();
	private boolean isInteract;
	int height, width;
	private String popupMessage = "";
	private String popupHeadMessage = "";

	public PopupMessageWindow(Activity activity, String popupHead, String popMessage) {
		this.activity = activity;
		this.popupMessage = popMessage;
		this.popupHeadMessage = popupHead;
	}
	
	DisplayMetrics metrics = new DisplayMetrics(); 
	private TextView popupTextView;
	
	public void showChannelChangeOverlay() {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		
		isInteract = true;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_message, new LinearLayout(activity));
		
		popupWindow = new BasePopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		// This is the screen height less 10 percent, truncated: 1080 becomes 1080 - 108 = 972.
		popupWindow.setHeight(height - (int) (height * .10));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);

		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					return true;
				}
				
				return false;
			}			
		});
		
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		popupView.setBackgroundColor(Color.argb(180, 0, 0, 0));

		 WebView webView = PlayerApp.getInstance().getPreviousWidgetWebView();
		 if (webView != null && !PlayerApp.getInstance().isSDAvailable()) {
			 	webView.getSettings().setJavaScriptEnabled(false);
	            webView.loadUrl("about:blank"); // stop loading
			 	PlayerApp.getInstance().setPreviousWidgetWebView(null);
		 }

		popupTextView = (TextView) popupView.findViewById(R.id.popupText);
		TextView popupHeadTextView = (TextView) popupView.findViewById(R.id.popupHeadText);

		popupHeadTextView.setText(popupHeadMessage);
		popupTextView.setText(popupMessage);

		Timer timer = new Timer();
		// Fires at once and then every 1000 ms, so the first text shows 60 and the reset comes on
		// the 61st tick, about 60 s later.
		timer.schedule(new CountTimer(timer, popupWindow), 0, 1000);

        // Replaces the listener above and swallows Back, so Back cannot close the countdown; other
        // keys pass through.
        popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				
				return false;
			}
        });
	}

	/**
	 * Belongs to the instance and is not reset when showing, so showing the same instance again
	 * resumes from the remaining count.
	 */
	private int counter = 60;

	public void dismissOverlay() {
		if(popupWindow != null)
		popupWindow.dismiss();
	}
	
	/**
	 * Keeps its own Timer so it can cancel itself, along with the popup it was started for.
	 */
	private class CountTimer extends TimerTask {
		Timer countTimer;
		PopupWindow popupWindow;
		CountTimer(Timer countTimer, PopupWindow popupWindow) {
			this.countTimer = countTimer;
			this.popupWindow = popupWindow;
		}

		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Checked first, so a popup closed elsewhere, such as through dismissOverlay,
					// stops the countdown without resetting the player.
					if (!popupWindow.isShowing() || activity.isFinishing()) {
						countTimer.cancel();
						return;
					}
					if (counter > 0) {
						popupTextView.setVisibility(View.VISIBLE);
						// The post-decrement shows the current value and then lowers it, so the
						// text reads 60 on one tick and 59 on the next.
						popupTextView.setText(popupMessage + " " + String.valueOf(counter--) + " in Secs");
					} else {
						countTimer.cancel();
						UIUtils.resetPlayer(activity, popupWindow);
					}
				}
			});
		}
	}
}
