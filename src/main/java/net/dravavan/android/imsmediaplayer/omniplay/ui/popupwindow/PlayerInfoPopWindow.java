/*
 * Shows an overlay with the current date and time, device model, serial, machine name and stored
 * location address over the given activity, then closes it by itself. showPlayerInfo sizes the
 * popup from the display metrics and the saved player orientation, fills the views and arms a
 * 30-second handler timer. The timer and isInteract form a two-step countdown: the first tick only
 * clears the flag and re-arms, and the second dismisses. PlayerApp's popup-visible flag is true
 * while shown, and every dismissal resets it and cancels any pending tick.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;

public class PlayerInfoPopWindow {
	
	private Activity activity;
	private PopupWindow popupWindow;
    private final Handler mHandler = new Handler();
	private boolean isInteract;
    /**
     * Static and overwritten with the measured display size on each showPlayerInfo call, so it is
     * shared by all instances and holds the last screen measured.
     */
    private static int DEFAULT_WIDTH = 1920;
    private static int DEFAULT_HEIGHT = 1080;
	
	public PlayerInfoPopWindow(Activity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("deprecation")
	public void showPlayerInfo() {
		final DisplayMetrics metrics = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		DEFAULT_HEIGHT = metrics.heightPixels;
		DEFAULT_WIDTH = metrics.widthPixels;
		
		PlayerApp.getInstance().setPopupWindowVisible(true);
		isInteract = true;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.fragment_player_info, null);
		
		popupWindow = new BasePopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);

		final PlayerConfig pc = PlayerConfigBackFile.getInstance().getPlayerConfig();
		
		int textSize = 48;
		// Portrait swaps the axes of the metrics. On a 1920x1080 display, portrait gives a popup
		// 1080 wide and 720 high (1920 - 1200) with 32 dip text, and landscape gives 1920 by 780
		// (1080 - 300) with 48 dip. A null config takes the landscape branch.
		if (pc != null && pc.isPortrait()) {
			popupWindow.setWidth(DEFAULT_HEIGHT);
			popupWindow.setHeight(DEFAULT_WIDTH - 1200);
			
			textSize = 32;
		} else {
			popupWindow.setWidth(DEFAULT_WIDTH);
			popupWindow.setHeight(DEFAULT_HEIGHT - 300);
		}
		
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);

		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || 
						keyCode == KeyEvent.KEYCODE_VOLUME_UP || 
						keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					
					return true;
				}
				
				return false;
			}			
		});
		
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		popupView.setBackgroundColor(Color.argb(220, 0, 0, 0));

		TextView dateTimeTextView = (TextView) popupView.findViewById(R.id.dateTime);
		TextView modelTextView = (TextView) popupView.findViewById(R.id.model);
		TextView macAdressTextView = (TextView) popupView.findViewById(R.id.serialNumber);
		TextView locationTextView = (TextView) popupView.findViewById(R.id.location);
		TextView locationAddressTextView = (TextView) popupView.findViewById(R.id.locationAdd);
		TextView playerName = (TextView) popupView.findViewById(R.id.playerName);
		
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

		String formattedDate = String.valueOf(dateFormat.format(System.currentTimeMillis()));
		dateTimeTextView.setText(formattedDate);
		
		modelTextView.setText(Build.MODEL);
		macAdressTextView.setText(SystemUtils.getSerial(PlayerApp.getInstance()));
		
		// The location comes from a cached singleton; when none is stored, both location views
		// keep their layout text.
		final DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        if (dbMachineLocation != null) {
            isInteract = true;
        	Spannable spannableLocation = new SpannableString(dbMachineLocation.getLocationName());
        	spannableLocation.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spannableLocation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationTextView.setText(spannableLocation.toString().toUpperCase());
            
	        String locationAddress = dbMachineLocation.getAddress();
	        String zipCode = dbMachineLocation.getZip();
	        String city = dbMachineLocation.getCity();
	        String country = dbMachineLocation.getCountry();
            
	        // The parts are joined with single spaces, and a null part prints as the text "null".
	        Spannable spannableLocAddress = new SpannableString(String.format("%s %s %s %s", locationAddress, zipCode, city, country));
            spannableLocAddress.setSpan(new AbsoluteSizeSpan(textSize, true), 0, spannableLocAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationAddressTextView.setText(spannableLocAddress.toString());
        }
        
        // A view holds only one OnKeyListener, so this one replaces the listener set above. It
        // consumes every key, volume keys included, and closes only on the key-up of Back, Menu or
        // Escape.
        popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK || 
						keyCode == KeyEvent.KEYCODE_MENU || 
						keyCode == KeyEvent.KEYCODE_ESCAPE) && 
						event.getAction() == KeyEvent.ACTION_UP) {

					dismissOverlay();
				}

				return true;
			}
        });

		playerName.setText(PreferencesManager.getInstance().getMachineName());

		// When a previous widget WebView is held and no SD is reported, scripting is turned off,
		// the page is blanked and the app-wide reference is cleared.
		WebView webView = PlayerApp.getInstance().getPreviousWidgetWebView();
		if (webView != null && !PlayerApp.getInstance().isSDAvailable()) {
			webView.getSettings().setJavaScriptEnabled(false);
            webView.loadUrl("about:blank"); // stop loading
			PlayerApp.getInstance().setPreviousWidgetWebView(null);
	    }

		// Runs on every dismissal path (Back, dismissOverlay or the timer), so the visible flag is
		// reset and a queued tick cannot fire after the popup has closed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				PlayerApp.getInstance().setPopupWindowVisible(false);
		        if (mHandler != null) {
		        	mHandler.removeCallbacks(mDismissRunnable);
		        }
			}
		});
		
        mHandler.postDelayed(mDismissRunnable, 30000);
	}
	
	/**
	 * The null check covers a call made before showPlayerInfo; the dismiss listener then also
	 * cancels the timer.
	 */
	public void dismissOverlay() {
		PlayerApp.getInstance().setPopupWindowVisible(false);
		if(popupWindow != null)
			popupWindow.dismiss();
	}
	
    /**
     * Timer step: while isInteract is true it flips to false and re-arms for 30 s, and once it is
     * false the popup is dismissed. One show therefore lasts about 60 s unless it is closed
     * earlier.
     */
    private void onDismiss() {
        if (isInteract) {
        	isInteract = false;
            mHandler.postDelayed(mDismissRunnable, 30000);
        } else {
			if (!isInteract) {
				popupWindow.dismiss();
			}
        }
    }
    
    private final Runnable mLoginActivityRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mLoginActivityRunnable);

            PlayerActivity.startActivity(activity);
			activity.finish();
        }
    };
    
    /**
     * Kept in a field so the same instance can be posted and later removed with removeCallbacks.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            onDismiss();
        }
    };
}
