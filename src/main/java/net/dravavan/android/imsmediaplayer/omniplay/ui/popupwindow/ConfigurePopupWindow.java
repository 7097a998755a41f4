/*
 * Shows a full-screen status overlay on top of the player activity with the clock, today's service
 * hours, machine name, app name and version string, last heartbeat, temperature, location and IP
 * address, plus reboot, configure, exit-to-launcher and quit buttons. showMediaInfoOverlay builds
 * the window and arms a 30-second timer on mHandler. onDismiss, run by that timer, uses its first
 * run to clear isInteract and closes the overlay through dismissOverlay on the next. The popup's
 * dismiss listener, dismissOverlay and the button handlers share mHandler, mDismissRunnable and
 * popupWindow. PlayerApp's media-info-visible flag is raised on show and cleared whenever the
 * overlay goes away.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

/**
 * Serves as the click listener for the logo and the four buttons, and onClick dispatches on the
 * clicked view's id.
 */
public class ConfigurePopupWindow implements View.OnClickListener {

    /**
     * Package and activity class that the exit button launches in a new task as the home screen.
     */
    private static final String PHILIPS_HOME_APP_PACKAGE = "com.tpv.app.tpvlauncher";
    private static final String PHILIPS_HOME_APP_ACTIVITY = "com.tpv.app.tpvlauncher.home.MainActivity";

    private PopupWindow popupWindow;
    private Activity activity;
    /**
     * Set on show and by the reboot button; while true, the auto-dismiss timer reschedules itself
     * once more instead of closing the overlay.
     */
    private boolean isInteract;
    private ImageView dravavanLogoImageView;
    /**
     * Set by a logo click and cleared by a runnable posted one second later, so a second click
     * inside that second is treated as a double tap.
     */
    private boolean isDravavanLogoClicked;
    private InfoScreenListener mInfoScreenListener;

    private final Handler mHandler = new Handler();;

