/*
 * Shows a near-full-screen overlay above the player with the channel, the current playblock and
 * media file, network, heartbeat, temperature, location and today's service hours, plus buttons to
 * reset, exit, configure and switch channel. showMediaInfoOverlay builds and shows the window and
 * must run first, because it binds the views that init and refreshMediaInfo write to. The player
 * can then call refreshMediaInfo as the media changes. A handler timer checks every 30 seconds,
 * and the isInteract flag grants one extra period, so the overlay closes itself after about a
 * minute unless a reset tap sets the flag again. Every close through PopupWindow.dismiss runs the
 * dismiss listener, which clears the app-wide popup-visible flag and stops the timer.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadTask;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;

/**
 * Handles clicks for its own configure, exit, reset and logo views. It holds at most one window at
 * a time, because the dismiss listener sets popupWindow back to null.
 */
public class MediaInfoPopWindow implements
        View.OnClickListener {

    private static final int DEFAULT_HEIGHT = 1080;
    private static final int DEFAULT_WIDTH = 1920;

    /**
     * Display size in pixels, read each time the overlay is shown; height sets the window height.
     */
    int height;
    int width;

    private Activity activity;

    private PopupWindow popupWindow;

    private ImageView exit, configure, showChannel;


    private TextView locationTextView;
    private TextView heartbeatTextView;
    private TextView networkTextView;
    private TextView resetTextView;

    private MediaInfo mediaInfo;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * object, which must be the UI thread for the view updates in the posted runnables.
     */
    private final Handler mHandler = new Handler();
    DisplayMetrics metrics = new DisplayMetrics();

    private ProgressDialog mProgressDialog = null;

    private DisplayImageOptions mDisplayOptions;

    /**
     * Cancelled on every close path whenever it is non-null.
     */
    ImageLoadTask customerImageLoadTask;

    /**
     * Grace flag for the auto-dismiss timer: true means the next 30-second check only clears it
     * and re-arms, false means that check closes the overlay.
     */
    private boolean isInteract;

    /**
     * Only stores the arguments; nothing is inflated or shown until showMediaInfoOverlay. A null
     * mediaInfo leaves the playblock and media lines as the layout defines them.
     */
    public MediaInfoPopWindow(Activity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    public void showMediaInfoOverlay() {

        // Metrics are read again on every show, so a changed display size is picked up.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // Set before the window exists; cleared again by the dismiss listener or by
        // dismissOverlay.
        PlayerApp.getInstance().setPopupWindowVisible(true);

        // Caches the location logo in memory and on disk and keeps the previous image while
        // loading.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false).build();

        isInteract = true;

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popWindowView = layoutInflater.inflate(R.layout.media_info_fragment, null);

        // The activity must be a PlayerActivity, or this cast throws ClassCastException before any
        // window is created.
        setInfoScreenListener((PlayerActivity) activity);

        popupWindow = new BasePopupWindow(popWindowView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popWindowView);
        // Height is cut by 10 percent, e.g. 1080 pixels gives 1080 - 108 = 972, while the width
        // stays MATCH_PARENT.
        popupWindow.setHeight(height - (int)(height * 0.1));
        // The window takes focus so key events reach the focusable content view and its key
        // listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.getContentView().setFocusableInTouchMode(true);
        // Every key is consumed while the content view has focus, so keys never reach the activity
        // underneath. Back, menu, escape and info (which opened it on Philips) close the overlay on
        // ACTION_UP only; their ACTION_DOWN is swallowed too.
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_INFO) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismissOverlay();
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });
        popupWindow.showAtLocation(popWindowView, Gravity.CENTER, 0, 0);
        // Alpha 220 of 255 gives an almost opaque black backdrop behind the text.
        popWindowView.setBackgroundColor(Color.argb(220, 0, 0, 0));

        final ImageView customerlogoImageView = (ImageView) popWindowView.findViewById(R.id.customerlogoImageView);
        TextView omniplayTextView = (TextView) popWindowView.findViewById(R.id.omniplayTextView);
        ImageView logoDravavanImageView = (ImageView) popWindowView.findViewById(R.id.logoDravavanImageView);
        TextView todaySHRTextView = (TextView) popWindowView.findViewById(R.id.todaySHR);
        ImageView showChannelImageView = (ImageView) popWindowView.findViewById(R.id.showChannel);
        ImageView exitImageView = (ImageView) popWindowView.findViewById(R.id.exit);


        logoDravavanImageView.setImageResource(R.drawable.logo_dravavan);

        channelNameTextView = (TextView) popWindowView.findViewById(R.id.channelName);
        playblockTextView = (TextView) popWindowView.findViewById(R.id.playblockName);
        mediaNameTextView = (TextView) popWindowView.findViewById(R.id.mediaName);
        resetTextView = (TextView) popWindowView.findViewById(R.id.resetTextView);
        heartbeatTextView = (TextView) popWindowView.findViewById(R.id.heartbeatTextView);
        locationTextView = (TextView) popWindowView.findViewById(R.id.locationTextView);
        networkTextView = (TextView) popWindowView.findViewById(R.id.networkTextView);
        configure = ((ImageView) popWindowView.findViewById(R.id.configure));
        showChannel = ((ImageView) popWindowView.findViewById(R.id.showChannel));
        exit = ((ImageView) popWindowView.findViewById(R.id.exit));

        configure.setOnClickListener(this);
        exit.setOnClickListener(this);
        resetTextView.setOnClickListener(this);
        logoDravavanImageView.setOnClickListener(this);

        // The customer logo stays invisible unless the image loader reports success below, so a
        // missing or failed logo leaves an empty slot rather than a stale image.
        customerlogoImageView.setVisibility(View.INVISIBLE);

        String omniplayString = activity.getString(R.string.omniplay);
        // Three lines joined into one text: the app name, a version with the machine name, and the
        // current time formatted as HH.mm.ss dd.MM.yyyy at the moment the overlay opens. The time
        // is not updated afterwards.
        omniplayTextView.setText(new SpannableString(TextUtils.concat(
                Html.fromHtml("" + omniplayString + ""),
                Html.fromHtml("<br />v22.8.10 " + PreferencesManager.getInstance().getMachineName() + ""),
                Html.fromHtml("<br />Time " + UIUtils.getDateByFormat(System.currentTimeMillis(), "HH.mm.ss dd.MM.yyyy") + ""))));


        final PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

        // Both the player config and the media info must exist. If either is null, the channel,
        // playblock and media lines keep their layout text.
        if (playerConfig != null && mediaInfo != null) {
            channelNameTextView.setText(playerConfig.getChannelName());
            playblockTextView.setText(new SpannableString(TextUtils.concat(
                    Html.fromHtml("<b>Playblock:&nbsp&nbsp&nbsp</b>"),
                    Html.fromHtml("<font color=gray>" + mediaInfo.getPlayBlockTitle() + "</font>"))));
            mediaNameTextView.setText(new SpannableString(TextUtils.concat(
                    Html.fromHtml("<b>Mediafile:&nbsp&nbsp&nbsp</b>"),
                    Html.fromHtml("<font color=gray>" + mediaInfo.getMediaTitle() + "</font>"))));
        }

        final LocationServiceHours locationServiceHours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();

        // Without cached service hours, the line keeps its layout text.
        if (locationServiceHours != null && todaySHRTextView != null) {
            todaySHRTextView.setText("Service Hour: " + Utils.getTodaySHR(locationServiceHours));
        }

        final DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        if (dbMachineLocation != null && customerlogoImageView != null) {
            // The location ID fills the %d placeholder, e.g. ID 42 gives the service URL followed
            // by /thumbnailer.ashx?ID=42&WHAT=LOCATIONLOGO&tmp=0&nodef=300.
            String logosUrl = String.format(Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=LOCATIONLOGO&tmp=0&nodef=300",
                    dbMachineLocation.getLocationID());

            // Visibility follows the load result: visible only on completion, invisible on failure
            // or cancellation.
            ImageLoader.getInstance().displayImage(logosUrl, customerlogoImageView, mDisplayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    customerlogoImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    customerlogoImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    customerlogoImageView.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Runs only after all text views are bound, because init writes to the network, heartbeat
        // and location views.
        init();

        WebView previousWidgetWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
        // When isSDAvailable returns false, the previously kept widget WebView has JavaScript
        // switched off, is loaded with about:blank, and the app reference to it is cleared.
        if (previousWidgetWebView != null && !PlayerApp.getInstance().isSDAvailable()) {
            previousWidgetWebView.getSettings().setJavaScriptEnabled(false);
            previousWidgetWebView.loadUrl("about:blank");
            PlayerApp.getInstance().setPreviousWidgetWebView(null);
        }

        // Runs for every dismissal, including the exit and show-channel buttons, which call
        // dismiss directly. Removing mDismissRunnable stops the pending timer from firing after
        // the window is gone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PlayerApp.getInstance().setPopupWindowVisible(false);
                if (customerImageLoadTask != null)
                    customerImageLoadTask.cancel(true);
                if (mHandler != null)
                    mHandler.removeCallbacks(mDismissRunnable);
                popupWindow = null;
            }
        });
        // First check after 30 seconds. With isInteract true from showing, that check only clears
        // the flag, and the one at 60 seconds closes the overlay.
        mHandler.postDelayed(mDismissRunnable, 30 * 1000);

        // Closes this overlay first and then, unless the player family is DOOR_SIGN, opens the
        // channel list in its own popup. The dismiss here does not notify mInfoScreenListener.
        popWindowView.findViewById(R.id.showChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerImageLoadTask != null)
                    customerImageLoadTask.cancel(true);
                if (mHandler != null)
                    mHandler.removeCallbacks(mDismissRunnable);

                popupWindow.dismiss();

                if (playerConfig != null && playerConfig.getPlayerFamily() != PlayerConfig.PlayerFamily.DOOR_SIGN) {
                    ChannelsPopupWindow channelsDialog = new ChannelsPopupWindow(activity);
                    channelsDialog.showChannelsList();
                }

            }
        });

        // Door-sign players get no channel switch. INVISIBLE keeps the button's layout space, so
        // the other views do not shift.
        if (playerConfig != null && playerConfig.getPlayerFamily() == PlayerConfig.PlayerFamily.DOOR_SIGN) {
            popWindowView.findViewById(R.id.showChannel).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The only close path that notifies mInfoScreenListener. The listener is told before dismiss
     * runs. Once the window has already been dismissed and nulled, a call only clears the app-wide
     * visible flag.
     */
    public void dismissOverlay() {
        PlayerApp.getInstance().setPopupWindowVisible(false);

        if (popupWindow != null) {
            if (mInfoScreenListener != null)
                mInfoScreenListener.onDismissPopupWindow();
            popupWindow.dismiss();
        }
    }

    private TextView channelNameTextView;
    private TextView playblockTextView;
    private TextView mediaNameTextView;

    /**
     * Updates only the playblock and media lines; the channel name is not refreshed. A null
     * argument is ignored and the previous info stays. This must not run before
     * showMediaInfoOverlay, because the text views are bound there.
     */
    public void refreshMediaInfo(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }

        this.mediaInfo = mediaInfo;

        playblockTextView.setText(new SpannableString(TextUtils.concat(
                Html.fromHtml("<b>Playblock:&nbsp&nbsp&nbsp</b>"),
                Html.fromHtml("<font color=gray>" + mediaInfo.getPlayBlockTitle() + "</font>"))));
        mediaNameTextView.setText(new SpannableString(TextUtils.concat(
                Html.fromHtml("<b>Mediafile:&nbsp&nbsp&nbsp</b>"),
                Html.fromHtml("<font color=gray>" + mediaInfo.getMediaTitle() + "</font>"))));
    }

    /**
     * Set from the activity during showMediaInfoOverlay and called only from dismissOverlay.
     */
    private InfoScreenListener mInfoScreenListener;

    public void setInfoScreenListener(InfoScreenListener listener) {
        mInfoScreenListener = listener;
    }

    /**
     * Removes any further pending posts of itself, starts the player activity again and finishes
     * the current one.
     */
    private final Runnable mLoginActivityRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mLoginActivityRunnable);

            // finish main activity
            PlayerActivity.startActivity(activity);
            activity.finish();
        }
    };

    /**
     * Delegates to onDismiss, which decides between re-arming and closing. The same instance is
     * removed on every close path, so one removeCallbacks cancels it.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            onDismiss();
        }
    };

    /**
     * Fills the network, heartbeat and location views from current device state and cached data.
     * It also resets isInteract to true, so calling it grants the timer another grace period.
     */
    private void init() {
        isInteract = true;

        String connectionType = NetworkUtils.getNetworkTypeName(activity);
        String connectionStr = (connectionType == null) ? activity
                .getString(R.string.label_not_connected) : activity
                .getString(R.string.label_connected_to_omni);

        String ipAddr = NetworkUtils.getIPAddress(true);

        // Example: a network type name of wifi gives WIFI followed by a space and the IP address.
        // When no network is found, the type part is empty and the line starts with a space.
        String networdStr = String.format("%s %s", connectionType == null ? "" : connectionType.toUpperCase(), ipAddr);

        SpannableStringBuilder networkInfoText = new SpannableStringBuilder();
        networkInfoText.append(connectionStr);
        networkInfoText.append("\n");
        networkInfoText.append(networdStr);

        networkTextView.setText(networkInfoText);

        // A stored time of 0 or less means no heartbeat has been recorded, and it is shown as N/A.
        long lastHeartbeat = PreferencesManager.getInstance().getLastHeartbeatTime();

        String heartbeatString = activity.getString(R.string.label_last_heartbeat_s,
                lastHeartbeat > 0 ? new DateTime(lastHeartbeat).toString(Constants.TIME_DATE_FORMAT) : "N/A");

        // -9999 is the sentinel from getCurrentTemperature and selects the not-available label.
        // Any other value fills the degrees label.
        int temperature = getCurrentTemperature();
        String temperatureString = temperature == -9999 ? activity
                .getString(R.string.label_temperature_not_available) : activity
                .getString(R.string.label_temperature_d_c, String.valueOf(temperature));

        SpannableStringBuilder heartbeatInfoText = new SpannableStringBuilder();
        heartbeatInfoText.append(heartbeatString);
        heartbeatInfoText.append("\n");
        heartbeatInfoText.append(temperatureString);

        heartbeatTextView.setText(heartbeatInfoText);

        DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        // Without a cached machine location, the location view keeps its layout text.
        if (dbMachineLocation != null) {

            Spannable spannableName = new SpannableString(dbMachineLocation.getLocationName());
            spannableName.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            String address1 = dbMachineLocation.getAddress();
            String zip = dbMachineLocation.getZip();
            String city = dbMachineLocation.getCity();
            String country = dbMachineLocation.getCountry();

            String addressString = String.format("%s %s %s %s", address1, zip, city, country);

            Spannable spannableAddress = new SpannableString(addressString);
            // The second argument true makes 14 a size in density-independent pixels, so the
            // address line is smaller than the bold name above it.
            spannableAddress.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableAddress.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder locationInfoText = new SpannableStringBuilder(
                    spannableName);
            locationInfoText.append('\n');
            locationInfoText.append(spannableAddress);

            locationTextView.setText(locationInfoText);

        }
    }

    // Returns -9999 when no weather data is available
    private int getCurrentTemperature() {
        // Reads the cached weather data and logs a warning when none exists.
        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();

        if (weatherData == null) {
            L.w("Weather data not found.");
            return -9999;
        }

        return weatherData.getCurrentTemperature();
    }

    /**
     * Only ids registered in showMediaInfoOverlay reach here. showChannel has its own listener, so
     * it never arrives in this switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.configure:
                // Hands the current window to the reset routine; this overlay is not dismissed
                // here first.
                UIUtils.resetPlayer(activity, popupWindow);
                break;
            case R.id.exit:

                if (customerImageLoadTask != null)
                    customerImageLoadTask.cancel(true);
                if (mHandler != null)
                    mHandler.removeCallbacks(mDismissRunnable);
                if (popupWindow != null)
                popupWindow.dismiss();

                // On the vendor platform, a specific launcher activity is started and a player
                // restart is scheduled for one minute later on the app's global handler. The
                // runnable is also stored on the app.
                if (PlayerApp.getInstance().isAppRunInPhilips()) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName("com.tpv.app.tpvlauncher", "com.tpv.app.tpvlauncher.home.MainActivity");
                    activity.startActivity(intent);
                    Runnable restartRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PlayerApp.getInstance().restartPlayer(false);
                        }
                    };

                    PlayerApp.getInstance().getAppGlobalHandler().postDelayed(restartRunnable, TimeUnit.MINUTES.toMillis(1));
                    PlayerApp.getInstance().setAppRestartRunnable(restartRunnable);
                } else {
                    // On other devices, the player activity finishes and the home screen is
                    // brought up.
                    activity.finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            case R.id.logoDravavanImageView:
                // Two taps within one second are needed. The first sets the flag, and a second tap
                // while it is still set removes active admin if the content view is visible.
                // Example: taps at 0 s and 0.6 s trigger, but taps at 0 s, 0.6 s and 1.2 s do not
                // trigger on the third, because the first tap's runnable clears the flag at 1.0 s.
                if (isDravavanLogoClicked) {
                    if (popupWindow != null && popupWindow.getContentView() != null && popupWindow.getContentView().getVisibility() == View.VISIBLE) {
                        UIUtils.removeActiveAdmin(activity);
                    }

                }
                isDravavanLogoClicked = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDravavanLogoClicked = false;
                    }
                }, 1000);
                break;
            case R.id.resetTextView:
                // Marks interaction so the auto-dismiss timer grants another 30-second period
                // while the confirmation dialog is open. OK restarts the player, and Cancel only
                // closes the dialog.
                isInteract = true;

                AlertDialog.Builder restartPopup = new AlertDialog.Builder(activity)
                        .setTitle(R.string.title_warning)
                        .setMessage(R.string.message_restart_player)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PlayerApp.getInstance().restartPlayer(false);
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                AlertDialog restartDialog = restartPopup.create();
                restartDialog.show();
                break;
            default:
                L.w("Unknown button id: " + v.getId());
                break;
        }
    }

    /**
     * Armed by a logo tap and cleared by a runnable posted one second after each tap.
     */
    private boolean isDravavanLogoClicked;

    /**
     * Called by the timer. With isInteract true, it clears the flag and posts itself again after
     * 30 seconds; otherwise it closes through dismissOverlay so the listener is notified. Example:
     * a reset tap at 40 s sets the flag, so the 60 s check re-arms to 90 s instead of closing.
     */
    private void onDismiss() {

        if (isInteract) {
            isInteract = false;
            mHandler.postDelayed(mDismissRunnable, 30 * 1000);

            return;
        } else {
            if (!isInteract) {
                dismissOverlay();
            }
        }
    }
}
