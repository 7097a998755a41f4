/*
 * Shows a small note-styled popup for a mail attachment at a random spot near the top-left, with a
 * timestamp, subject, body, sender and, optionally, the first attached image. showPostitPopup
 * builds the popup, picks a random background, loads the image on a single-thread executor, hides
 * the system bars and schedules dismissOverlay on the handler. dismissOverlay closes the popup and
 * shuts down the executor, and the next show creates a new one.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MailAttachment;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadExecutor;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class PostitPopupWindow {
    /**
     * This is the height in pixels; the width is this plus 140, giving a 440 by 300 popup on any
     * screen size.
     */
    private static final int POPUP_WIDTH = 300;
    private Activity activity;
	private PopupWindow popupWindow;
    private final Handler mHandler = new Handler();
	int height, width;
	private ExecutorService mExecutorService;
	private MailAttachment mailAttachment;
	
	public PostitPopupWindow(Activity activity, MailAttachment mailAttachment) {
		this.activity = activity;

		this.mailAttachment = mailAttachment;
	}
	
	DisplayMetrics metrics = new DisplayMetrics(); 
	
	@SuppressLint("InflateParams") 
	public void showPostitPopup() {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;


        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.postit_popup, new LinearLayout(activity));
		
		popupWindow = new BasePopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(POPUP_WIDTH + 140);
		popupWindow.setHeight(POPUP_WIDTH);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);

		popupWindow.getContentView().setFocusableInTouchMode(true);
		// Each offset is 0 to 149 pixels from the top-left corner, because the int cast truncates
		// the random double below 150.
		popupWindow.showAtLocation(popupView, Gravity.LEFT | Gravity.TOP, (int) (Math.random() * 150), (int) (Math.random() * 150));
		
		Typeface timesBoldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/IndieFlower.ttf");
		Typeface fromBodyFont = Typeface.createFromAsset(activity.getAssets(), "fonts/ArchitectsDaughter.ttf");
		Typeface bodyFont = Typeface.createFromAsset(activity.getAssets(), "fonts/HappyMonkey-Regular.ttf");
		
		TextView datetimeTextView = (TextView) popupView.findViewById(R.id.datetimeText);
		datetimeTextView.setTypeface(timesBoldTypeface);
		
		DateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM - yy");
		String formattedDate = String.valueOf(dateFormat.format(System.currentTimeMillis()));
		datetimeTextView.setText(formattedDate);
		
		TextView subjectTextView = (TextView) popupView.findViewById(R.id.subjectText);
		subjectTextView.setTypeface(fromBodyFont, Typeface.BOLD);

		TextView bodyTextView = (TextView) popupView.findViewById(R.id.bodyText);
		bodyTextView.setTypeface(bodyFont);
		
		TextView fromTextView = (TextView) popupView.findViewById(R.id.fromText);
		fromTextView.setTypeface(bodyFont);

		ImageView attachedImage = (ImageView) popupView.findViewById(R.id.attachedImage);
		final WebView webView = PlayerApp.getInstance().getPreviousWidgetWebView();
		
		// When a previous widget WebView is held and no SD is reported, WebView's database files
		// are deleted, scripting is disabled and the page is blanked; here the app-wide reference
		// is left in place.
		if (webView != null && !PlayerApp.getInstance().isSDAvailable()) {
			activity.deleteDatabase("webview.db");
			activity.deleteDatabase("webviewCache.db");

			webView.getSettings().setJavaScriptEnabled(false);
            webView.loadUrl("about:blank");
	    }
		
		Paint shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setFilterBitmap(true);
		shadowPaint.setDither(true);
		
		RelativeLayout rootLayout = (RelativeLayout) popupView.findViewById(R.id.rootLayout);
		rootLayout.setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);
		
		int res[] = new int[]{R.drawable.ic_box_shadow_blue, 
							R.drawable.ic_box_shadow_green,
							R.drawable.ic_box_shadow_orange, 
							R.drawable.ic_box_shadow_pink, 
							R.drawable.ic_box_shadow_yellow};
		// Picks one of the five colored shadow backgrounds at random on each show.
		rootLayout.setBackgroundResource(res[new Random().nextInt(res.length)]);
		
		// set the duration 
		long timeDuration = TimeUnit.SECONDS.toMillis(15);
		if (mailAttachment.getDuration() > 0) {
			timeDuration = TimeUnit.SECONDS.toMillis(mailAttachment.getDuration());
		}
		
		subjectTextView.setText(TextUtils.isEmpty(mailAttachment.getSubject()) ? "" : mailAttachment.getSubject());
		
		bodyTextView.setText(TextUtils.isEmpty(mailAttachment.getBody()) ? "" : mailAttachment.getBody());

		String fromString = !TextUtils.isEmpty(mailAttachment.getFrom()) ? mailAttachment.getFrom() : "";
		// The label is shown even with no sender, and the concatenation leaves two spaces after
		// the colon.
		fromTextView.setText("From: " + " " + fromString);

		// Only the first media attachment is used, and only when it has a non-empty download URL;
		// otherwise the image view is removed from the layout.
		if (mailAttachment.getMailMediaAttachments() != null && mailAttachment.getMailMediaAttachments().size() > 0 &&
				!TextUtils.isEmpty(mailAttachment.getMailMediaAttachments().get(0).getDownloadURL())) {

			// Created lazily with one thread, so image loads run one at a time off the UI thread.
			if (mExecutorService == null) {
				mExecutorService = Executors.newFixedThreadPool(1);
			}

			mExecutorService.execute(new ImageLoadExecutor(mailAttachment.getMailMediaAttachments().get(0).getDownloadURL(), attachedImage, activity));
		} else {
			attachedImage.setVisibility(View.GONE);
		}
		
		setStatuBarVisibility(false, popupView);
		
		// The runnable is anonymous and not kept, so it cannot be cancelled, and it calls
		// dismissOverlay even if the note has already closed.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
					dismissOverlay();
			}
		}, timeDuration);
	}
	
	/**
	 * The executor is nulled after shutdown, so a repeated call skips it.
	 */
	public void dismissOverlay() {
		if(popupWindow != null) {
			popupWindow.dismiss();
		}
		if (mExecutorService != null) {
			mExecutorService.shutdown();
			mExecutorService = null;
		}
	}
	
	/**
	 * With true, this clears fullscreen, restores the default system UI and shows the action bar
	 * if UIUtils finds one. With false, it enters sticky immersive fullscreen and hides the soft
	 * keyboard for rootView.
	 */
	private void setStatuBarVisibility(boolean isVisible, View rootView) {
		if (isVisible) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().getDecorView().setSystemUiVisibility(0);
			View actionBarView = UIUtils.getActionBarView(activity);
			if (actionBarView != null)
				actionBarView.setVisibility(View.VISIBLE);
		} else {
            final View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            UIUtils.hideSoftKeyboardFromFocusedView(activity, rootView);
		}
	}
}