    /**
     * Kept as one instance so that removeCallbacks can cancel exactly the pending auto-dismiss.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            onDismiss();
        }
    };

    private ProgressDialog mProgressDialog = null;

    public ConfigurePopupWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds and shows the overlay, fills each field from app singletons and preferences, wires
     * the buttons and starts the auto-dismiss timer. Fields whose source is null or empty keep
     * their layout defaults.
     */
    public void showMediaInfoOverlay() {
        DisplayMetrics displaymetrics     = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        int width = displaymetrics.widthPixels;

        PlayerApp.getInstance().setMediaInfoVisible(true);

        // The fonts are stored on PlayerApp before any text view is set up, because every field
        // below reads its typeface back from there.
        PlayerApp.getInstance().setFontBold(Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Bold.ttf"));
        PlayerApp.getInstance().setFont(Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Regular.ttf"));
        PlayerApp.getInstance().setFontLight(Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Light.ttf"));

        LayoutInflater layoutInflater
                = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_configure_popup_screen, null);
        popupWindow = new BasePopupWindow(
                popupView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        // The height is forced to the display's pixel height from the metrics read above, on top
        // of the MATCH_PARENT size.
        popupWindow.setHeight(height);
        // Focus and touch-mode focus are needed for the content view's key listener to receive
        // remote or keyboard keys.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only back, menu and escape close the overlay, and only on key release. Returning
                // true consumes every key, so no other key reaches the activity while the overlay
                // is open.
                if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_ESCAPE) && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissOverlay();
                }

                return true;
            }
        });

        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);

        isInteract = true;
        // The cast requires the host activity to be a PlayerActivity; any other Activity throws
        // ClassCastException here.
        setInfoScreenListener(((PlayerActivity) activity));

        dravavanLogoImageView = (ImageView)popupView.findViewById(R.id.dravavanLogo);
        dravavanLogoImageView.setOnClickListener(this);

        TextView datetimeTextView = (TextView)popupView.findViewById(R.id.datetimeTextView);
        datetimeTextView.setTypeface(PlayerApp.getInstance().getFontLight());
        // Bold white time, two non-breaking spaces, then the date in grey; at 14:05:09 the first
        // part reads 14.05.09.
        String dateTime1Txt = "<b><font color='#ffffff'>" + UIUtils.getDateByFormat(System.currentTimeMillis(), "HH.mm.ss") + "</font></b>";
        SpannableString nameSpann = new SpannableString(TextUtils.concat(Html.fromHtml(dateTime1Txt),
                Html.fromHtml("&nbsp;&nbsp;"),
                Html.fromHtml("<font color='#dedede'>" + UIUtils.getDateByFormat(System.currentTimeMillis(), "dd.MM.yyyy") + "</font>")));

        datetimeTextView.setText(nameSpann);

        TextView shrTextView = (TextView)popupView.findViewById(R.id.shrTextView);
        shrTextView.setTypeface(PlayerApp.getInstance().getFontLight());
        LocationServiceHours locationServiceHours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
        if (locationServiceHours != null) {
            // Shown only when service hours are cached; otherwise the layout text stays.
            shrTextView.setText("Service Hours: " + Utils.getTodaySHR(locationServiceHours));
        }

        TextView playerNameTextView = (TextView)popupView.findViewById(R.id.playerNameTextView);
        playerNameTextView.setTypeface(PlayerApp.getInstance().getFontBold());
        playerNameTextView.setText(PreferencesManager.getInstance().getMachineName());

        TextView appVersionTextView = (TextView)popupView.findViewById(R.id.appVersionTextView);
        appVersionTextView.setTypeface(PlayerApp.getInstance().getFontLight());
        SpannableString appVersionStr = new SpannableString(TextUtils.concat(
                        Html.fromHtml(activity.getString(R.string.omniplay)),
                        Html.fromHtml("&nbsp;&nbsp;"),
                        Html.fromHtml("v22.8.10")));

        appVersionTextView.setText(appVersionStr);

        TextView heartbeatTextView = (TextView)popupView.findViewById(R.id.heartbeatTextView);
        heartbeatTextView.setTypeface(PlayerApp.getInstance().getFontLight());
        long mLastHeartbeatTime = PreferencesManager.getInstance().getLastHeartbeatTime();
        // A stored heartbeat time of zero or less is shown as N/A instead of being formatted.
        if (mLastHeartbeatTime > 0) {
            String dateTxt = "<b><font color='#ffffff'>" + UIUtils.getDateByFormat(mLastHeartbeatTime, "HH.mm.ss") + "</font></b>";
            SpannableString heartbeatTxt = new SpannableString( TextUtils.concat(Html.fromHtml(dateTxt),
                    Html.fromHtml("&nbsp;&nbsp;"),
                    Html.fromHtml("<font color='#dedede'>" + UIUtils.getDateByFormat(mLastHeartbeatTime, "dd.MM.yyyy") + "</font>")));

            heartbeatTextView.setText(heartbeatTxt);
        } else {
            heartbeatTextView.setText("N/A");
        }

        // Weather temperature
        TextView temperatureTextView = (TextView)popupView.findViewById(R.id.temperatureTextView);
        temperatureTextView.setTypeface(PlayerApp.getInstance().getFont());
        WeatherData mWeatherData = PlayerApp.getInstance().getWeatherDataInfo();
        // Each link of the weather chain is checked, so a partly filled WeatherData leaves the
        // field blank instead of throwing.
        if ((mWeatherData != null) && (mWeatherData.getCurrentWeatherInfo() != null) && (mWeatherData.getCurrentWeatherInfo().getTemperatureWeatherInfo() != null)) {
            temperatureTextView.setText(String.valueOf(mWeatherData.getCurrentWeatherInfo().getTemperatureWeatherInfo().getTempValue()) + Html.fromHtml("<sup>&deg;C</sup>"));
        }

        // Location address
        TextView locationAddressTextView = (TextView)popupView.findViewById(R.id.locationAddressTextView);
        locationAddressTextView.setTypeface(PlayerApp.getInstance().getFont());
        DbMachineLocation mDbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        if (mDbMachineLocation != null) {

            Spannable locationNameTxt = new SpannableString(mDbMachineLocation.getLocationName());
            locationNameTxt.setSpan(new StyleSpan(Typeface.NORMAL), 0, locationNameTxt.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String locationAddTxt = mDbMachineLocation.getAddress();
            String zipCodeTxt = mDbMachineLocation.getZip();
            String cityTxt = mDbMachineLocation.getCity();
            String countrytxt = mDbMachineLocation.getCountry();

            // Joins address, zip, city and country with single spaces, for example "Main St 1
            // 12345 Town Land", shown on a second line under the location name.
            String locationTxt = String.format("%s %s %s %s", locationAddTxt, zipCodeTxt, cityTxt, countrytxt);
            Spannable locationInfoTxt = new SpannableString(locationTxt);
            // The second argument makes 22 a density-independent size, so the address line scales
            // with screen density.
            locationInfoTxt.setSpan(new AbsoluteSizeSpan(22, true), 0, locationInfoTxt.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder addressTxt = new SpannableStringBuilder(locationNameTxt);
            addressTxt.append('\n');
            addressTxt.append(locationInfoTxt);

            locationAddressTextView.setText(addressTxt);
        }

        // IP Address
        TextView ipAddressTextView = (TextView)popupView.findViewById(R.id.ipAddressTextView);
        ipAddressTextView.setTypeface(PlayerApp.getInstance().getFont());
        String ipAddress = NetworkUtils.getIPAddress(true);
        if (ipAddress != null) {
            ipAddressTextView.setText(ipAddress);
        }

        ImageView rebootImageBtn = (ImageView)popupView.findViewById(R.id.rebootBtn);
        rebootImageBtn.setOnClickListener(this);

        ImageView configurePlayerImageBtn = (ImageView)popupView.findViewById(R.id.configureBtn);
        configurePlayerImageBtn.setOnClickListener(this);

        ImageView exitImageBtn = (ImageView)popupView.findViewById(R.id.exitBtn);
        exitImageBtn.setOnClickListener(this);

        ImageView quitImageBtn = (ImageView)popupView.findViewById(R.id.quitBtn);
        quitImageBtn.setOnClickListener(this);

        // Runs for every dismissal, whether from a button, dismissOverlay or the timer. It cancels
        // the pending timer and nulls popupWindow, so later checks against null skip work on a
        // closed window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PlayerApp.getInstance().setMediaInfoVisible(false);
                if(mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
                popupWindow = null;
            }
        });

        // With onDismiss spending its first run on clearing isInteract, the overlay closes about
        // 60 seconds after showing unless a button closes it first.
        mHandler.postDelayed(mDismissRunnable, 30000);
    }

    public void setInfoScreenListener(InfoScreenListener mInfoScreenListener) {
        this.mInfoScreenListener = mInfoScreenListener;
    }

    /**
     * Notifies the listener before dismissing, because the dismiss listener nulls popupWindow. The
     * navigation bar is hidden again even when no popup is open.
     */
    public void dismissOverlay() {

        PlayerApp.getInstance().setMediaInfoVisible(false);
        if (popupWindow != null) {
            if (mInfoScreenListener != null) {
                mInfoScreenListener.onDismissPopupWindow();
            }
            popupWindow.dismiss();
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id)
        {
            // The first click only arms the flag. A second click within one second calls
            // removeActiveAdmin, but only while the overlay's content is visible.
            case R.id.dravavanLogo:
                if (isDravavanLogoClicked) {
                    if ((popupWindow != null) && (popupWindow.getContentView() != null)&&
                            (popupWindow.getContentView().getVisibility() == View.VISIBLE)) {
                        UIUtils.removeActiveAdmin(activity);
                    }
                }
                isDravavanLogoClicked = true;

                // Each click posts its own one-second clearer, so a clearer from an earlier click
                // can reset a flag set by a later one.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDravavanLogoClicked = false;
                    }
                }, 1000);
                break;
            case R.id.rebootBtn:
                // The timer is cancelled and the overlay closed before the confirmation dialog
                // opens. OK triggers rebootDevice(false), and Cancel only closes the dialog.
                isInteract = true;
                if(mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }

                if(popupWindow != null) {
                    popupWindow.dismiss();
                }

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.title_warning)
                        .setMessage(R.string.message_reboot_player)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PlayerApp.getInstance().rebootDevice(false);
                            }
                        })

                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();

                break;
            case R.id.configureBtn:
                // The current window is passed along as it stands; the reset itself happens in
                // UIUtils.
                UIUtils.resetPlayer(activity, popupWindow);
                break;
            case R.id.exitBtn:
                if(mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }

                if(popupWindow != null) {
                    popupWindow.dismiss();
                }

                // After the overlay is closed, the launcher named by the constants is started in a
                // new task, taking the player off screen.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(PHILIPS_HOME_APP_PACKAGE, PHILIPS_HOME_APP_ACTIVITY);
                activity.startActivity(intent);

                final Runnable appRestartRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PlayerApp.getInstance().restartPlayer(false);
                    }
                };
                // One minute, 60000 ms, on the app-wide handler rather than mHandler, so the
                // restart is still scheduled after this popup is gone. The same runnable instance
                // is also registered with PlayerApp.
                PlayerApp.getInstance().getAppGlobalHandler().postDelayed(appRestartRunnable, TimeUnit.MINUTES.toMillis(1));
                PlayerApp.getInstance().setAppRestartRunnable(appRestartRunnable);

                break;
            case R.id.quitBtn:
                // Cancels the timer first, then goes through dismissOverlay so the listener is
                // notified and the navigation bar is hidden.
                if(mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
                dismissOverlay();
                break;
            default:
                // Reached only for a view registered with this listener whose id matches none of
                // the cases above.
                L.w("Unknown button id: " + v.getId());
                break;
        }
    }

    /**
     * Called by mDismissRunnable. For the first run after showing, isInteract is true, so it is
     * cleared and the runnable reposted for 30 seconds; the next run finds it false and closes the
     * overlay.
     */
    private void onDismiss(){
        if (isInteract) {
            isInteract = false;
            mHandler.postDelayed(mDismissRunnable, 30000);
        } else {
            if (!isInteract) {
                dismissOverlay();
            }
        }
    }
}
