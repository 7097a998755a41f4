/*
 * Runs the player screen. It picks the next media item and swaps a fragment for that item's type
 * into mediaContentView, and it keeps widgets, volume, the hub service binding and the
 * service-hour screens in step. Bus subscribers and the fragments' completion callbacks all lead
 * into checkMediaPlan. checkMediaPlan wraps the saved play index, fills the queue shared through
 * PlayerApp from MediaPlanTable and calls playNextMedia. playNextMedia walks that queue and
 * reschedules itself on mHandler to skip entries that fail the date, day, streaming, alert,
 * rating, weather or CiC checks. Flags such as mIsPlaying, mLastPlayActivity and lastPlayblockID
 * gate re-entry, so the order in which they are updated matters.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.event.LowMemoryEvent;
import net.dravavan.android.imsmediaplayer.common.event.OperationalEvent;
import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.MediaPlayedStatusBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayStatusInfo;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.ScreenDesignDTO;
import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig.PlayerFamily;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo.MediaType;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFileStatus;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackDataGetRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackGetResult;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.DeviceKeyEvent;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.CiCPlayer;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.cic.listeners.ICiCMediaPlay;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.BaseCardLinkingProcess;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.NFCUtil;
import net.dravavan.android.imsmediaplayer.omniplay.event.AutoDatetimeSettingChangedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.ChannelChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.ConnectionChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.DisableMonitorEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.DisplayWidgetEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadProgressEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.MediaInfoCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.NewMediaPlayedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigUpdateEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PostitWindowShowEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.ReconnectOMNIHubEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.RemoteButtonEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.StreamingLiveEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.TimeChangedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.UpdateTidalRatingEvent;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.NetworkStateReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.TurnOffReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaDownloadService;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaPlanUpdateService;
import net.dravavan.android.imsmediaplayer.omniplay.service.ReportMediaPlayedService;
import net.dravavan.android.imsmediaplayer.omniplay.service.ReportTidalMediaPlayedService;
import net.dravavan.android.imsmediaplayer.omniplay.service.SignalRService;
import net.dravavan.android.imsmediaplayer.omniplay.service.WakeupService;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.AudioFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.BaseMediaFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.DBStreamVideoFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.DownloadingFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoAudioFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoDBDRMVideoFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoDRMVideoFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoFryAudioFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ImageFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.LocationServiceHoursFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.PdfViewerFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.VLCStreamFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.VideoFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.WebFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.YoutubeFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ChannelsPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ConfigPinPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ConfigurePopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.MediaInfoPopWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.MediaPlanInfoPopWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.OmniHubStatusIndicator;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.PlayerInfoPopWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.PostitPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.util.NetworkStatusText;
import net.dravavan.android.imsmediaplayer.omniplay.utils.AppUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.MediaPlanUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.NetworkRecoveryManager;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the fragments' MediaListener callbacks, the info-screen listener, the media-plan
 * preparation callback, PlayerApp's preview provider, click handling and the network-state
 * callbacks. All of these lead into the same playback methods below.
 */
public class PlayerActivity extends YouTubeBaseActivity implements
        BaseMediaFragment.MediaListener, InfoScreenListener, MediaPlanUpdateService.IPrepareMediaPlan,
        PlayerApp.PlayerInfoProvider, View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener
{
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated; the two show-id values default to 0 when they are absent from the bundle.
     */
    private static final String KEY_CURRENT_MEDIA_INFO = "KEY_CURRENT_MEDIA_INFO";
    private static final String KEY_CURRENT_CHANNEL_NAME = "KEY_CURRENT_CHANNEL_NAME";
    private static final String KEY_SHOW_ID_DURATION = "KEY_SHOW_ID_DURATION";
    private static final String KEY_SHOW_ID_START_TIME = "KEY_SHOW_ID_START_TIME";
    /**
     * Static start-up marker. It is 0 until appStartUp15SecPassedRunnable sets it to 15, about 15
     * s after onCreate, and onDestroy resets it to 0. display100x100ClickableViewAtPos00 compares
     * it with 15 to decide whether the touch box is shown without checking the config.
     */
    public static int appStartUpTime15SecPassed=0;
    /**
     * Playblock-filtered screen designs that were last rendered. onDisplayWidget compares only the
     * size of this list with a newly filtered list to decide whether to render again.
     */
    private ArrayList<ScreenDesignDTO> oldScreenDesignDTOs = new ArrayList<>();
    private FrameLayout mMediaContentView;
    private View mRootView;
    private ExecutorService mExecutorService;
    /**
     * Counts consecutive playNextMedia passes that did not start anything. Once it exceeds the
     * plan row count, the no-content screen is shown. Every successful play resets it to 0.
     */
    private int mPlayNextMediaCounter;
    /**
     * Item reported through NewMediaPlayedEvent or restored from saved state, and written to the
     * bundle on save. It is kept apart from mMediaInfo, which only playNextMedia sets.
     */
    private MediaInfo mCurrentMediaInfo;
    private String mCurrentChannelName;
    private ConfigurePopupWindow configurePopupWindow;

    /**
     * Carried through onSaveInstanceState and restored in onCreate together with mShowIdStartTime.
     */
    private long mShowIdDuration;
    private long mShowIdStartTime;
    /**
     * True from onServiceConnected until an unbind or a service disconnect. disconnectOMNIHub
     * unbinds only while it is true, so a second call does nothing.
     */
    private boolean mBound = false;
    /**
     * First-tap marker for the double-tap check in showInfoScreen; each tap clears it again 500 ms
     * later.
     */
    private boolean isClicked;
    /**
     * Static so that mCheckMediaPlanRunnable can dismiss whichever dialog onChannelChangeEvent
     * last showed, whether initLoader created it or the event supplied it.
     */
    private static ProgressDialog progressDialog;
    private MediaInfoPopWindow mediaInfoPopWindow;
    private PlayerInfoPopWindow playerInfoPopWindow;
    private MediaPlanInfoPopWindow mediaPlanInfoPopWindow;
    /**
     * Handle returned by CiCPlayer.initializeCiCWidgets. playNextMedia asks it whether CiC media
     * is playing, and initializeCiC unsubscribes it before it creates a new one.
     */
    private ICiCMediaPlay iCiCMediaPlay;
    /**
     * Set true once playNextMedia commits a fragment, and false on completion or on a queue
     * rebuild. isReallyPlaying combines it with mLastPlayActivity so that checkMediaPlan is
     * blocked while something plays.
     */
    private boolean mIsPlaying;
    /**
     * Item most recently committed by playNextMedia. Widget filtering, CiC filtering and the info
     * overlay all use this item or its playblock.
     */
    private MediaInfo mMediaInfo;

    private PostitPopupWindow postitPopupWindow;

    /**
     * Created on first need, either in initializeCiC or after the first successful play, and then
     * reused for the life of the activity.
     */
    private CiCPlayer ciCPlayer;
    /**
     * Kept in a field so that onPause and finishActivity can cancel the indicator if its
     * one-second delay has not yet passed.
     */
    private Runnable showOMNIHubIndicatorStatusRunnable;

    /**
     * Menu and Home presses counted for the double-press toggle. Each press schedules its own
     * reset to 0 one second later.
     */
    public int isMenuButtonPressedCount;

    private AudioManager audioManager;
    /**
     * Debounces key-driven volume saves. Each key press cancels the pending save and posts a new
     * one 2 s later, so a burst of presses leads to one saveVolumeInLocalAndServer call.
     */
    private Runnable syncVolRunnable;
    /**
     * Playblock whose widgets are currently shown. removeAllWidgets sets it to 0, and that makes
     * displayWidgets rebuild on the next played item.
     */
    private long lastPlayblockID;
    /**
     * Incremented when an item is skipped for its release date, expiry or day, and reset to 0 on a
     * successful play or when the no-content screen appears.
     */
    private int mediaNotScheduledCount;
    private ConfigPinPopupWindow configPinPopupWindow;
    /**
     * True from onCreate and from each channel change until a play starts or the no-content screen
     * is shown. While it is true, onPlayMedia ignores non-urgent events unless the plan is empty.
     */
    private boolean isCheckingValidContent;
    /**
     * Set after each downloaded file and consumed by fillMediaQueue. On local-only audio channels
     * it forces a clear and rebuild, so newly downloaded files join the queue.
     */
    private boolean isRefreshList;
    private OmniHubStatusIndicator omniHubStatusIndicator;
    /**
     * Refreshed by the start, progress and completion callbacks. isReallyPlaying treats a gap of
     * one minute or more as stalled playback.
     */
    private DateTime mLastPlayActivity = DateTime.now();

    /**
     * The single pending retry. playNextMediaR removes it before it posts a new one, so at most
     * one retry is queued at any time.
     */
    private Runnable mPlayNextRunnable;

    /**
     * Main-thread handler for retries, hub binds, banner dismissals and delayed plan checks.
     * onDestroy clears all of its callbacks and messages.
     */
    private final Handler mHandler = new Handler();
    /**
     * The same map instance is passed to every MediaPlanUtils.generateMediaPlan call made by
     * fillMediaQueue for the life of this activity.
     */
    private final HashMap<Long, Integer> mOffsets = new HashMap<>();

    private NetworkStateReceiver networkStateReceiver;

    /**
     * Top-left touch box taken from the layout once the first post in onCreate runs.
     */
    private RelativeLayout primaryClickableTouchConfigView;
    /**
     * CiC touch box handed in by callers with isCic true. remove100x100TouchView detaches it and
     * drops this reference.
     */
    private RelativeLayout cicClickableTouchConfigView;
    /**
     * Separate handler, so clearing all of its messages resets only the tap counter and leaves the
     * playback callbacks on mHandler alone.
     */
    final Handler resetNoOfTapsHandler=new Handler();
    /**
     * Carries only the showreel idle timer. It is cleared on every interaction that restarts the
     * timer, on a channel change, on a playblock selection and in onDestroy.
     */
    private final Handler showReelHandler=new Handler();
    /**
     * True while mediaContentView fills its parent. playNextMedia applies the target-resolution
     * size only when this is true, and setPlayerFullScreen sets it back.
     */
    private boolean isPlayerFullscreen = true;
    /**
     * Together with the next field, this lets displayPreparePlaylistScreen show the prepare screen
     * at most once. A successful play blocks it, and mCheckMediaPlanRunnable allows it again.
     */
    private boolean isFirstActivityRun = true;
    private boolean isPreparePlaylistScreenBeingDisplayed;
    /**
     * Taps on the touch box. The counter is zeroed on the third tap, one second after the last
     * tap, and on any error.
     */
    int numberOfTaps = 0;

    /**
     * Set through setUpdateListener to the ExoAudioFragment created for TIDAL items.
     */
    private UpdateListener mUpdateListener;
    /**
     * Reloads playback after a channel change. onChannelChangeEvent posts it 30 s later as a
     * fallback, and onLoadMediaPlanFinished posts it at once, removing the pending copy first so
     * it runs once.
     */
    private final Runnable mCheckMediaPlanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Drops the activity reference that onChannelChangeEvent gave to PlayerApp and resets
            // the playback flags. This keeps isReallyPlaying from blocking the checkMediaPlan call
            // below and lets the prepare screen show again.
            PlayerApp.getInstance().setActivity(null);
            mIsPlaying = false;
            isPlayerFullscreen=true;
            isFirstActivityRun = true;
            isPreparePlaylistScreenBeingDisplayed = false;
            // Removes the fragment in mediaContentView before the reload, so the previous
            // channel's item is no longer shown.
            getFragmentManager().beginTransaction().remove(
                    getFragmentManager().findFragmentById(R.id.mediaContentView)).commit();
            // Rebuilds the queue from scratch (clearQueue true) from the rows the new channel's
            // plan holds.
            checkMediaPlan(false,true);
            // Dismisses the channel-change progress dialog one second after the reload starts.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    };

    /**
     * Binds to SignalRService with BIND_AUTO_CREATE. It only runs through connectOMNIHub, so
     * repeated requests collapse into one delayed bind.
     */
    private final Runnable mConnectOMNIHub = new Runnable()
    {
        @Override
        public void run()
        {
            Intent intent = new Intent();
            intent.setClass(PlayerActivity.this, SignalRService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * The single status banner on mRootView. Each new status replaces it with a new view instead
     * of updating it, and the field is nulled when the banner is dismissed.
     */
    private NetworkStatusText networkStatusText;
    /**
     * Removes the banner 15 s after a status that asked for removal. It does so only inside
     * service hours; outside them, or without service-hour data, the banner stays.
     */
    private final Runnable dismissNetworkStatusIcon=new Runnable() {
        @Override
        public void run() {
            LocationServiceHours ls= LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
            if(ls!=null && UIUtils.isWithinServiceHours(ls)){
                if(mRootView!=null && mRootView instanceof RelativeLayout && networkStatusText!=null){
                    ((RelativeLayout)mRootView).removeView(networkStatusText);
                    networkStatusText=null;
                }
            }

        }
    };

    /**
     * Posted from onCreate with a 15 s delay and cancelled with the other mHandler callbacks in
     * onDestroy.
     */
    private final Runnable appStartUp15SecPassedRunnable = new Runnable() {
        @Override
        public void run() {
            setAppStartUpTime15SecPassed();
        }
    };

    /**
     * Shows a banner that is never dismissed automatically and passes time on to the
     * NetworkStatusText constructor. Unlike the other overload, it does not check service hours.
     */
    void displayNetworkStatus(String text,int color,int iconDrawableResource,int time){
        addNetworkStatusViewInToParentView(text,color,iconDrawableResource,false,time);
    }
    /**
     * Shows the banner only inside service hours; with null service-hour data nothing is shown.
     * removAfter schedules the 15 s dismissal.
     */
    void displayNetworkStatus(String text,int color,int iconDrawableResource,boolean removAfter,LocationServiceHours ls) {
        if(ls!=null && UIUtils.isWithinServiceHours(ls)){
            addNetworkStatusViewInToParentView(text,color,iconDrawableResource,removAfter,0);
        }
        else{
            L.i("Either LSHR is null or player is not in service hour, no need to display network status icon");
        }

    }

    /**
     * Puts a fresh NetworkStatusText on the root RelativeLayout in one of three ways: as the first
     * banner, as a replacement for a banner that is still attached, or alongside a banner that is
     * no longer attached. Any exception is logged and swallowed, so a banner failure does not stop
     * the caller.
     */
    void addNetworkStatusViewInToParentView(String text,int color,int iconDrawableResource,boolean removAfter,int time){
        try {
            if (mRootView != null && mRootView instanceof RelativeLayout){
                final RelativeLayout rootView = (RelativeLayout)mRootView;
                if(networkStatusText==null){
                    networkStatusText = new NetworkStatusText(this,color,text,iconDrawableResource,time);
                    rootView.addView(networkStatusText);
                }else if(UIUtils.isViewAlreadyAdded(rootView,networkStatusText)){
                    rootView.removeView(networkStatusText);
                    mHandler.removeCallbacks(dismissNetworkStatusIcon);
                    networkStatusText = new NetworkStatusText(this,color,text,iconDrawableResource,time);
                    rootView.addView(networkStatusText);
                }else{
                    // The previous banner has already been detached, so the new one is simply
                    // added.
                    networkStatusText = new NetworkStatusText(this,color,text,iconDrawableResource,time);
                    rootView.addView(networkStatusText);
                }
                if(removAfter){
                    mHandler.postDelayed(dismissNetworkStatusIcon,TimeUnit.SECONDS.toMillis(15));
                }

            }else{
                L.i("Root layout not found, cannot add the network status text view");
            }
        } catch (Exception e) {
            L.v("Error in showing nw status UI"+e.getMessage());
            Logging.log("Error in showing nw status UI: "+e.getMessage(),this.getClass().getName());
        }
    }

    // helper methods
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Tracks the binding to SignalRService. Of the connection state, only mBound is kept.
     */
    private final ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            binder.getService();
            mBound = true;
            L.v("OMNIhub is connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Called when the service connection is lost. Clearing mBound means disconnectOMNIHub
            // will not try to unbind again.
            mBound = false;
            L.v("OMNIhub is disconnected");
        }
    };

    // implemented methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set first so that the findViewById calls below can find rootView and
        // mediaContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Hide navigation bar
       AppUtils.hideNavigationBar(this);
        L.v(getClass().getName() + " onCreate");
        Logging.log("onCreate",getClass().getName());

        // Reports machine attribute 10013 with "0" on every creation. scheduleNextWakeupAndLock
        // reports the same attribute with "1", and wakeupDevice reports "0" again.
        DravavanApiUtil.reportMachineAttribute(10013,"0");

        mRootView = findViewById(R.id.rootView);
        // Keeps the screen on while the root view is shown; only the device lock in
        // scheduleNextWakeupAndLock turns the display off.
        mRootView.setKeepScreenOn(true);
        mMediaContentView = (FrameLayout) findViewById(R.id.mediaContentView);
        // Clears the dialog-open flag that PlayerApp may still hold from an earlier instance.
        PlayerApp.getInstance().setIsDialogConfigOpen(false);

        // Fresh launch only: records boot and start times and calls startServices. A recreated
        // activity instead restores its current item and show-id values, so startServices does not
        // run on recreation.
        if (savedInstanceState == null)
        {
            DateTime dateTime=DateTime.now();
            long time1 = dateTime.getMillis();
            // Boot time comes from elapsedRealtime, which counts from device boot and ignores
            // wall-clock changes. Start time is wall-clock milliseconds from Joda.
            PreferencesManager.getInstance().setBootTime(SystemClock.elapsedRealtime());
            PreferencesManager.getInstance().setStartTime(time1);
            PlayerApp.getInstance().startServices();

            // Asks for device admin only on the device families checked here. Admin rights are
            // needed later by the lockNow call in scheduleNextWakeupAndLock.
            if(PlayerApp.getInstance().isAppRunInViewSonic()||PlayerApp.getInstance().isAppRunInPhilips()||PlayerApp.getInstance().isAppRunInAOpen()||PlayerApp.getInstance().isAppRunInQbic()||PlayerApp.getInstance().isAppRunInELCDS13()||PlayerApp.getInstance().isAppRunInELCDS10()) {
                Logging.log("going to check device admin",this.getClass().getName());
                checkForDeviceAdmin();
            }
        }
        else
        {
            // Restores the item and puts it back into PlayerApp, so getPreview and the info
            // windows see it again after recreation.
            mCurrentMediaInfo = (MediaInfo) savedInstanceState.getSerializable(KEY_CURRENT_MEDIA_INFO);
            mCurrentChannelName = savedInstanceState.getString(KEY_CURRENT_CHANNEL_NAME);
            PlayerApp.getInstance().setCurrentMediaInfo(mCurrentMediaInfo);
            mShowIdDuration = savedInstanceState.getLong(KEY_SHOW_ID_DURATION, 0);
            mShowIdStartTime = savedInstanceState.getLong(KEY_SHOW_ID_START_TIME, 0);
        }

        // Registers on the PlayerApp bus so that the @Subscribe methods below receive events.
        // onDestroy unregisters it.
        PlayerApp.getInstance().getBus().register(this);
        PlayerApp.getInstance().setPlayerInfoProvider(this);

        // Loads the font once from assets and shares it through PlayerApp.
        PlayerApp.getInstance().setFont(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf"));

        L.v("IP: " + NetworkUtils.getIPAddress(true));

        // The thread policy only logs disk and other violations on the main thread; it never
        // crashes or blocks.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll()
                .penaltyLog().build());
        //set exception handler
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());

        // Resets the process id held in PlayStatusInfo to 0 on each creation.
        PlayStatusInfo.getInstance().setProcessId(0);

        // Applies the configured audio level as a percentage of the music stream maximum. For
        // example, a maximum of 15 at 60% gives round(15 * 60 / 100f) = 9. Without a config the
        // volume is left unchanged.
        PlayerConfig config =
                PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (config != null)
        {
            try
            {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

                if (null != audioManager) {
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC, Math.round((float) audioManager.getStreamMaxVolume
                            (AudioManager.STREAM_MUSIC) * config.getAudioLevel() / 100f), 0);
                }
            }
            catch (Exception e)
            {
                L.v("Error in setting stream vol: " + e.getMessage());
                Logging.log("Error in setting stream vol",this.getClass().getName());
            }
        }
        // Starts in the checking state, so non-urgent PlayMediaEvents that arrive before the first
        // check are ignored unless the plan is empty.
        isCheckingValidContent = true;
        // show the status indicator of the OMNIhub connection
        try {
                // Shows the hub status indicator one second after creation and creates it only
                // once. onPause and finishActivity cancel the runnable if it has not run yet.
                showOMNIHubIndicatorStatusRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(omniHubStatusIndicator==null){
                            omniHubStatusIndicator = new OmniHubStatusIndicator(PlayerActivity.this);
                            omniHubStatusIndicator.showOMNIhubIndicatorOverlay();
                        }

                    }
                };
                mHandler.postDelayed(showOMNIHubIndicatorStatusRunnable, TimeUnit.SECONDS.toMillis(1));
        } catch (Exception e) {
            L.v("Error in showing omni hub indicator.");
            Logging.log("Error in showing omni hub indicator.", getClass().getName());
        }
        // The connectivity receiver is registered only on API 21 and above. onDestroy unregisters
        // it under the same check, so registration and removal stay paired.
        if(Build.VERSION.SDK_INT >= 21) {
            networkStateReceiver= new NetworkStateReceiver();
            networkStateReceiver.addListener(this);
            this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // On non-audio channels (content type other than "A") the LEDs are switched off at start.
        if(config!=null && config.getContentType()!=null && !config.getContentType().equalsIgnoreCase("A")){
            UIUtils.turnOffLed();
        }

        // Cleanup runs on a one-thread executor, so deleting files and clearing the cache stay off
        // the main thread. onDestroy calls shutdownNow on it.
        try{
            if(mExecutorService==null) {
                mExecutorService = Executors.newFixedThreadPool(1);
            }
            mExecutorService.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // memory clean-up
                    deleteExpiredMediaFiles30DaysOld();
                    Utils.clearCache(PlayerActivity.this,7);
                }
            });
        }catch (Exception e)
        {
            L.v("Error in executing deleteExpiredMediaFiles30DaysOld thread: " + e.getMessage());
            Logging.log("Error in executing deleteExpiredMediaFiles30DaysOld thread  " + e.getMessage(),this.getClass().getName());
        }

        // Posted to run after onCreate returns. The touch box is then looked up and placed with
        // the first 15 s window still open.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                primaryClickableTouchConfigView=(RelativeLayout)findViewById(R.id.clickableViewToOpenConfig);
                display100x100ClickableViewAtPos00();
            }
        });

        // Closes the start-up window after 15 s. From then on, the touch box depends on the
        // config's remoteControl setting.
        mHandler.postDelayed(appStartUp15SecPassedRunnable,TimeUnit.SECONDS.toMillis(15));
    }
    /**
     * Marks the start-up window as over and re-evaluates the touch box. From now on it is kept
     * only if the config allows remote control.
     */
    private void setAppStartUpTime15SecPassed(){
        try {
            appStartUpTime15SecPassed=15;
            display100x100ClickableViewAtPos00();
        } catch (Exception e) {
            L.v("Error in checking remoteControl property and display 100x100 box "+e.getMessage());
        }
    }
    /**
     * Detaches the given touch view from whatever parent holds it. When the flag is set, the CiC
     * touch view is detached too and its reference dropped, so a later CiC call must hand it in
     * again.
     */
    private void remove100x100TouchView(RelativeLayout touchView,boolean isCicClickableTouchViewToBeRemoved) {
        try {
            if(touchView!=null && touchView.getParent()!=null) {
                ((ViewGroup)touchView.getParent()).removeView(touchView);
            }
            if(isCicClickableTouchViewToBeRemoved){
                if(cicClickableTouchConfigView!=null && cicClickableTouchConfigView.getParent()!=null) {
                    ((ViewGroup) cicClickableTouchConfigView.getParent()).removeView(cicClickableTouchConfigView);
                    cicClickableTouchConfigView = null;
                }
            }
        } catch (Exception e) {
            L.v("Error in removing 100x100 touch view: "+e.getMessage());
        }
    }

    /**
     * Re-adds the touch view as a transparent box of width by height at the parent's top-left
     * corner. It is detached first because addView fails for a view that already has a parent.
     * parentView must be a RelativeLayout; otherwise the cast throws and the catch resets the tap
     * state.
     */
    private void displayTouchClickableViewToOpenConfigPin(RelativeLayout touchView,View parentView,int width,int height,boolean isCic) {

        if (parentView == null) {
            return;
        }
        try {

            if (touchView==null) {
                L.v("Clickable view is null");
                return;
            }
            remove100x100TouchView(touchView,isCic);
            // New layout params replace any earlier ones before the margins are set to 0, so the
            // box always sits at the top-left corner.
            touchView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);

            // make the touchview completely transparent
            touchView.setBackgroundColor(Color.TRANSPARENT);

            // three taps within a second open the config pin window
            touchView.setOnClickListener(v-> {
                try{
                // The third tap opens the info overlay through the PIN popup, because
                // displayMediaInfoOverlay defaults showPin to true. Any other tap restarts a
                // one-second timer that zeroes the count, so each tap must follow the previous one
                // within a second.
                if (++numberOfTaps == 3) {
                    numberOfTaps = 0;
                    resetNoOfTapsHandler.removeCallbacksAndMessages(null);
                    displayMediaInfoOverlay(mMediaInfo);
                }else{
                    resetNoOfTapsHandler.removeCallbacksAndMessages(null);
                    resetNoOfTapsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            numberOfTaps =0;
                        }
                    }, TimeUnit.SECONDS.toMillis(1));
                }
                } catch (Exception e) {
                    L.v("Error in clicking config pin view "+e.getMessage());
                    numberOfTaps=0;
                    resetNoOfTapsHandler.removeCallbacksAndMessages(null);
                }
            });
            ((RelativeLayout) parentView).addView(touchView);
        } catch (Exception e) {
            L.v("Error in displaying config clickable view: "+e.getMessage());
            Logging.log("Error in displaying config clickable view: "+e.getMessage(),getClass().getName());
            resetNoOfTapsHandler.removeCallbacksAndMessages(null);
            numberOfTaps=0;
        }
    }

    /**
     * Default form: the 100 by 100 layout view placed on mRootView, not the CiC variant.
     */
    public void display100x100ClickableViewAtPos00() {
        display100x100ClickableViewAtPos00(primaryClickableTouchConfigView,mRootView,100,100,false);
    }

    /**
     * Shows the touch box during the first 15 s after start-up. After that it is shown only when
     * the config enables remote control; otherwise any box already added, including the CiC one,
     * is removed. With a null config after start-up, nothing changes.
     */
    public void display100x100ClickableViewAtPos00(RelativeLayout customTouchView,View parentView,int width,int height,boolean isCic) {

        // Make the small area at the top left corner of the screen clickable during the first 15 seconds
        // after start-up, afterwards only if the remoteControl property is set

        try {
            // Stores the CiC box before any check, so that remove100x100TouchView can find and
            // detach it later.
            if(isCic) {
                cicClickableTouchConfigView = customTouchView;
            }
            if(appStartUpTime15SecPassed < 15) {
                displayTouchClickableViewToOpenConfigPin(customTouchView,parentView,width,height,isCic);
            }else {
                PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                if (playerConfig == null) {
                    L.v("player config is null");
                    return;
                }
                if (playerConfig.isRemoteControl()) {
                    displayTouchClickableViewToOpenConfigPin(customTouchView,parentView,width,height,isCic);
                }else{
                    // clean up already added view
                    remove100x100TouchView(customTouchView,true);
                }
            }

        } catch (Exception e) {
            L.v("Error in displaying config clickable view: "+e.getMessage());
            Logging.log("Error in displaying config clickable view: "+e.getMessage(),getClass().getName());
            resetNoOfTapsHandler.removeCallbacksAndMessages(null);
            numberOfTaps=0;
        }
    }


    /**
     * Hides the navigation bar again whenever the system reports it visible, alongside the hide
     * calls in onCreate and onWindowFocusChanged. Every onResume calls this, and each call
     * replaces the previous listener.
     */
    private void setSystemUIVisibilityListener() {
        try {
            if(getWindow()!=null) {
                View decorView=getWindow().getDecorView();
                if(decorView!=null) {
                    decorView.setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                        L.v("The navigation bar is visible");
                                        AppUtils.hideNavigationBar(PlayerActivity.this);
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            L.v("Error in setSystemUIVisibilityListener: "+e.getMessage());
            Logging.log("Error on setSystemUIVisibilityListener: "+e.getMessage(),getClass().getName());
        }
    }

    /**
     * Unbinds only while bound, because unbinding a service that is not bound throws
     * IllegalArgumentException. Any exception here is swallowed.
     */
    private void disconnectOMNIHub() {
        try {
            if (mBound){
                unbindService(mConnection);
                mBound = false;
            }
        } catch (Exception e) {
            L.v("Error in unbindService: "+e.getMessage());
        }
    }

    /**
     * Cancels any pending bind before posting a new one, so several connection events within the
     * delay lead to a single bind. For example, a 5 s request followed by a 1 s request binds
     * once, 1 s after the second.
     */
    private void connectOMNIHub(long delayMillis) {
        if(mConnectOMNIHub!=null){mHandler.removeCallbacks(mConnectOMNIHub);}
        mHandler.postDelayed(mConnectOMNIHub, delayMillis);
    }

    @Override
    protected void onStop()
    {
        // On the device families checked here, NFC foreground discovery is turned off (unless card
        // linking is running) and the hub binding is kept. All other devices drop the hub binding
        // and remove widgets when the activity stops.
        try{
            if(PlayerApp.getInstance().isAppRunInAOpen()||PlayerApp.getInstance().isAppRunInQbic()||PlayerApp.getInstance().isAppRunInELCDS13()||PlayerApp.getInstance().isAppRunInELCDS10()) {
                if(!BaseCardLinkingProcess.isCardLinkingProcessStarted) {
                    NFCUtil.getInstance().disableNFCForegroundDiscovery(this);
                    PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
                    if(config!=null && config.getContentType()!=null && !config.getContentType().equalsIgnoreCase("A")){
                        UIUtils.turnOffLed();
                    }
                }
            }
            else {
                disconnectOMNIHub();
                removeAllWidgets();
            }
        }catch (Exception e){
            L.v("Error on stopping activity: "+e.getMessage());
            Logging.log("Error on stopping activity: "+e.getMessage(),getClass().getName());
        }
        super.onStop();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Order on resume: re-arm the navigation-bar listener, mark the activity visible, bind the
        // hub after 5 s if a network exists, arm a 10 s no-network check, schedule a plan check,
        // start NFC dispatch and cancel any restart armed by onPause.
        try{
            Logging.log("onResume",this.getClass().getName());
            // check if navigation bar is hidden or not
            setSystemUIVisibilityListener();


            PlayerApp.getInstance().activityResumed();

            if (NetworkUtils.isConnected(this))
            {
                if (!PlayerApp.getInstance().isOMNIHubConnected())
                {
                    Logging.log("connecting ws",this.getClass().getName());
                    // A 5 s delay here; onConnectionChange uses the same delay, so if both fire
                    // close together connectOMNIHub still binds only once.
                    connectOMNIHub(TimeUnit.SECONDS.toMillis(5));
                }
            }

            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if(config!=null) {
                if (config.isNetworkRecoveryON()) {
                    // after 10 sec without an OMNIhub connection display the no network status
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!PlayerApp.getInstance().isOMNIHubConnected()) {
                                NetworkRecoveryManager.getInstance().displayNetworkStatusUI("SHOW_NO_NETWORK_STATUS");
                            }
                        }
                    }, TimeUnit.SECONDS.toMillis(10));
                }
            }
            // Plays inside service hours, or straight after a reset. Because of the ||,
            // isOutOfServiceHour, which can show the sleep screen, does not run when the reset
            // flag is set. checkMediaPlan(true, false) runs one second later.
            if (PlayerApp.getInstance().isAfterReset() || !isOutOfServiceHour())
            {
                final Runnable checkPlanRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        checkMediaPlan(true, false);
                    }
                };
                mHandler.postDelayed(checkPlanRunnable, 1000);
            }

            if(PlayerApp.getInstance().isAppRunInAOpen()||PlayerApp.getInstance().isAppRunInELCDS13()||PlayerApp.getInstance().isAppRunInELCDS10()||PlayerApp.getInstance().isAppRunInQbic())
            {
                if(!BaseCardLinkingProcess.isCardLinkingProcessStarted) {
                    L.v("NFC_LOG:  initializing NFC Foreground Dispatch");
                    // The root view is cast to RelativeLayout for the NFC dispatch, as it is
                    // everywhere else in this class.
                    NFCUtil.getInstance().initializeNFCForegroundDispatch(this, (RelativeLayout) mRootView);
                }
            }
            // The activity is back in front within the minute, so the restart armed in onPause is
            // cancelled and cleared from PlayerApp.
            if(PlayerApp.getInstance().getAppRestartRunnable()!=null){
                PlayerApp.getInstance().getAppGlobalHandler().removeCallbacks(PlayerApp.getInstance().getAppRestartRunnable());
                PlayerApp.getInstance().setAppRestartRunnable(null);
            }

        }catch (Exception e){
            L.v("Error in resuming activity: "+e.getMessage());
            Logging.log("Error in resuming activity: "+e.getMessage(),getClass().getName());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        outState.putLong(KEY_SHOW_ID_DURATION, mShowIdDuration);
        outState.putLong(KEY_SHOW_ID_START_TIME, mShowIdStartTime);
        if (mCurrentMediaInfo != null)
        {
            // The track bitmap is cleared before serialising, which keeps it out of the saved
            // state. This changes the live object, so the current item loses its bitmap as well.
            mCurrentMediaInfo.setTrackBitmap(null);
        }
        outState.putSerializable(KEY_CURRENT_MEDIA_INFO, mCurrentMediaInfo);
        outState.putSerializable(KEY_CURRENT_CHANNEL_NAME, mCurrentChannelName);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        L.v("Player is being paused");
        try {
            PlayerApp.getInstance().activityPaused();
            // CiC widgets are dismissed on every pause; initializeCiC skips while the activity is
            // not visible, so they come back through later display events.
            if(ciCPlayer!=null){
                ciCPlayer.dismissAllCiCWidgetPlaying();
            }
            if(showOMNIHubIndicatorStatusRunnable!=null){
                mHandler.removeCallbacks(showOMNIHubIndicatorStatusRunnable);
            }
            if(omniHubStatusIndicator!=null){
                omniHubStatusIndicator.dismissOMNIhubIndicatorOverlay();
            }
            if(dismissNetworkStatusIcon!=null){
                mHandler.removeCallbacks(dismissNetworkStatusIcon);
            }
            // Arms a one-minute restart when the activity pauses inside service hours, unless card
            // linking is running, the plan is bypassed or a restart is already armed. onResume
            // cancels it, so only a pause that lasts a full minute restarts the player. The
            // runnable is stored in PlayerApp so the "already armed" check can see it.
            LocationServiceHours lsh = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
            if(!BaseCardLinkingProcess.isCardLinkingProcessStarted && !PlayerApp.getInstance().isByPassMediaPlan() && PlayerApp.getInstance().getAppRestartRunnable()==null && lsh!=null && UIUtils.isWithinServiceHours(lsh)) {
                // restart the player after a minute when paused within service hours
                Runnable appRestartRunnable=new Runnable() {
                    @Override
                    public void run(){
                        PlayerApp.getInstance().restartPlayer(false);
                    }
                };
                PlayerApp.getInstance().getAppGlobalHandler().postDelayed(appRestartRunnable, TimeUnit.MINUTES.toMillis(1));
                PlayerApp.getInstance().setAppRestartRunnable(appRestartRunnable);
            }
            if(PlayerApp.getInstance().isAppRunInAOpen()||PlayerApp.getInstance().isAppRunInQbic()||PlayerApp.getInstance().isAppRunInELCDS13()||PlayerApp.getInstance().isAppRunInELCDS10()) {
                if(!BaseCardLinkingProcess.isCardLinkingProcessStarted){
                    if(dismissNetworkStatusIcon!=null){
                        mHandler.removeCallbacks(dismissNetworkStatusIcon);
                    }

                }
            }
        } catch (Exception e) {
            L.v("Error in pausing activity: "+e.getMessage());
            Logging.log("Error in pausing activity: "+e.getMessage(),getClass().getName());
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try{
            // Clears the showreel timer and then every mHandler callback, so no retry, bind or
            // banner dismissal runs against the destroyed activity.
            showReelHandler.removeCallbacksAndMessages(null);
            disconnectOMNIHub();
            if (postitPopupWindow != null)
            {
                postitPopupWindow.dismissOverlay();
            }
            mHandler.removeCallbacksAndMessages(null);
            try {
                PlayerApp.getInstance().getBus().unregister(this);
            } catch (Exception e) {
                net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: "+e.getMessage());
                Logging.log("Error in unregistering bus: "+e.getMessage(),getClass().getName());
            }
            PlayerApp.getInstance().setPlayerInfoProvider(null);
            // shutdownNow interrupts the cleanup thread if it is still running, and the field is
            // nulled so a new instance creates its own executor.
            if (mExecutorService != null)
            {
                mExecutorService.shutdownNow();
                mExecutorService = null;
            }
            removeAllWidgets();
            // The same API check as the registration in onCreate, so the receiver is only
            // unregistered when it was registered.
            if(Build.VERSION.SDK_INT >= 21) {
                networkStateReceiver.removeListener(this);
                this.unregisterReceiver(networkStateReceiver);
            }
            // Resets the static start-up marker, so the next instance gets a fresh 15 s window.
            appStartUpTime15SecPassed=0;
        }catch (Exception e){
            L.v("Error in destroy activity: "+e.getMessage());
            Logging.log("Error in destroy activity: "+e.getMessage(),getClass().getName());
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the reset text view is handled, and it asks for confirmation before restarting; any
        // other id is only logged.
        switch (v.getId())
        {
            case R.id.resetTextView:
                showRestartDialog();
                break;
            default:
                L.w("Unhandled onClick event for view id: " + v.getId());
        }

    }

    @Override
    public void onStarted(DateTime averageStartTime, long durationGot, MediaInfo mediaInfo)
    {
        // Every playback callback refreshes mLastPlayActivity, which keeps isReallyPlaying true
        // for the following minute.
        mLastPlayActivity = DateTime.now();
        L.v(String.format(Locale.getDefault(), "onStarted: durationGot: %08d, duration: %08d, %s",
                durationGot,
                mediaInfo.getDuration(),
                mediaInfo.getMediaTitle()));
    }


    @Override
    public void onProgress(final long progressMs, final long durationMs, final MediaInfo info)
    {
        // Progress callbacks keep mLastPlayActivity fresh. Without them, isReallyPlaying would
        // report a stall one minute after the last start or completion.
        mLastPlayActivity = DateTime.now();
        if (DateTime.now().getMillis() - mLastPlayActivity.getMillis() < TimeUnit.SECONDS.toMillis(5))
        {
            PlayStatusInfo.getInstance().setLastPlayedProgressTime(DateTime.now().getMillis());
        }
    }

    @Override
    public void onCompletion(final DateTime averageStartTime,
                             final DateTime averageEndTime,
                             final MediaInfo mediaInfo,
                             final boolean useSelectedTrack,
                             final boolean skipMediaPlayedStatus)
    {
        // Passes the call on with the CiC check turned on, so the next selection still takes
        // overriding CiC widgets into account.
        executeCompletion(averageStartTime,averageEndTime,mediaInfo,useSelectedTrack,skipMediaPlayedStatus,true);
    }

    /**
     * Handles a finished item. Unless told to skip, it appends a played-status record to
     * MediaPlayedStatusBackFile, starts ReportMediaPlayedService and then advances. If the item or
     * either time is null it just advances. A destroyed activity returns without advancing.
     */
    public void executeCompletion(final DateTime averageStartTime,
                             final DateTime averageEndTime,
                             final MediaInfo mediaInfo,
                             final boolean useSelectedTrack,
                             final boolean skipMediaPlayedStatus,
                             final boolean isGoingToCheckCiCPlaying)
    {
        try{
            mLastPlayActivity = DateTime.now();

            if (mediaInfo != null &&
                    averageStartTime != null &&
                    averageEndTime != null)
            {
                L.v(String.format("onCompletion: startTime: %s, endTime: %s, %s",
                        averageStartTime.toString(Constants.TIME_DATE_FORMAT),
                        averageEndTime.toString(Constants.TIME_DATE_FORMAT),
                        mediaInfo.getMediaTitle()));
                if (isDestroyed())
                {
                    L.e("isDestroyed");
                    return;
                }

                if (!skipMediaPlayedStatus)
                {
                    PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();

                    // Items with media type ID 10 or 11 are neither recorded nor reported, but
                    // they still advance below.
                    if (mediaInfo.getMediaTypeID() != 10 && mediaInfo.getMediaTypeID() != 11)
                    {
                        List<MediaFileStatus> mediaPlayedStatusList = MediaPlayedStatusBackFile.getInstance().getMediaPlayedStatusList();
                        // A missing list starts a new one, so the first record is kept instead of
                        // being lost.
                        if (mediaPlayedStatusList == null)
                        {
                            mediaPlayedStatusList = new ArrayList<MediaFileStatus>();
                        }

                        mediaPlayedStatusList.add(new MediaFileStatus(config.getMachineApplicationId(),
                                mediaInfo.getMediaID(),
                                mediaInfo.isExistsLocal(),
                                averageEndTime,
                                true,
                                averageStartTime,
                                (int) mediaInfo.getMediaBlockId(),
                                (int) mediaInfo.getPlayBlockId(),
                                (int) config.getChannelId()));

                        // Saves the extended list before starting ReportMediaPlayedService, which
                        // receives the start time, end time and item as extras.
                        MediaPlayedStatusBackFile.getInstance().setMediaPlayedStatusList(mediaPlayedStatusList);

                        Intent reportIntent = new Intent(this, ReportMediaPlayedService.class);
                        reportIntent.putExtra(ReportMediaPlayedService.EXTRA_KEY_START_TIME, averageStartTime);
                        reportIntent.putExtra(ReportMediaPlayedService.EXTRA_KEY_END_TIME, averageEndTime);
                        reportIntent.putExtra(ReportMediaPlayedService.EXTRA_KEY_MEDIA_INFO, mediaInfo);
                        startService(reportIntent);
                    }
                }

                // Cleared before advancing, so checkMediaPlan calls made from playNextMedia are
                // not blocked by isReallyPlaying.
                mIsPlaying = false;

                // selected PB from touch menu is playing and the queue is empty (not to be played on infinite loop)
                if (AppUtils.isChannelTouchType()
                        && PlayerApp.getInstance().isSelectedPBFromTouchMenuUIPlaying()
                        && PlayerApp.getInstance().getMediaQueue().size()<=1)
                {
                    // Leaves the touch-menu selection. With at most one queued entry left, the
                    // selected playblock is finished, so its flags are cleared and the queue is
                    // rebuilt for the touch menu playblock. isTouchMenuPBFirstFile then re-arms
                    // the showreel timer on that playblock's first file.
                    PlayerApp.getInstance().setSelectedPBFromTouchMenuUIPlaying(false);
                    PlayerApp.getInstance().setShowReelStartPlaying(false);
                    isTouchMenuPBFirstFile = true;
                    clearCurrentPBQueueAndStartNextPB();
                } else if(mediaInfo.getMediaTypeID() == 10){
                    // For media type ID 10, the matching decrypted file beside the local file is
                    // deleted. For example, a local file "track.aac" maps to "track_decrypted.m4a"
                    // in the same folder.
                    FileUtils.deleteFile(new File(mediaInfo.getLocalFile().getParent(), mediaInfo.getLocalFile().getName().substring(0, mediaInfo.getLocalFile().getName().lastIndexOf(".")) + "_decrypted.m4a"));
                    playNextMedia(useSelectedTrack,isGoingToCheckCiCPlaying);
                }
                else
                {
                    playNextMedia(useSelectedTrack,isGoingToCheckCiCPlaying);
                }
            }
            else
            {
                playNextMedia(useSelectedTrack,isGoingToCheckCiCPlaying);
            }
        }catch (Exception e){
            L.v("Error in on completing media file: "+e.getMessage());
            Logging.log("Error in completing media file: "+e.getMessage(),getClass().getName());
        }
    }


    /**
     * Defaults to going through the PIN popup.
     */
    public void displayMediaInfoOverlay(final MediaInfo mediaInfo){
        displayMediaInfoOverlay(mediaInfo,true);
    }

    /**
     * Chooses between the PIN popup and the target window. Door-sign players on non-audio channels
     * open the configure window; every other case opens the media info window. Without a config or
     * content type, nothing opens.
     */
    public void displayMediaInfoOverlay(final MediaInfo mediaInfo,boolean showPin)
    {
        try {
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if(config!=null && config.getContentType()!=null){
                if(!config.getContentType().equalsIgnoreCase("A")){
                    // check for doorsign config open model to be used
                    if(config.getPlayerFamily()== PlayerFamily.DOOR_SIGN){
                        if(showPin) checkPinAndDisplayConfigForDoorSign();
                        else displayDoorSignConfigureWindow();
                    }else {
                        if(showPin) checkPinAndDisplayMediaInfo(mediaInfo);
                        else displayMediaInfoScreen(mediaInfo);
                    }
                }
                else{
                    if (showPin) checkPinAndDisplayMediaInfo(mediaInfo);
                    else displayMediaInfoScreen(mediaInfo);
                }
            }
        } catch (Exception e) {
            L.v("Error in showing config info screen: "+e.getMessage());
            Logging.log("Error in showing config info screen: "+e.getMessage(),getClass().getName());
        }
    }

    /**
     * Replaces any open PIN popup. The configure window opens only when the popup calls back the
     * lambda passed here.
     */
    private void checkPinAndDisplayConfigForDoorSign(){
        try {
            if (configPinPopupWindow != null) {
                configPinPopupWindow.dismissOverlay();
                configPinPopupWindow = null;
            }
            configPinPopupWindow = new ConfigPinPopupWindow(this);
            configPinPopupWindow.showConfigPinPopupWindow(()->{
                displayDoorSignConfigureWindow();
            });

        } catch (Exception e) {
            L.v("Error in showing config info screen for doorsign: "+e.getMessage());
            Logging.log("Error in showing config info screen  for doorsig: "+e.getMessage(),getClass().getName());
        }
    }

    /**
     * Dismisses any existing configure window first, so only one is ever on screen.
     */
    private void displayDoorSignConfigureWindow(){
        try {
            if(configurePopupWindow!= null){
                configurePopupWindow.dismissOverlay();
                configurePopupWindow = null;
            }
            configurePopupWindow = new ConfigurePopupWindow(this);
            configurePopupWindow.showMediaInfoOverlay();
        } catch (Exception e) {
            L.v("Error in showing config info screen for doorsign: "+e.getMessage());
            Logging.log("Error in showing config info screen  for doorsig: "+e.getMessage(),getClass().getName());
        }
    }

    /**
     * Like the door-sign variant, but the popup's callback opens the media info window for the
     * given item.
     */
    private void checkPinAndDisplayMediaInfo(MediaInfo mInfo){
        try {
            if (configPinPopupWindow != null) {
                configPinPopupWindow.dismissOverlay();
                configPinPopupWindow = null;
            }
            configPinPopupWindow = new ConfigPinPopupWindow(this);
            configPinPopupWindow.showConfigPinPopupWindow(()-> {
                displayMediaInfoScreen(mInfo);
            });

        } catch (Exception e) {
            L.v("Error in showing config info screen: "+e.getMessage());
            Logging.log("Error in showing config info screen: "+e.getMessage(),getClass().getName());
        }
    }

    /**
     * Dismisses the current info window before showing a new one for the given item. playNextMedia
     * later refreshes this window with each new item.
     */
    private void displayMediaInfoScreen(final MediaInfo mediaInfo){
        try {
            if (mediaInfoPopWindow != null) {
                mediaInfoPopWindow.dismissOverlay();
                mediaInfoPopWindow = null;
            }
            mediaInfoPopWindow = new MediaInfoPopWindow(this, mediaInfo);
            mediaInfoPopWindow.showMediaInfoOverlay();
        } catch (Exception e) {
            L.v("Error in showing  info screen: "+e.getMessage());
            Logging.log("Error in showing  info screen: "+e.getMessage(),getClass().getName());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus, for example after a dialog or a system panel closes, hides the
        // navigation bar again.
        if (hasFocus)
        {
            AppUtils.hideNavigationBar(this);
        }
    }

    @Override
    public void finishActivity()
    {
        // Cancels the pending indicator runnable and dismisses the overlay before finish, so
        // neither outlives the activity.
        if(showOMNIHubIndicatorStatusRunnable!=null){
            mHandler.removeCallbacks(showOMNIHubIndicatorStatusRunnable);
        }
        if(omniHubStatusIndicator!=null){
            omniHubStatusIndicator.dismissOMNIhubIndicatorOverlay(this);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        L.v("onKeyDown: keyCode: " + keyCode + ", keyName: " + DeviceKeyEvent.getInstance().getKeyName(keyCode));
        Logging.log("onKeyDown: keyCode: " + keyCode + ", keyName: ", this.getClass().getName());
        // While the PIN popup is showing, every key is reported as unhandled, so no shortcut fires
        // during PIN entry.
        if (PlayerApp.getInstance().isPinConfigPopupWindowShowing()){
            L.v("Pin config popup window is showing, do not execute any assigned key operation");
            return false;
        }
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        // On audio channels (content type "A"), volume and feedback keys are posted to the bus as
        // RemoteButtonEvents; on other channels they drive AudioManager directly and debounce the
        // save. Without a config or content type, every key returns false.
        if(config!=null && config.getContentType()!=null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if(config.getContentType().equalsIgnoreCase("A")){
                        PlayerApp.getInstance().getBus().post(new RemoteButtonEvent("volume_up"));
                    }else{
                        PreferencesManager.getInstance().setAudioMute(false);
                        try{
                            // Clears both the stored mute flag and the stream mute before stepping
                            // the music stream up one notch.
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 4);
                        }
                        catch(Exception e){
                            L.v("Error in setting stream vol: " + e.getMessage());
                            Logging.log("Error in setting stream vol: " + e.getMessage(),this.getClass().getName());
                        }
                        // Restarting the 2 s timer on every press means a burst of presses saves
                        // and reports only the final level.
                        if (syncVolRunnable != null)
                        {
                            mHandler.removeCallbacks(syncVolRunnable);
                            syncVolRunnable = null;
                        }
                        syncVolRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                saveVolumeInLocalAndServer(false);
                            }
                        };
                        mHandler.postDelayed(syncVolRunnable, TimeUnit.SECONDS.toMillis(2));
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if(config.getContentType().equalsIgnoreCase("A")){
                        PlayerApp.getInstance().getBus().post(new RemoteButtonEvent("volume_down"));
                    }else{
                        PreferencesManager.getInstance().setAudioMute(false);
                        try {
                            // Same flow as volume up, stepping the music stream down one notch and
                            // debouncing the save.
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 4);
                        } catch (Exception e) {
                            L.v("Error in setting stream vol: " + e.getMessage());
                            Logging.log("Error in setting stream vol: " + e.getMessage(), this.getClass().getName());
                        }
                        if (syncVolRunnable != null) {
                            mHandler.removeCallbacks(syncVolRunnable);
                            syncVolRunnable = null;
                        }
                        syncVolRunnable = new Runnable() {
                            @Override
                            public void run() {
                                saveVolumeInLocalAndServer(false);
                            }
                        };
                        mHandler.postDelayed(syncVolRunnable, TimeUnit.SECONDS.toMillis(2));
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    if(config.getContentType().equalsIgnoreCase("A")){
                        PlayerApp.getInstance().getBus().post(new RemoteButtonEvent("volume_mute_unmute"));
                    }else{
                        try {
                            // Toggles on the stored mute preference, not on the stream state.
                            // Unmuting saves the current level; muting saves level 0 through
                            // saveVolumeInLocalAndServer(true). Both save at once without the
                            // debounce.
                            if (PreferencesManager.getInstance().isAudioMute()) {
                                PreferencesManager.getInstance().setAudioMute(false);
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 4);
                                saveVolumeInLocalAndServer(false);
                            } else {
                                PreferencesManager.getInstance().setAudioMute(true);
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                saveVolumeInLocalAndServer(true);
                            }
                        } catch (Exception e) {
                            L.v("Error in setting stream vol: " + e.getMessage());
                            Logging.log("Error in setting stream vol: " + e.getMessage(), this.getClass().getName());
                        }
                    }
                    return true;
                // Key code 264 does something only on audio channels, where it posts a
                // feedback_form event; on other channels it is consumed without effect.
                case 264:
                    if(config.getContentType().equalsIgnoreCase("A")){
                        PlayerApp.getInstance().getBus().post(new RemoteButtonEvent("feedback_form"));
                    }
                    return true;
                default:
                    return super.onKeyUp(keyCode, event);
            }
        }
        return false;
    }

    /**
     * Set by DPAD up and cleared one second later; DPAD down while it is set resets the player.
     */
    private boolean upPressed;

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        L.v("onKeyUp: keyCode: " + keyCode + ", event: " + event.toString());
        Logging.log("onKeyUp: keyCode: " + keyCode + ", keyName: ", this.getClass().getName());
        // Same PIN-popup guard as in onKeyDown, so key releases are ignored while a PIN is being
        // entered.
        if (PlayerApp.getInstance().isPinConfigPopupWindowShowing()){
            L.v("Pin config popup window is showing, do not execute any assigned key operation");
            return false;
        }
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                // Each Menu or Home press increments the count and posts its own reset one second
                // later. A second press within that second sees 2 and toggles the info overlay on
                // the device family PlayerApp checks here.
                isMenuButtonPressedCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isMenuButtonPressedCount=0;
                    }
                }, 1000);

                if(isMenuButtonPressedCount == 2 && PlayerApp.getInstance().isAppRunInPhilips()) {
                    if (PlayerApp.getInstance().isPopupWindowVisible() && mediaInfoPopWindow != null) {
                        mediaInfoPopWindow.dismissOverlay();
                    } else {
                        PlayerApp.getInstance().setMenuDisplaying(true);
                        displayMediaInfoOverlay(mMediaInfo);
                    }
                }
                return true;
            // Back is consumed so that it cannot leave the player.
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                // Digit 0 on either keypad resets the player through UIUtils.
                UIUtils.resetPlayer(this);
                return true;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                // Digit 1 creates a new player info window each time and shows it.
                playerInfoPopWindow= new PlayerInfoPopWindow(this);
                playerInfoPopWindow.showPlayerInfo();
                return true;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
            {
                PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
                // Digit 3 lists the media plan only on non-audio channels; the key is consumed
                // either way.
                if(config!=null && config.getContentType()!=null && !config.getContentType().equalsIgnoreCase("A")){
                    mediaPlanInfoPopWindow = new MediaPlanInfoPopWindow(this);
                    mediaPlanInfoPopWindow.showMediaPlanInfoList();
                }
                return true;
            }
            case KeyEvent.KEYCODE_I:
                displayMediaInfoOverlay(mMediaInfo,false);
                return true;
            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // open the native settings app
                try {
                    Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(i);
                } catch (Exception e) {
                    L.v("Error in opening settings: " + e.getMessage());
                    Logging.log("Error in opening settings: " + e.getMessage(), this.getClass().getName());
                }
                return true;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_C:
            {
                PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
                // Shows the channel list for every player family except door signs; a null family
                // shows nothing.
                if(config!=null && config.getPlayerFamily()!=null && config.getPlayerFamily()!= PlayerFamily.DOOR_SIGN){
                    new ChannelsPopupWindow(this).showChannelsList();
                }
                return true;
            }
            case KeyEvent.KEYCODE_ESCAPE:
                // Escape only drops the popup references held here.
                onDismissPopupWindow();
                return true;
            case KeyEvent.KEYCODE_INFO:
                // The info key toggles the info overlay on the device family checked here, in the
                // same way as a double Menu press.
                if (PlayerApp.getInstance().isAppRunInPhilips())
                {
                    // toggle menuDisplaying value
                    if (PlayerApp.getInstance().isPopupWindowVisible() && mediaInfoPopWindow != null)
                    {
                        mediaInfoPopWindow.dismissOverlay();
                    } else
                    {
                        PlayerApp.getInstance().setMenuDisplaying(true);
                        displayMediaInfoOverlay(mMediaInfo);
                    }
                }

                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                upPressed = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upPressed=false;
                    }
                }, 1000);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // up followed by down within a second resets the player
                if(upPressed){
                    UIUtils.resetPlayer(this);

                }
                else{
                    PlayerApp.getInstance().getBus().post(new RemoteButtonEvent("disable_unable_rg"));

                }
                return true;
            // Consumed without action, so the default handling does not run.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_A:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_B:
                // DPAD right or B opens a fixed web page in the browser through an ACTION_VIEW
                // intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example")));
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Subscribe
    public void onPostitWindowShow(final PostitWindowShowEvent event)
    {
        // Only one post-it popup at a time: any existing one is dismissed before a new one is
        // shown with the event's attachment.
        if (postitPopupWindow != null)
        {
            postitPopupWindow.dismissOverlay();
        }
        postitPopupWindow = new PostitPopupWindow(this, event.getMailAttachment());
        postitPopupWindow.showPostitPopup();
    }

    private void initLoader(){
        // Creates a non-cancellable spinner dialog in the static field, so mCheckMediaPlanRunnable
        // can dismiss it later.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
    }

    /**
     * change channel
     *
     * @param channelChangeEvent
     */
    @Subscribe
    public void onChannelChangeEvent(final ChannelChangeEvent channelChangeEvent)
    {
        try {
            Logging.log("onChannelChangeEvent",this.getClass().getName());
            // Tears down the old channel in a fixed order: show the dialog; clear the queue, index
            // and running downloads; stop the download and plan executors; delete plan rows and
            // CiC settings; then restart MediaPlanUpdateService and arm the 30 s reload fallback.
            if (channelChangeEvent.getProgressDialog() == null)
            {
                initLoader();
            } else
            {
                progressDialog = channelChangeEvent.getProgressDialog();
            }
            // Gives PlayerApp this activity while the channel loads; mCheckMediaPlanRunnable sets
            // it back to null.
            PlayerApp.getInstance().setActivity(this);
            progressDialog.show();

            // Puts the activity back into the checking state, so non-urgent play events are
            // ignored until the new plan has been checked.
            isCheckingValidContent = true;
            PlayerApp.getInstance().getMediaQueue().clear();
            PlayerApp.getInstance().getRunningPrimaryMediaDownloadTasks().clear();
            PlayerApp.getInstance().getCurrentPlayIndex().set(0);

            if (MediaDownloadService.mExecutorService != null)
            {
                // shutdownNow interrupts tasks still running on the two static service executors,
                // and nulling the fields removes the stopped executors.
                MediaDownloadService.mExecutorService.shutdownNow();
                MediaDownloadService.mExecutorService = null;
            }
            if (MediaPlanUpdateService.mediaPlanExecutorService != null)
            {
                MediaPlanUpdateService.mediaPlanExecutorService.shutdownNow();
                MediaPlanUpdateService.mediaPlanExecutorService = null;
            }

            MediaPlanUpdateService.mOldAudioMediaPlan = null;
            MediaPlanUpdateService.mOldMediaPlan = null;
            //to empty the old media plan if any
            final String selection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;

            // Queries first and deletes only when rows exist; the cursor is closed whenever the
            // query returned one.
            final Cursor cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, null, selection, selectionArgs,
                    sortOrder);

            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    int deleted = getContentResolver().delete(MediaPlanTable.CONTENT_URI, null, null);
                    L.d("Deleted " + deleted + " rows.");
                }
                cursor.close();
            }

            CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<CiCWidgetSettings>());
            removeAllWidgets();
            // Raises PlayerApp's download-stop flag before CiC running settings and download tasks
            // are cleared.
            PlayerApp.getInstance().setDownloadStop(true);
            PlayerApp.getInstance().getRunningCiCPlayerSettings().clear();
            PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().clear();
            CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<CiCWidgetSettings>());

            PlayerApp.getInstance().setSelectedPBFromTouchMenuUIPlaying(false);
            PlayerApp.getInstance().setShowReelStartPlaying(false);
            isTouchMenuPBFirstFile = true;
            // Resets the touch-channel state: no selected playblock, no showreel, first-file flag
            // set and no pending showreel timer.
            showReelHandler.removeCallbacksAndMessages(null);
            PlayerApp.getInstance().setScreenDesignDTOs(null);
            // Restarts the plan service with both boolean extras set to true.
            Intent intent = new Intent(this, MediaPlanUpdateService.class);
            intent.putExtra("INTENT_IS_LOCATION_SERVICE_INVOKE_ALSO", true);
            intent.putExtra("INTENT_IS_SCEEN_DESIGNS_SERVICE_INVOKE_ALSO", true);
            startService(intent);

                PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
                if(config!=null && config.getPlayerFamily()!=null && config.getPlayerFamily()!= PlayerFamily.DOOR_SIGN) {
                    UIUtils.turnOffLed();
                }

            // Removes any earlier pending reload before arming a new one, so several channel
            // changes still lead to one reload 30 s after the last.
            mHandler.removeCallbacks(mCheckMediaPlanRunnable);
            mHandler.postDelayed(mCheckMediaPlanRunnable, TimeUnit.SECONDS.toMillis(30));
            // Marks the player as full screen, so the next played item applies the channel's
            // target resolution again.
            isPlayerFullscreen = true;
        }catch (Exception e)
        {
            L.v("Error in changing channel: "+e.getMessage());
            Logging.log("Error in changing channel: "+e.getMessage(),this.getClass().getName());
        }
    }
    /**
     * reconnect the signalR hub
     */
    public void onReconnectOMNIHub()
    {
        // Lets callers without an event, such as networkAvailable, reuse the bus handler.
        onReconnectOMNIHub(null);
    }

    /**
     * reconnect the OMNIHub
     *
     * @param feedbackEvent
     */
    @Subscribe
    public void onReconnectOMNIHub(final ReconnectOMNIHubEvent feedbackEvent)
    {
        // Disconnects first and binds again after 1 s. Without a network nothing happens, and any
        // existing binding stays in place.
        if (NetworkUtils.isConnected(this))
        {
            L.v("onReconnectOMNIHub: disconnecting OMNIHub");
            Logging.log("disconnecting OMNIHub",this.getClass().getName());
            disconnectOMNIHub();
            L.v("onReconnectOMNIHub: reconnecting OMNIHub");
            Logging.log("reconnecting OMNIHub",this.getClass().getName());
            connectOMNIHub(TimeUnit.SECONDS.toMillis(1));
        }
    }

    /***
     * connect or disconnect the OMNIHub based on network state
     *
     * @param connectionChangeEvent
     */
    @Subscribe
    public void onConnectionChange(final ConnectionChangeEvent connectionChangeEvent)
    {
        // When connected, binds after 5 s; when disconnected, unbinds and shows a toast.
        if (NetworkUtils.isConnected(this))
        {
            L.v("onConnectionChange: reconnecting OMNIHub");
            Logging.log("reconnecting OMNIHub",this.getClass().getName());
            connectOMNIHub(TimeUnit.SECONDS.toMillis(5));
        } else
        {
            L.v("onConnectionChange: disconnecting OMNIHub");
            Logging.log("disconnecting OMNIHub",this.getClass().getName());
            disconnectOMNIHub();
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True until the first file of a touch-menu playblock plays. playNextMedia then arms the
     * showreel timer and clears the flag, and every return to the touch menu sets it true again.
     */
    private boolean isTouchMenuPBFirstFile=true;

    /**
     * On Display widget event triggered, render widget
     *
     * @param displayWidgetEvent
     */
    @Subscribe
    public void onDisplayWidget(final DisplayWidgetEvent displayWidgetEvent)
    {
        // A null event is ignored.
        if (displayWidgetEvent == null)
        {
            return;
        }
        try{
            // Three cases. A CiC display request re-initialises CiC; an empty CiC event dismisses
            // the CiC widgets; otherwise the screen designs are filtered to the playing playblock
            // and rendered.
            if(displayWidgetEvent.isCiCWidgetToDoDisplay()){
                initializeCiC();
            }else if(displayWidgetEvent.isEmptyCiCWidget() && ciCPlayer!=null){
                ciCPlayer.dismissAllCiCWidgetPlaying();
            }else{
                ArrayList<ScreenDesignDTO> newScreenDesignDTOs = displayWidgetEvent.getScreenDesignDTOs();
                // No designs at all: removes the web-view widgets but keeps CiC widgets. When CiC
                // is active, it restores lastPlayblockID (which removeAllWidgets cleared), so
                // displayWidgets does not rebuild for the next item of the same playblock.
                if (newScreenDesignDTOs == null || newScreenDesignDTOs.size() == 0)
                {
                    removeAllWidgets(false);
                    if(ciCPlayer!=null) {
                        if (mMediaInfo != null) {
                            lastPlayblockID = mMediaInfo.getPlayBlockId();
                        }
                    }
                    return;
                }
                // Renders only during real playback of an item that is not YouTube; otherwise the
                // event is dropped.
                if (!isReallyPlaying() || mMediaInfo == null || mMediaInfo.getMediaType() == MediaType.YOUTUBE)
                {
                    return;
                }

                ArrayList<ScreenDesignDTO> playingPlayblockScreenDesignDTOs =
                        getFilteredScreenDesigns(newScreenDesignDTOs, mMediaInfo);
                // No designs for this playblock: clears widgets but records the playblock, so
                // displayWidgets will not rebuild for its next item.
                if (playingPlayblockScreenDesignDTOs.size() <= 0)
                {
                    removeAllWidgets(false);
                    lastPlayblockID = mMediaInfo.getPlayBlockId();
                    oldScreenDesignDTOs = playingPlayblockScreenDesignDTOs;
                } else
                {
                    // Only the counts are compared. A new list as long as the shown one is skipped
                    // unless the event forces a reload: 3 shown and 3 received does nothing, 3
                    // shown and 4 received renders again.
                    if (!displayWidgetEvent.isForceReload() && playingPlayblockScreenDesignDTOs.size() == oldScreenDesignDTOs.size())
                    {
                        return;
                    }
                    removeAllWidgets(false);
                    lastPlayblockID = mMediaInfo.getPlayBlockId();
                    oldScreenDesignDTOs = playingPlayblockScreenDesignDTOs;
                    Widget.getInstance().onRenderWidget((RelativeLayout) mRootView, this, playingPlayblockScreenDesignDTOs);
                }
            }
        }catch (Exception e){
            L.v("Error in displaying widget: "+e.getMessage());
            Logging.log("Error in displaying widget: "+e.getMessage(),this.getClass().getName());
        }
    }

    @Subscribe
    public void onFileDownloadProgress(final FileDownloadProgressEvent fileDownloadProgressEvent)
    {
        // Download progress while the device is locked wakes it and checks the plan again.
        if (PlayerApp.getInstance().isDeviceLocked())
        {
            wakeupDevice();
            checkMediaPlan(false, false);
        }
    }

    private void wakeupDevice(){
        try {
            // Clears the locked and out-of-service flags before waking. After this,
            // isOutOfServiceHour will not reboot because of a lock, and it may show the sleep
            // screen again if still out of hours. The screen wake call runs only while PlayerApp
            // reports a download.
            DravavanApiUtil.reportMachineAttribute(10013,"0");
            PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
            PlayerApp.getInstance().setDeviceLocked(false);
            if(PlayerApp.getInstance().isDownloading()){
                UIUtils.wakeupDevice(this);
            }
        } catch (Exception e) {
            L.v("Error in wakeup device: "+e.getMessage());
            Logging.log("Error in wakeup device: "+e.getMessage(),this.getClass().getName());
        }
    }

    @Subscribe
    public void onLowMemoryUsage(final LowMemoryEvent lowMemoryEvent)
    {
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();

        // Removes widgets, then shows the low-memory message in the banner that matches the
        // orientation; only the banner image and the portrait flag differ between the two
        // branches.
        removeAllWidgets();
        if (config != null && config.isPortrait())
        {
            UIUtils.displayScreenMessage(R.drawable.bnr_content_port, R.drawable.ic_flag,
                    R.string.message_low_memory_detected,
                    R.string.message_reboot_des_text,
                    false, this, true,R.id.mediaContentView,false,5);
        } else
        {
            UIUtils.displayScreenMessage(R.drawable.bnr_content, R.drawable.ic_flag,
                    R.string.message_low_memory_detected,
                    R.string.message_reboot_des_text,
                    false, this, false,R.id.mediaContentView,false,5);
        }

    }

    @Subscribe
    public void onChannelChange(final MediaInfoCachedEvent mediaInfoCachedEvent)
    {
        // The bus dispatches by parameter type, so this runs on MediaInfoCachedEvent. It deletes
        // all plan rows when any exist and empties the shared queue.
        if (getFilesCount() > 0)
        {
            int deleted = getContentResolver().delete(MediaPlanTable.CONTENT_URI, null, null);
            L.d("Deleted " + deleted + " rows.");
        }
        if (PlayerApp.getInstance().getMediaQueue() != null)
        {
            PlayerApp.getInstance().getMediaQueue().clear();
        }
    }

    @Subscribe
    public void onConfigUpdated(final PlayerConfigCachedEvent playerConfigCachedEvent)
    {
        // Checks the plan again and re-evaluates the touch box, because the updated config may
        // change remoteControl or content.
        checkMediaPlan(false, false);
        display100x100ClickableViewAtPos00();
    }

    @Subscribe
    public void onPlayerConfigUpdate(final PlayerConfigUpdateEvent playerConfigUpdateEvent)
    {
    }
    @Subscribe
    public void onTimeChanged(final TimeChangedEvent timeChangedEvent)
    {
        // Clock changes affect the release-date, expiry, day and time-window filters, so the plan
        // is checked again.
        checkMediaPlan(false, false);
    }

    @Subscribe
    public void onPlayMedia(final PlayMediaEvent playMediaEvent)
    {
        L.v("onPlayMedia");
        // Urgent plan changes pass the playing guard in checkMediaPlan and then clear PlayerApp's
        // urgent flag. Otherwise a check runs only after the checking state has ended or when the
        // plan is empty.
        if (playMediaEvent.isMediaPlanUpdateUrgent())
        {
            checkMediaPlan(false, true, playMediaEvent.isMediaPlanUpdateUrgent());
            PlayerApp.getInstance().setPrimaryMediaPlanChangeUrgent(false);
        } else if (!isCheckingValidContent || playMediaEvent.isEmptyMediaPlan())
        {
            checkMediaPlan(playMediaEvent.isEmptyMediaPlan(), false);
        }
    }
    /**
     * On operational event, execute appropriate actions
     *
     * @param operationalEvent
     */
    @Subscribe
    public void onOperationPerform(final OperationalEvent operationalEvent)
    {

        L.v("onOperationPerform");
        if(operationalEvent!=null && operationalEvent.getOperation()!=null) {
            Logging.log("onOperationPerform " +operationalEvent.getOperation(),this.getClass().getName());
            LocationServiceHours lh = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();

            // Dispatches on the operation string; unknown strings do nothing. Service hours are
            // read once for all cases and may be null.
            switch (operationalEvent.getOperation()) {
                case "OUT_OF_SERVICE_HOUR":

                    try {
                        L.v("Player is going into the OSHR");
                        DateTime dateTime=DateTime.now();
                        //reboot player on the day of service hour before going into OSHR to reclaim memory
                        if(lh!=null)
                        {
                            // Reboots only when today is a play day and the current minute is
                            // after opening and before closing plus one. With opening at 08:00
                            // (480) and closing at 17:00 (1020), minutes 481 to 1020 reboot; an
                            // event before opening does not.
                            if(Utils.isTodayPlay(lh) && dateTime.getMinuteOfDay() < TimeUnit.SECONDS.toMinutes(Utils.getTodayCloseSHSeconds(lh))+1 && dateTime.getMinuteOfDay() > TimeUnit.SECONDS.toMinutes(Utils.getTodayOpenSHSeconds(lh)) )
                            {
                                L.v("player is going to reboot to reclaim the memory");
                                PlayerApp.getInstance().rebootDevice(false);
                            }
                            else {
                                L.v("Either player is not in service hour but played for the day or whole day off");
                            }
                        }
                    }catch (Exception e){
                        L.i("Exception in reboot player before out of service");
                        Logging.log("Exception in reboot player before out of service: "+e.getMessage(),getClass().getName());
                    }
                break;
                case "SHOW_NO_NETWORK_STATUS":
                    // Red banner with a Wi-Fi or LAN icon chosen by the current link type, shown
                    // without auto-dismiss and only inside service hours.
                    displayNetworkStatus(getString(R.string.nw_status_no_network), getResources()
                            .getColor(R.color.red), NetworkUtils.isWIFI(this) ? R.drawable.ic_status_wifi_red : R.drawable.ic_status_lan_red,false,lh);
                    break;
                case "SHOW_NETWORK_CONNECTED_STATUS":
                    // The green connected and reconnected banners both ask for the 15 s dismissal.
                    displayNetworkStatus(getString(R.string.nw_status_connected), getResources()
                            .getColor(R.color.green), !NetworkUtils.isWIFI(this) ? R.drawable.ic_status_lan_green :R.drawable.ic_status_wifi_green,true,lh);
                    break;
                case "SHOW_NETWORK_RE_CONNECTED_STATUS":
                    displayNetworkStatus(getString(R.string.nw_status_re_connected), getResources()
                            .getColor(R.color.green), !NetworkUtils.isWIFI(this) ? R.drawable.ic_status_lan_green :R.drawable.ic_status_wifi_green,true,lh);
                    break;
                case "NETWORK_RECOVERY_REBOOT_COUNT_DOWN":
                    // Network recovery reboot count down within service hours, otherwise reboot directly
                    if(lh!=null && UIUtils.isWithinServiceHours(lh)) {
                        // Removes widgets first, then adds the countdown banner through the
                        // overload that passes 10 to NetworkStatusText and never schedules a
                        // dismissal.
                        removeAllWidgets();
                        String rebootMsg = getString(R.string.message_nw_recovery_reboot_des_text);
                        displayNetworkStatus(rebootMsg, getResources()
                                .getColor(R.color.blue), NetworkUtils.isWIFI(this) ? R.drawable.ic_status_wifi_blue :R.drawable.ic_status_lan_blue,10);
                    }
                    else {
                        PlayerApp.getInstance().rebootDevice();
                    }
                    break;
                case "SET_OMNI_HUB_STATUS_ICON_COLOR":
                    // Recolours the indicator inside service hours. Missing keys default to
                    // "#ffffff" and alpha 0, and a null bundle or indicator leaves it unchanged.
                    if(lh!=null && UIUtils.isWithinServiceHours(lh)) {
                        Bundle iconStatus = operationalEvent.getData();
                        if (iconStatus != null && omniHubStatusIndicator != null)
                            omniHubStatusIndicator.setStatusColor(
                                    iconStatus.getString(OmniHubStatusIndicator.KEY_COLOR, "#ffffff"),
                                iconStatus.getInt(OmniHubStatusIndicator.KEY_ALPHA, 0));
                    }
                    break;
            }
        }

    }

    @Subscribe
    public void AutoDatetimeSettingChangedEvent(final AutoDatetimeSettingChangedEvent autoDatetimeSettingChangedEvent)
    {
        try {
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            // Same screen as the low-memory message apart from the text and the true fifth
            // argument; any failure is only logged.
            if (config != null && config.isPortrait())
            {
                UIUtils.displayScreenMessage(R.drawable.bnr_content_port, R.drawable.ic_flag,
                        R.string.message_auto_datetime_enable_from_config,
                        R.string.message_reboot_des_text,
                        true, this, true,R.id.mediaContentView,false,5);
            } else
            {
                UIUtils.displayScreenMessage(R.drawable.bnr_content, R.drawable.ic_flag,
                        R.string.message_auto_datetime_enable_from_config,
                        R.string.message_reboot_des_text,
                        true, this, false,R.id.mediaContentView,false,5);
            }
        } catch (Exception e) {
            L.v("Error in showing auto date time setting message screen: "+e.getMessage());
            Logging.log("Error in showing auto date time setting message screen: "+e.getMessage(),this.getClass().getName());
        }
    }

    @Subscribe
    public void onStreamingLive(final StreamingLiveEvent streamingLiveEvent)
    {
        // Only logs here. The live override takes effect in playNextMedia, which skips every item
        // whose live flag does not match PlayerApp's.
        if (PlayerApp.getInstance().isLiveOverride())
        {
            L.v("media is gonna override");
        }
    }


    @Subscribe
    public void onNewMediaPlayed(final NewMediaPlayedEvent newMediaPlayedEvent)
    {
        // Stores the item and channel name for saved state. A null item keeps the earlier channel
        // name. Without a config, the not-available label is used.
        mCurrentMediaInfo = newMediaPlayedEvent.getMediaInfo();
        if (mCurrentMediaInfo == null)
        {
            L.w("Media info not found!");
            return;
        }
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        mCurrentChannelName = config != null ? config.getChannelName() : getString(R.string.label_not_available);
    }

    @Subscribe
    public void onDisableMonitor(final DisableMonitorEvent disableMonitorEvent)
    {
        // A disable-monitor event sends the player to sleep through scheduleNextWakeupAndLock.
        scheduleNextWakeupAndLock();
    }

    @Subscribe
    public void onFileDownloaded(final FileDownloadedEvent fileDownloadedEvent)
    {
        // When isVGTVMediaPlanChangeUrgent is set, playback restarts from index 0 with the
        // empty-plan flag set and the queue cleared. Otherwise the queue is cleared and rebuilt,
        // and the playing guard is bypassed only when the primary plan change is urgent.
        if (PlayerApp.getInstance().isVGTVMediaPlanChangeUrgent())
        {
            PlayerApp.getInstance().getCurrentPlayIndex().set(0);
            PlayerApp.getInstance().setVGTVMediaPlanChangeUrgent(false);
            checkMediaPlan(true, true);
        } else
        {
            checkMediaPlan(false, true, PlayerApp.getInstance().isPrimaryMediaPlanChangeUrgent());
            PlayerApp.getInstance().setPrimaryMediaPlanChangeUrgent(false);
        }
        // Marks the list for refresh, so local-only audio channels rebuild the queue including the
        // new file.
        isRefreshList = true;
    }

    public void saveVolumeInLocalAndServer(boolean isMute)
    {

        try {
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            // Converts the current music stream level to a percentage with integer division; for
            // example, 9 of 15 gives 9 * 100 / 15 = 60.
            int newAudioLevelInPercentage = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Without a config nothing is stored. Otherwise the device flag ("0" muted, "1"
            // otherwise) and the level (0 when muted) go into preferences and the cached config
            // and are reported through DravavanApiUtil.
            if (config != null)
            {
                PreferencesManager.getInstance().setAudioDevice(isMute ? "0" : "1");
                config.setAudioDevice(isMute ? "0" : "1");
                config.setAudioLevel(isMute ? 0 : newAudioLevelInPercentage);

                DravavanApiUtil.reportMachineApplicationAttributes(1130, !isMute ? "1" : "0");
                PlayerConfigBackFile.getInstance().setPlayerConfig(config);
                // to update vol of server
                DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(isMute ? 0 : newAudioLevelInPercentage));
                // Clearing the runnable marks the debounced save as done, so onKeyDown does not
                // try to remove a callback that has already run.
                syncVolRunnable = null;
            }
        }catch (Exception e){
            L.v("Error in setting stream vol: "+e.getMessage());
            Logging.log("Error in setting stream vol:"+e.getMessage(),this.getClass().getName());
        }
    }

    public void unMuteAudio()
    {
        try {
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            // Acts only when the config's audio device is set to something other than "1".
            // Otherwise it returns without changing anything.
            if(config==null || TextUtils.isEmpty(config.getAudioDevice()) || config.getAudioDevice().equalsIgnoreCase("1")){
                return;
            }
            PlayerApp.getInstance().setVolMuteByConfig(false);
            config.setAudioDevice("1");
            DravavanApiUtil.reportMachineApplicationAttributes(1130, "1");
            PlayerConfigBackFile.getInstance().setPlayerConfig(config);
            PreferencesManager.getInstance().setAudioDevice("1");
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if(audioManager!=null){
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }

        }catch (Exception e){
            L.v("Error in setting stream vol unmute: "+e.getMessage());
            Logging.log("Error in setting stream vol:"+e.getMessage(),this.getClass().getName());
        }
    }

    /**
     * The parameter is used as the stream type for both reading and muting. For a TIDAL item the
     * current level is saved as a percentage first, for example 12 of 15 gives 80.
     */
    public void setAudioMute(int avrcpVolume)
    {
        try {
            PlayerApp.getInstance().setVolMuteByConfig(true);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if(audioManager!=null){
                final int currentAudioLevelInPercentage = audioManager.getStreamVolume(avrcpVolume) * 100 / audioManager.getStreamMaxVolume(avrcpVolume);
                if(mMediaInfo!=null && mMediaInfo.getMediaType() == MediaType.TIDAL) {
                    PreferencesManager.getInstance().setAudioLevel(currentAudioLevelInPercentage); //store the last volume before mute for Tidal
                }
                audioManager.setStreamMute(avrcpVolume,true);
            }
        }
        catch(Exception e){
            L.v("Error in setting stream vol mute: "+e.getMessage());
            Logging.log("Error in setting stream vol:"+e.getMessage(),this.getClass().getName());
        }


    }
    /**
     * Sizes mediaContentView to the channel's target resolution, which UIUtils computes from the
     * real device size, and centres it. Setting isPlayerFullscreen to false means playNextMedia
     * will not repeat this until setPlayerFullScreen runs.
     */
    private void SetPlayerWidthAndHeightViaChannelTargetRes(){
        try {
            UIUtils.setRealDeviceWidthAndHeight(this);
            UIUtils.setPlayerWidthAndHeightViaChannelTargetRes();
            if (mMediaContentView != null)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) PlayerApp.getInstance().getPlayerWidthByChannelTargetRes(), (int) PlayerApp.getInstance().getPlayerHeightByChannelTargetRes());
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                mMediaContentView.setLayoutParams(params);
                isPlayerFullscreen = false;
            }
        } catch (Exception e) {
            L.v("Error in calculate w & h target channel res "+e.getMessage());
            Logging.log("Error in calculate w & h target channel res :"+e.getMessage(),this.getClass().getName());
        }

    }

    /**
     * Restores match-parent sizing for the no-content and out-of-service screens; the next played
     * item applies the target size again.
     */
    private void setPlayerFullScreen(){
        if (mMediaContentView != null)
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMediaContentView.setLayoutParams(params);
            isPlayerFullscreen = true;
        }

    }

    @Override
    public void onLowMemory()
    {
        L.w("System is running at low memory, needs to restart");
        Logging.log("System is running at low memory, needs to restart",this.getClass().getName());
        // A system low-memory callback restarts the player through PlayerApp.
        PlayerApp.getInstance().restartPlayer(false);
    }

    public void removeAllWidgets()
    {
        // Removes the widgets and dismisses the CiC widgets as well.
        removeAllWidgets(true);
    }

    /**
     * Removes only WebView children of the root, walking from the last child down so that removals
     * do not shift the indices still to be visited. lastPlayblockID is zeroed first, even when
     * there is no root, so the next displayWidgets call rebuilds.
     */
    public void removeAllWidgets(boolean shouldDismissCiCWidget)
    {
        try {
            lastPlayblockID = 0;
            if (mRootView == null){
                return;
            }
            int childCount = ((RelativeLayout) mRootView).getChildCount();
            for (int i = childCount - 1; i >= 0; i--)
            {
                View childView = ((RelativeLayout) mRootView).getChildAt(i);
                if (childView instanceof WebView)
                {
                    L.v("Remove webView from parent" + childView);
                    ((RelativeLayout) mRootView).removeView(childView);
                }
            }
            PlayerApp.getInstance().setPreviousWidgetWebView(null);
            if(shouldDismissCiCWidget){
                dismissAllCiCWidgets();
            }
        }catch (Exception e){
            L.v("Error in removing all widgets "+e.getMessage());
            Logging.log("Error in removing all widgets "+e.getMessage(),this.getClass().getName());
        }
    }

    private ArrayList<ScreenDesignDTO> getFilteredScreenDesigns(ArrayList<ScreenDesignDTO> list, MediaInfo mMediaInfo)
    {
        // Keeps the designs whose playblock id equals the item's, in their original order.
        final ArrayList<ScreenDesignDTO> screenDesignDTOs = new ArrayList<>();
        for (ScreenDesignDTO screenDesignDTO : list)
        {
            if (screenDesignDTO.getPlayblockID() == mMediaInfo.getPlayBlockId())
            {
                screenDesignDTOs.add(screenDesignDTO);
            }
        }
        return screenDesignDTOs;
    }
    private ArrayList<CiCWidgetSettings> getCiCFilteredScreenDesignsByPlayblock(ArrayList<CiCWidgetSettings> list, MediaInfo mMediaInfo)
    {
        final ArrayList<CiCWidgetSettings> screenDesignDTOs = new ArrayList<>();
        // Returns an empty list when there is no item or its playblock id is 0 or less, so CiC
        // widgets are loaded only for a real playblock.
        if(mMediaInfo==null || mMediaInfo.getPlayBlockId()<=0){
            return screenDesignDTOs;
        }
        for (CiCWidgetSettings screenDesignDTO : list)
        {
            if (screenDesignDTO.getWidgetPlayblockID() == mMediaInfo.getPlayBlockId())
            {
                screenDesignDTOs.add(screenDesignDTO);
            }
        }
        return screenDesignDTOs;
    }

    private void reportTidalMediaFile(MediaInfo info, DateTime endTime, PlayerConfig config)
    {
        // Starts ReportTidalMediaPlayedService with the machine application id and the expected
        // end time. The item itself is passed through PlayerApp.setLastTidalMediaInfo, not as an
        // extra.
        Intent intentService = new Intent(this, ReportTidalMediaPlayedService.class);

        intentService.putExtra("EXTRA_KEY_MACHINE_APPLICATION_ID",
                config.getMachineApplicationId());
        intentService.putExtra("EXTRA_KEY_END_TIME", endTime);
        PlayerApp.getInstance().setLastTidalMediaInfo(info);
        startService(intentService);
    }

    /**
     * User interaction on the playing playblock
     */
    @Override
    public void onUserInteraction()
    {
        try {
            // On touch channels each touch moves between three states. During the showreel it
            // returns to the touch menu playblock. During a selected playblock it returns to the
            // menu, except right after the play button was clicked. On the menu it restarts the
            // showreel timer. Other channel types ignore touches.
            if (AppUtils.isChannelTouchType()) {
                    L.v("on user interaction on showreel, stop it and play touch menu playblock");
                if (PlayerApp.getInstance().isShowReelStartPlaying()) {
                        PlayerApp.getInstance().setShowReelStartPlaying(false);
                        isTouchMenuPBFirstFile = true;
                        L.v("clear the current playing showreel playblock queue and start touch menu PB");
                        clearCurrentPBQueueAndStartNextPB();
                } else if (PlayerApp.getInstance().isSelectedPBFromTouchMenuUIPlaying()) {
                    if(PlayerApp.getInstance().isPlayblockPlayButtonJustClicked()) {
                        L.v("Mouse is still moving after clicking playblock play button");
                        return;
                    }
                        L.v("on user interaction on selected PB from touch menu UI");
                        PlayerApp.getInstance().setSelectedPBFromTouchMenuUIPlaying(false);
                        isTouchMenuPBFirstFile = true;
                        L.v("clear the current playing selected from widget touch menu UI playblock queue and start touch menu PB");
                        clearCurrentPBQueueAndStartNextPB();
                } else{
                    scheduleShowReelPlayblock();
                }
            }
        } catch (Exception e) {
            L.v("Error in switching the playblock: "+e.getMessage());
            Logging.log("Error in switching the playblock: "+e.getMessage(),this.getClass().getName());
        }

    }

    /**
     * Restarts the idle timer. If no other interaction comes within the config's screensaver
     * timeout, the showreel flag is set and the queue is rebuilt, which makes fillMediaQueue pick
     * the SHOW_REEL playblock. A null config throws, and the error is logged.
     */
    private void scheduleShowReelPlayblock(){
        try {
            L.v("on every user interaction, remove all previous scheduled callbacks from the showReelHandler and schedule new one");
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            showReelHandler.removeCallbacksAndMessages(null);
            showReelHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerApp.getInstance().setShowReelStartPlaying(true);
                    clearCurrentPBQueueAndStartNextPB();
                }
            }, config.getScreensaverTimeout());
        } catch (Exception e) {
            L.v("Error in scheduling showreel playblock: "+e.getMessage());
            Logging.log("Error in scheduling showreel playblock:  "+e.getMessage(),this.getClass().getName());
        }
    }
    private void clearCurrentPBQueueAndStartNextPB()
    {
        // Setting mIsPlaying to false lets checkMediaPlan pass its playing guard; checkMediaPlan()
        // then clears the queue and refills it for the current touch state.
        mIsPlaying = false;
        checkMediaPlan();
    }
    public void clearCurrentPBQueueAndStartNextPB(int selectedPlayblock)
    {
        // Public entry for a chosen playblock. It cancels the showreel timer and rebuilds the
        // queue with the chosen id, which fillMediaQueue adds once while the selected-playblock
        // flag is set.
        showReelHandler.removeCallbacksAndMessages(null);
        mIsPlaying = false;
        checkMediaPlan(selectedPlayblock);
    }

    private void deleteExpiredMediaFiles30DaysOld()
    {
        try {
            // Deletes expired files only inside service hours; without service-hour data nothing
            // is deleted.
            LocationServiceHours lsh = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
            if (lsh != null && UIUtils.isWithinServiceHours(lsh))
            {
                FileUtils.deleteExpiredMediaFiles30DaysOld(FileUtils.getMediaStorageDir(), PlayerApp.getInstance(),
                        MediaPlanTable.CONTENT_URI);
            }
        } catch (Exception e) {
            L.i("Error in deleting the expired media files 30 days old " + e.getMessage());
            Logging.log("Error in deleting the expired media files 30 days old  " + e.getMessage(),this.getClass().getName());
        }
    }

    private void scheduleNextWakeupAndLock(){
        try {

            //to set the log attribute for machine state
            DravavanApiUtil.reportMachineAttribute(10013,"1");

            // Puts the player to sleep. On non-audio channels it turns the LEDs off for door signs
            // on the listed device families, locks the screen 10 s later when the app is a device
            // admin, and then starts WakeupService.
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            // turn off the LEDs of door signs
            if(config!=null && config.getContentType()!=null && !config.getContentType().equalsIgnoreCase("A")) {
                if(PlayerApp.getInstance().isAppRunInPhilips() ||
                        PlayerApp.getInstance().isAppRunInAOpen() ||
                            PlayerApp.getInstance().isAppRunInQbic()||
                            PlayerApp.getInstance().isAppRunInELCDS13()||
                            PlayerApp.getInstance().isAppRunInELCDS10())
                {
                    if (config.getPlayerFamily() == PlayerFamily.DOOR_SIGN) {
                        UIUtils.turnOffLed();
                    }
                }
            }

            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            final ComponentName demoDeviceAdmin = new ComponentName(getApplicationContext(), TurnOffReceiver.class);
            // Without active admin rights the lock is skipped, but WakeupService still starts
            // below.
            if (devicePolicyManager != null && devicePolicyManager.isAdminActive(demoDeviceAdmin))
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // signal that the device is being locked
                            L.i("Device is going to be locked");
                            // The locked flag is set before lockNow, so download progress and the
                            // service-hour check see the locked state.
                            PlayerApp.getInstance().setDeviceLocked(true);
                            devicePolicyManager.lockNow();
                        } catch (Exception e)
                        {
                            L.v("Error in turning off the device: "+e.getMessage());
                            Logging.log("Error in turning off the device:"+e.getMessage(),this.getClass().getName());
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(10));
            }

            startService(new Intent(this, WakeupService.class));
        }catch (Exception e){
            L.i("Error in scheduling next wakeup and turn off the screen : "+e.getMessage());
            Logging.log("Error in scheduling next wakeup and turn off the screen : "+e.getMessage(),this.getClass().getName());
        }

    }

    private void showRestartDialog()
    {
        // Restarts only on OK; cancel closes the dialog without any other effect.
        new AlertDialog.Builder(this).setTitle(R.string.title_warning).setMessage(R.string.message_restart_player)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PlayerApp.getInstance().restartPlayer(false);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    public void onDismissPopupWindow()
    {
        // Only drops the references to the info and configure windows; nothing is dismissed here.
        if (mediaInfoPopWindow != null)
        {
            mediaInfoPopWindow = null;
        }
        if(configurePopupWindow!=null){
            configurePopupWindow = null;
        }
    }

    /**
     * Content observer that refills the queue on each change notification. The single-argument
     * form forwards with a null Uri, so both overloads end in fillMediaQueue().
     */
    private class MyObserver extends ContentObserver
    {
        public MyObserver(final Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(final boolean selfChange)
        {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri)
        {
            L.v("onChange: " + selfChange);
            fillMediaQueue();
        }
    }

    /**
     * AsyncTask that calls Widget.onRenderWidget from doInBackground, off the main thread, with
     * the designs, root and activity captured when it is constructed.
     */
    private class RenderWidgets extends AsyncTask<Void, Void, Void>
    {
        ArrayList<ScreenDesignDTO> mDesignDTOs;
        Activity mActivity;
        RelativeLayout mRootView;

        public RenderWidgets(ArrayList<ScreenDesignDTO> mDesignDTOs, RelativeLayout mRootView, Activity mActivity)
        {
            this.mDesignDTOs = mDesignDTOs;
            this.mActivity = mActivity;
            this.mRootView = mRootView;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Widget.getInstance().onRenderWidget(mRootView, mActivity, mDesignDTOs);
            return null;
        }
    }

    /**
     * Runnable that fetches ratings for the current item plus the entries returned by
     * getMediaQueueList(9), then writes them back to MediaPlanTable and the queue.
     */
    private class TidalFeedback implements Runnable
    {

        /**
         * Chooses the request form: the first call asks from the current time with the flag true,
         * and later calls ask from the current item's last rating update time.
         */
        boolean isFirstCall = false;

        TidalFeedback(boolean isFirstCall)
        {
            this.isFirstCall = isFirstCall;
        }

        @Override
        public void run()
        {
            try
            {
                PlayerConfig config =
                        PlayerConfigBackFile.getInstance().getPlayerConfig();
                // Falls back to an empty user name when there is no config or licence user name.
                String userName = config != null && config.getLicenceUserName() != null ? config.getLicenceUserName() : "";
                final List<MediaInfo> listMediaInfos = new ArrayList<>();

                if (PlayerApp.getInstance().getCurrentMediaInfo() != null)
                {
                    listMediaInfos.add(PlayerApp.getInstance().getCurrentMediaInfo());
                }
                listMediaInfos.addAll(PlayerApp.getInstance().getMediaQueueList(9));
                // The later form reads the current item's rating time, so it needs a current item
                // in PlayerApp. Without one, the exception is caught below and no request is sent.
                TidalFeedbackDataGetRequestData requestData = isFirstCall ? new
                        TidalFeedbackDataGetRequestData(0, 0,
                        "TIDAL",
                        true,
                        UIUtils.getCommaSeparatedMediaIDs(listMediaInfos),
                        DateTime.now(), userName) :
                        new TidalFeedbackDataGetRequestData(0, 0,
                                "TIDAL",
                                false,
                                UIUtils.getCommaSeparatedMediaIDs(listMediaInfos),
                                PlayerApp.getInstance().getCurrentMediaInfo().getLastUpdatedRatingTime(), userName);
                PlayerApp.getInstance().getImsContentServer().getTidalFeedback(
                        requestData, new Callback<TidalFeedbackGetResult>()
                        {

                            @Override
                            public void success(TidalFeedbackGetResult tidalFeedbackGetResult, Response response)
                            {
                                L.d("getTidalFeedback success");
                                // On success, every requested item is stamped with the current
                                // time and isFirstCall false and written back by media id, even
                                // when the result is null.
                                for (MediaInfo mediaInfo : listMediaInfos)
                                {
                                    mediaInfo.setLastUpdatedRatingTime(DateTime.now());
                                    mediaInfo.setIsFirstCall(false);
                                    Uri platformUri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, mediaInfo.getMediaID());
                                    final int updated = getContentResolver().update(platformUri, mediaInfo.toContentValues(), null, null);
                                    L.d("Updated " + updated + " rows.");
                                }
                                if (tidalFeedbackGetResult == null)
                                {
                                    return;
                                }
                                if (tidalFeedbackGetResult.getTidalFeedbackDatas() != null)
                                {
                                    PlayerApp.getInstance().setTidalFeedbackDatas(tidalFeedbackGetResult.getTidalFeedbackDatas());
                                    // Each rating becomes a popularity of rating * 20; for
                                    // example, rating 2 gives 40. playNextMedia skips TIDAL items
                                    // with popularity 1 to 30, so a rating of 1 ends up skipped.
                                    // The queue copy is replaced where contains and indexOf find
                                    // it, and an event is posted for the current item.
                                    for (TidalFeedbackData data : tidalFeedbackGetResult.getTidalFeedbackDatas())
                                    {
                                        final Uri uri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, data.getTrackId());
                                        final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                                        if (cursor.moveToNext())
                                        {
                                            MediaInfo mediaInfo = new MediaInfo(cursor);
                                            mediaInfo.setTrackPopularity(String.valueOf(data.getRating() * 20));
                                            Uri platformUri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, mediaInfo.getMediaID());
                                            final int updated = getContentResolver().update(platformUri, mediaInfo.toContentValues(), null, null);
                                            List<MediaInfo> mediaQueue = PlayerApp.getInstance().getMediaQueue();
                                            L.v("Before rating update : " + data.getTrackId() + " rating: " + data.getRating() * 20);
                                            if (mediaQueue != null && mediaQueue.size() > 0 && mediaQueue.contains(mediaInfo))
                                            {
                                                mediaQueue.set(mediaQueue.indexOf(mediaInfo), mediaInfo);
                                            }
                                            L.d("Updated " + updated + " rows.");

                                            if (mediaInfo.getMediaID() == PlayerApp.getInstance().getCurrentMediaInfo().getMediaID())
                                            {
                                                PlayerApp.getInstance().getBus().post(new UpdateTidalRatingEvent(data.getRating()));
                                            }
                                        }
                                        cursor.close();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error)
                            {
                                // A failed request is only logged; nothing in the table or the
                                // queue changes.
                                L.w("getTidalFeedback: " + error.getMessage(), error);
                            }
                        });
            }catch (Exception e){
                L.v("Error:"+e.getMessage());
            }

        }
    }

    /**
     * Sums the duration column over all plan rows with SQL SUM. Returns 0 when the query fails or
     * yields no row.
     */
    private long getMediaPlanDuration()
    {
        Cursor cursor = null;
        long duration = 0;
        try
        {
            final String[] columns = new String[]{"SUM(" + MediaInfo.Columns.DURATION + ")"};
            final String selection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;

            cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, columns, selection, selectionArgs, sortOrder);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    duration = cursor.getLong(0);
                }
            }
        } catch (Exception e)
        {
            L.e("Error in getting media plan duration : " + e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return duration;
    }

    /**
     * Sums the file-size column over all plan rows; returns 0 when the query fails or yields no
     * row, and the cursor is always closed.
     */
    public long getFilesSize()
    {
        Cursor cursor = null;
        long size = 0;

        try
        {
            final String[] columns = new String[]{"SUM(" + MediaInfo.Columns.FILE_SIZE + ")"};
            final String selection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;

            cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, columns, selection, selectionArgs, sortOrder);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    size = cursor.getLong(0);
                }
            }
        } catch (Exception e)
        {
            L.e("Error in getting files size : " + e.getMessage());
            Logging.log("Error in getting files size : : "+e.getMessage(),this.getClass().getName());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Counts rows matching WHERE_EXISTS_SERVER_AND_LOCAL with both arguments "1". This counter has
     * no try block, so a query exception propagates to the caller.
     */
    private int getCachedFilesCount()
    {
        Cursor cursor = null;
        int count = 0;

        final String selection = MediaPlanTable.WHERE_EXISTS_SERVER_AND_LOCAL;
        final String[] selectionArgs = new String[]{"1", "1"};
        final String sortOrder = null;

        cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, null, selection, selectionArgs, sortOrder, null);
        if (cursor != null)
        {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Total plan rows, or 0 on failure. checkMediaPlan and playNextMedia use it as the plan size
     * for wrapping the index and for the skip limit.
     */
    public int getFilesCount()
    {
        Cursor cursor = null;
        int count = 0;

        try
        {
            final String selection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;

            cursor = getContentResolver()
                    .query(MediaPlanTable.CONTENT_URI, null, selection, selectionArgs, sortOrder, null);
            if (cursor != null)
            {
                count = cursor.getCount();
            }
        } catch (Exception e)
        {
            L.e("Error in getting files count : " + e.getMessage());
            Logging.log("Error in getting files count : "+e.getMessage(),this.getClass().getName());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return count;
    }

    private int getMediaPlanSize()
    {
        // The plan size is simply the total row count.
        return getFilesCount();
    }

    @Override
    public void networkAvailable()
    {
        L.d("networkAvailable");

        // When the receiver reports a network, the hub binding is dropped and rebuilt through
        // onReconnectOMNIHub.
        onReconnectOMNIHub();
    }

    @Override
    public void networkUnavailable()
    {
        // Only logs; loss of connection is handled by onConnectionChange, which unbinds the hub.
        L.d("networkUnavailable");
    }

    @Override
    public Bitmap getPreview()
    {
        // Asks the fragment in mediaContentView for a bitmap. Returns null when that fragment is
        // missing or is not a BaseMediaFragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.mediaContentView);
        if (fragment instanceof BaseMediaFragment)
        {
            return ((BaseMediaFragment) fragment).getPreview();
        }
        return null;
    }
    /**
     * remote button is pressed on remote device
     *
     * @param remoteButtonEvent
     */
    @Subscribe
    public void onRemoteButtonEvent(final RemoteButtonEvent remoteButtonEvent)
    {
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        // Audio channels (content type "A") return at once, as do missing configs or content
        // types.
        if(config !=null && !TextUtils.isEmpty(config.getContentType())){
            if(config.getContentType().equalsIgnoreCase("A")){
                return;
            }
            String volume;
            RemoteButtonEvent.RemoteButton type =
                    RemoteButtonEvent.RemoteButton.getButton(remoteButtonEvent.getRemoteButton());
            volume = remoteButtonEvent.getVolume();
            // An empty volume ends the handler. Otherwise the value is clamped to 0..100, so "150"
            // becomes "100" and "-5" becomes "0".
            if (TextUtils.isEmpty(volume))return;
            if (Integer.parseInt(volume) < 0)
            {
                volume = "0";
            } else if (Integer.parseInt(volume) > 100)
            {
                volume = "100";
            }
            switch (type)
            {
                case VOLUME_SET:
                    PreferencesManager.getInstance().setAudioMute(false);
                    try{
                        if(audioManager==null){
                            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        }
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        // Only VOLUME_SET acts, setting max * percent / 100; for example, 15 * 40
                        // / 100 = 6. The result is then saved and reported as unmuted.
                        final int newAudioLevel = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * Integer.parseInt(volume)) / 100;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newAudioLevel, 0);
                    }
                    catch (Exception e){
                        L.v("Error in setting stream vol: " + e.getMessage());
                        Logging.log("Error in setting stream vol: " + e.getMessage(),this.getClass().getName());
                    }
                    saveVolumeInLocalAndServer(false);
                    break;

            }
        }
    }

    @Override
    public void onLoadMediaPlanFinished()
    {
        // Runs the reload now instead of waiting for the 30 s fallback. The pending copy is
        // removed first, so the reload runs once.
        mHandler.removeCallbacks(mCheckMediaPlanRunnable);
        mHandler.post(mCheckMediaPlanRunnable);
    }
    private void initializeCiC(){
        try {
            // Skips while the activity is not visible.
            if(!PlayerApp.getInstance().isActivityVisible())
            {
                L.v("if activity not visible then no cic widget displayed");
                return;
            }

            // Records the playing playblock, then either reuses the CiCPlayer after dismissing its
            // widgets and unsubscribing the old handle, or creates one. Only stored CiC settings
            // for this playblock are then loaded.
            if(mMediaInfo!=null){
                lastPlayblockID = mMediaInfo.getPlayBlockId();
            }
            if(ciCPlayer!=null) {
                ciCPlayer.dismissAllCiCWidgetPlaying();
                if (iCiCMediaPlay != null) {
                    iCiCMediaPlay.unSubscribeICiCMediaPlay();
                    iCiCMediaPlay = null;
                }
            }else{
                ciCPlayer = new CiCPlayer(this);
            }

            ArrayList<CiCWidgetSettings> screenDesignDTOs = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings();
            if(screenDesignDTOs!=null && screenDesignDTOs.size() > 0) {
                screenDesignDTOs = getCiCFilteredScreenDesignsByPlayblock(screenDesignDTOs, mMediaInfo);
                if(screenDesignDTOs.size() > 0) {
                    L.v("No of cic widgets: "+screenDesignDTOs.size());
                    iCiCMediaPlay = ciCPlayer.initializeCiCWidgets(screenDesignDTOs);
                }
            }
        } catch (Exception e) {
            L.v("Error in display CiC : "+e.getMessage());
            Logging.log("Error in display CiC : "+e.getMessage(),this.getClass().getName());
        }
    }
    public void dismissAllCiCWidgets() {
        // Dismisses the CiC widgets only when a CiCPlayer exists; otherwise it does nothing.
        if(ciCPlayer!= null){
            ciCPlayer.dismissAllCiCWidgetPlaying();
        }
    }

    private void checkMediaPlan()
    {
        // Overload chain: missing arguments default to a non-empty plan, no urgent bypass and
        // playblock 0. The no-argument and playblock forms always clear the queue.
        checkMediaPlan(0);
    }
    private void checkMediaPlan(int selectedPlayblock)
    {
        checkMediaPlan(false, true, false,selectedPlayblock);
    }
    private void checkMediaPlan(boolean mediaPlanEmpty, boolean clearQueue)
    {
        checkMediaPlan(mediaPlanEmpty, clearQueue, false);
    }
    private void checkMediaPlan(boolean mediaPlanEmpty, boolean clearQueue, boolean isPrimaryMediaPlanChangeUrgent)
    {
        checkMediaPlan(mediaPlanEmpty, clearQueue, isPrimaryMediaPlanChangeUrgent,0);
    }
    private void checkMediaPlan(final boolean mediaPlanEmpty, boolean clearQueue, boolean isPrimaryMediaPlanChangeUrgent,int selectedPlayblock)
    {
        L.d("checkMediaPlan");
        Logging.log("checkMediaPlan",this.getClass().getName());
        // Does nothing while something is really playing, unless the change is urgent.
        if (!isPrimaryMediaPlanChangeUrgent && isReallyPlaying())
        {
            L.v("Is playing...");
            Logging.log("Is playing...",this.getClass().getName());
            return;
        }
        PlayerConfig config =
                PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (config == null)
        {
            L.w("Player config not found.");
            Logging.log("Player config not found.",this.getClass().getName());
            // Without a config the player restarts instead of showing anything.
            PlayerApp.getInstance().restartPlayer(false);
            return;
        }
        final long mediaPlanSize = getFilesCount();
        L.d("mediaPlanSize: " + mediaPlanSize);
        // With rows in the plan, it wraps the saved index into range, fills the queue and plays;
        // with no rows, it shows the no-content screen.
        if (mediaPlanSize > 0)
        {
            int currIndex = PreferencesManager.getInstance().getLastPlayedIndex();
            // Wrapping example: a saved index of 25 with 10 rows gives 5. A negative index becomes
            // 0. The wrapped value is saved back to both stores.
            if (currIndex >= 0)
            {
                currIndex = (int) (currIndex % mediaPlanSize);
            }
            else
            {
                currIndex = 0;
            }
            PreferencesManager.getInstance().setLastPlayedIndex(currIndex);
            PlayStatusInfo.getInstance().setLastPlayedIndex(currIndex);
            // The current index comes from the saved one only when the queue is empty, so a partly
            // played queue keeps its position.
            if (PlayerApp.getInstance().getMediaQueue().size() == 0)
            {
                PlayerApp.getInstance().getCurrentPlayIndex().set(currIndex);
            }
            fillMediaQueue(clearQueue,selectedPlayblock);
            // Audio channels that may not stream and have no local file show the no-content screen
            // instead of trying to play.
            if (!config.isAllowStreaming() && config.getContentType()!=null && config.getContentType().equalsIgnoreCase("A") && !hasFileInLocal())
            {
                PlayerApp.getInstance().setAudioMediaPlanLoading(false);
                String drawerText = getString(R.string.label_no_valid_content);
                showDownloading(drawerText);
            }
            else
            {
                playNextMedia(false);
            }
        } else
        {
            if(config.getContentType()!=null && config.getContentType().equalsIgnoreCase("A")){
                // On audio channels the loading flag is true unless the caller says the plan is
                // empty.
                PlayerApp.getInstance().setAudioMediaPlanLoading(!mediaPlanEmpty);
            }
            String drawerText = getString(R.string.label_no_valid_content);
            showDownloading(drawerText);
        }
        L.v("end check media plan");
        Logging.log("end check media plan",this.getClass().getName());
    }

    private boolean hasFileInLocal()
    {
        // True when at least one row has its local-file flag equal to "1".
        final String[] columns = new String[]{"count(*) AS count"};

        final String selection = MediaPlanTable.WHERE_EXIST_FILE_IN_LOCAL;
        final String[] selectionArgs = new String[]{"1"};
        final String sortOrder = null;

        final Cursor cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, columns, selection, selectionArgs,
                sortOrder);
        if (cursor == null)
        {
            return false;
        }

        int fileCount = 0;
        if (cursor.moveToFirst())
        {
            fileCount = cursor.getInt(0);
        }
        cursor.close();
        return fileCount > 0;
    }


    private boolean hasExclusive()
    {
        // True when at least one row matches WHERE_ALERT_MODE_AND_EXCLUSIVE with both arguments
        // "1"; playNextMedia asks this only in alert mode.
        final String[] columns = new String[]{"count(*) AS count"};

        final String selection = MediaPlanTable.WHERE_ALERT_MODE_AND_EXCLUSIVE;
        final String[] selectionArgs = new String[]{"1", "1"};
        final String sortOrder = null;

        final Cursor cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, columns, selection, selectionArgs,
                sortOrder);
        if (cursor == null)
        {
            return false;
        }

        int fileCount = 0;
        if (cursor.moveToFirst())
        {
            fileCount = cursor.getInt(0);
        }
        cursor.close();
        return fileCount > 0;
    }

    private synchronized void fillMediaQueue()
    {
        // Refills without clearing and without a selected playblock; this is the form used by
        // playNextMedia and the content observer.
        fillMediaQueue(false,0);
    }

    /**
     * Appends plan items to PlayerApp's queue while holding both this activity's lock and
     * PlayerApp's queue lock. Unless clearing, it first trims the played head and returns early
     * when enough unplayed entries remain. Otherwise it reads rows (only local ones for
     * non-streaming audio channels), builds the list for the channel type and appends it.
     */
    private synchronized void fillMediaQueue(boolean shouldClearQueue,long playblockID)
    {
        Logging.log("fillMediaQueue start",this.getClass().getName());
        L.v(String.format(Locale.getDefault(), "fillMediaQueue (before), size: %d, index: %d",
                PlayerApp.getInstance().getMediaQueue().size(), PlayerApp.getInstance().getCurrentPlayIndex()
                        .get()));
        Cursor cursor = null;
        try
        {
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            boolean audioLimitedToLocalFiles = false;
            if (config != null && config.getContentType()!=null && config.getContentType().equalsIgnoreCase("A") && !config.isAllowStreaming())
            {
                audioLimitedToLocalFiles = true;
            }

            // A pending refresh forces a full rebuild for local-only audio, so a file that has
            // just finished downloading joins the queue.
            if (audioLimitedToLocalFiles && isRefreshList)
            {
                shouldClearQueue = true;
                isRefreshList = false;
            }
            synchronized (PlayerApp.getInstance().getMediaQueueLock())
            {
                if (shouldClearQueue)
                {
                    // remove all mediainfo from the media queue
                    PlayerApp.getInstance().getMediaQueue().clear();
                    PlayerApp.getInstance().getCurrentPlayIndex().set(0);
                } else
                {
                    // Trims the played head during a selected touch playblock, or once the index
                    // is over 20 with at least ten entries after it. For example, index 25 with
                    // size 40 removes 25 entries, leaving 15 entries at index 0.
                    if ((AppUtils.isChannelTouchType() && PlayerApp.getInstance().isSelectedPBFromTouchMenuUIPlaying())
                            || (PlayerApp.getInstance().getCurrentPlayIndex().get() > 20 && PlayerApp.getInstance().getMediaQueue().size() >= PlayerApp
                            .getInstance().getCurrentPlayIndex().get() + 10)) {
                        // remove all elements before the index
                        while (PlayerApp.getInstance().getCurrentPlayIndex().get() > 0) {
                            PlayerApp.getInstance().getMediaQueue().remove(0);
                            PlayerApp.getInstance().getCurrentPlayIndex().decrementAndGet();
                        }
                    }

                    // Do not fill the queue if the selected PB from the touch menu is playing (it is played once)
                    // or the queue already has enough tracks
                    if ((AppUtils.isChannelTouchType() && PlayerApp.getInstance().isSelectedPBFromTouchMenuUIPlaying()) ||
                            PlayerApp.getInstance().getMediaQueue().size() > PlayerApp.getInstance().getCurrentPlayIndex().get() + 10)
                    {
                        L.v("return: Media queue has enough tracks to play OR select from touch menu playblock is playing (no need to fill queue because it is to be played once in loop)");
                        Logging.log("return: Media queue has enough tracks to play",this.getClass().getName());
                        return;
                    }
                }

                if (audioLimitedToLocalFiles)
                {
                    String selection = MediaPlanTable.WHERE_EXIST_FILE_IN_LOCAL;
                    String[] selectionArgs = new String[]{"1"};
                    cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, null, selection, selectionArgs,
                            null);
                } else
                {
                    cursor = getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null,
                            null);
                }


                // Nothing is added when the query fails or finds no rows; the queue keeps whatever
                // it already has.
                if (cursor == null || cursor.getCount() == 0)
                {
                    L.v("return: Media plan is empty");
                    return;
                }

                final List<MediaInfo> list = new ArrayList<>();
                while (cursor.moveToNext())
                {

                    final MediaInfo mediaInfo = new MediaInfo(cursor);
                    list.add(mediaInfo);
                }

                final List<MediaInfo> mediaInfos;

                //Touch channel type
                if(AppUtils.isChannelTouchType()){
                    // A chosen playblock is appended once and the method returns, so it is not
                    // repeated to reach ten entries.
                    if(playblockID > 0 && PlayerApp.getInstance().isSelectedPBFromTouchMenuUIPlaying()) {
                        // the selected playblock is added once only
                        PlayerApp.getInstance().getMediaQueue().addAll(MediaInfo.getMediaInfosByPBID(list,playblockID));
                        return;

                    }else if(PlayerApp.getInstance().isShowReelStartPlaying()) {
                            // get the showreel playblock
                            mediaInfos = MediaInfo.getMediaInfosByPBID(list,MediaInfo.getPlayblockIDByAvailability(list,MediaInfo.AvailabilityType.SHOW_REEL));
                    }else {// play the touch menu playblock
                            mediaInfos =  MediaInfo.getMediaInfosByPBID(list,MediaInfo.getPlayblockIDByAvailability(list,MediaInfo.AvailabilityType.TOUCH_MENU));

                    }
                }else{ // other channel types
                    // Other channel types get their order from MediaPlanUtils.generateMediaPlan,
                    // given all rows and the shared offsets map.
                    mediaInfos = MediaPlanUtils.generateMediaPlan(list, mOffsets);
                }

                if (mediaInfos.size() > 0)
                {
                    // Appends the whole list again and again until the queue holds at least ten
                    // entries. For example, an empty queue and three items give 3, 6, 9 and then
                    // 12 entries. A non-empty list guarantees the loop ends.
                    while (true)
                    {
                        PlayerApp.getInstance().getMediaQueue().addAll(mediaInfos);

                        if (PlayerApp.getInstance().getMediaQueue().size() >= 10)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    L.v("no valid content available to play");
                }
            }
        } catch (Exception e)
        {
            L.e("Exception in fillMediaQueue : " + e.getMessage());
            Logging.log("Exception in fillMediaQueue : "+e.getMessage(),this.getClass().getName());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            L.v(String.format(Locale.getDefault(), "fillMediaQueue (after), size: %d, index: %d",
                    PlayerApp.getInstance().getMediaQueue().size(), PlayerApp.getInstance().getCurrentPlayIndex()
                            .get()));
        }
    }

    private void showDownloading(final String message)
    {
        // Ends the checking state, so later PlayMediaEvents can start a new check. The
        // out-of-service flag is cleared, sizing goes back to full screen, and
        // commitAllowingStateLoss lets the swap happen even after onSaveInstanceState.
        isCheckingValidContent = false;
        PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
        setPlayerFullScreen();
        getFragmentManager().findFragmentById(R.id.mediaContentView);
            getFragmentManager().beginTransaction().replace(R.id.mediaContentView, DownloadingFragment.newInstance(message))
                    .commitAllowingStateLoss();


    }


    private void displayPreparePlaylistScreen(PlayerConfig config)
    {
        try {
            // Audio channels only: shows the no-content screen at most once while items are being
            // skipped, and marks the audio plan as loading.
            if(isFirstActivityRun && !isPreparePlaylistScreenBeingDisplayed && config.getContentType()!=null)
            {
                if (config.getContentType().equalsIgnoreCase("A"))
                {
                    PlayerApp.getInstance().setAudioMediaPlanLoading(true);
                    isPreparePlaylistScreenBeingDisplayed = true;
                    isFirstActivityRun = false;
                    String preparePlaylist = getString(R.string.label_no_valid_content);
                    showDownloading(preparePlaylist);
                }
            }
        } catch (Exception e) {
            L.v("Error in displaying media plan playlist prepare screen: "+e.getMessage());
            Logging.log("Error in displaying media plan playlist prepare screen:"+e.getMessage(),this.getClass().getName());
        }
    }



    void playNextMediaR()
    {
        // Retry overloads: the delay defaults to 100 ms and the CiC check defaults to on.
        playNextMediaR(true);
    }
    void playNextMediaR(long delay)
    {
        playNextMediaR(delay,true);
    }
    void playNextMediaR(boolean isGoingToCheckCiCPlaying)
    {
        playNextMediaR(100,isGoingToCheckCiCPlaying);
    }

     void playNextMediaR(long delay,boolean isGoingToCheckCiCPlaying)
     {
        // Replaces any pending retry with one that calls playNextMedia(false, …) after the delay,
        // so a chain of skips advances one item per retry instead of piling up callbacks.
        if (mPlayNextRunnable != null)
        {
            mHandler.removeCallbacks(mPlayNextRunnable);
        }
        mPlayNextRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                playNextMedia(false,isGoingToCheckCiCPlaying);
            }
        };
        mHandler.postDelayed(mPlayNextRunnable, delay);
    }

    public synchronized void playNextMedia(boolean useSelectedTrack)
    {
        // Single-argument form with the CiC check turned on.
        playNextMedia(useSelectedTrack,true);

    }

    public synchronized void playNextMedia(boolean useSelectedTrack,boolean isGoingToCheckCiCPlaying)
    {
        // Chooses and starts the next item. In queue mode it refills, checks service hours, takes
        // the item at the current index and skips it through playNextMediaR when any filter
        // rejects it. With useSelectedTrack, it plays PlayerApp's selected track without the
        // filters.
        Logging.log("playNextMedia start",this.getClass().getName());
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (config == null)
        {
            L.w("Player config not found.");
            PlayerApp.getInstance().restartPlayer(false);
            return;
        }
        if (!useSelectedTrack)
        {
            // The queue is refilled only in queue mode; a selected track plays as it is.
            fillMediaQueue();
        }

        // Out of hours nothing plays; isOutOfServiceHour has already put the sleep screen in place
        // when needed.
        if (isOutOfServiceHour())
        {
            return;
        }

        PlayerApp.getInstance().setAfterReset(false);
        MediaInfo nextMediaInfo;
        synchronized (PlayerApp.getInstance().getMediaQueueLock()) {
            // An empty queue after filling goes back to checkMediaPlan, which shows the no-content
            // screen when the plan has no rows.
            if (PlayerApp.getInstance().getMediaQueue().isEmpty())
            {
                L.d("Media queue is empty.");
                Logging.log("Media queue is empty.",this.getClass().getName());
                checkMediaPlan(false, false);
                return;
            }

            if (!useSelectedTrack) {
                final long mediaPlanSize = getFilesCount();

                L.v("mPlayNextMediaCounter: " + mPlayNextMediaCounter + ", mediaPlanSize: " + mediaPlanSize);
                // Gives up after more consecutive skips than there are plan rows. With 3 rows,
                // counter values 0 to 3 continue, and the fifth call in a row (counter 4) shows
                // the no-content screen and resets both counters.
                if (mPlayNextMediaCounter++ > mediaPlanSize) {
                    L.v("No file available to play");
                    Logging.log("No file available to play.",this.getClass().getName());
                    PlayerApp.getInstance().setAudioMediaPlanLoading(false);
                    String drawerText = getString(R.string.label_no_valid_content);
                    showDownloading(drawerText);
                    mPlayNextMediaCounter = 0;
                    mediaNotScheduledCount = 0;
                    return;
                }

                if (PlayerApp.getInstance().getCurrentPlayIndex().get() < 0)
                {
                    PlayerApp.getInstance().getCurrentPlayIndex().set(0);
                }
                // Reads and advances the shared index in one step, so playingIndex is the entry
                // used now and the index already points past it.
                int playingIndex = PlayerApp.getInstance().getCurrentPlayIndex().getAndIncrement();
                L.v("Index: " + playingIndex);
                Logging.log("Index: " + playingIndex,this.getClass().getName());
                // Past the end of the queue: refill, restart at 0 and retry after 100 ms.
                if (playingIndex >= PlayerApp.getInstance().getMediaQueue().size())
                {
                    fillMediaQueue();
                    PlayerApp.getInstance().getCurrentPlayIndex().set(0);
                    playNextMediaR();
                    return;
                }

                nextMediaInfo =
                        PlayerApp.getInstance().getMediaQueue().get(playingIndex);
                if (nextMediaInfo == null)
                {
                    L.w("Media info is null");
                    Logging.log("Media info is null",this.getClass().getName());
                    playNextMediaR();
                    return;
                }
                // A release date of 0 or less means there is none. Items not yet released, or past
                // a positive expiry date, are skipped, add to mediaNotScheduledCount and may show
                // the prepare screen.
                if(nextMediaInfo.getReleaseDate().getMillis()>0 && DateTime.now().isBefore(nextMediaInfo.getReleaseDate().getMillis()))
                {
                    L.v("Release date hasn't come: "+nextMediaInfo.getReleaseDate());
                    Logging.log("Release date hasn't come: ",this.getClass().getName());
                    mediaNotScheduledCount++;
                    displayPreparePlaylistScreen(config);
                    playNextMediaR();
                    return;
                }
                if (nextMediaInfo.getExpirationDate().getMillis() > 0
                        && DateTime.now().isAfter(nextMediaInfo.getExpirationDate().getMillis())) {
                    L.v("Media is expired: "+nextMediaInfo.getExpirationDate());
                    Logging.log("Media is expired: ",this.getClass().getName());
                    mediaNotScheduledCount++;
                    displayPreparePlaylistScreen(config);
                    playNextMediaR();
                    return;
                }

                // Weekday and time-window check; this retry runs with no delay.
                if (!canPlayWithDay(nextMediaInfo))
                {
                    L.v("Media can't be played at this day.");
                    Logging.log("Media can't be played at this day.",this.getClass().getName());
                    mediaNotScheduledCount++;
                    displayPreparePlaylistScreen(config);
                    playNextMediaR(0);
                    return;
                }

                // get first media in queue, if it is a fry or tidal media then mark the audio channel type
                if (config.getContentType() != null && config.getContentType().equalsIgnoreCase("A") && PlayerApp
                        .getInstance()
                        .getMediaQueue().size() > 0) {
                    // These flags follow the queue's first entry, not the item about to play; on
                    // non-audio channels both are cleared.
                    if (PlayerApp.getInstance().getMediaQueue().get(0).getMediaType() == MediaType.FRY) {
                        PlayerApp.getInstance().setFryAudioChannel(true);
                    }
                    if (PlayerApp.getInstance().getMediaQueue().get(0).getMediaType() == MediaType.TIDAL) {
                        PlayerApp.getInstance().setTidalAudioChannel(true);
                    }
                }else {
                    PlayerApp.getInstance().setTidalAudioChannel(false);
                    PlayerApp.getInstance().setFryAudioChannel(false);
                }

                if (config.getContentType() != null && config.getContentType().equalsIgnoreCase("A") && !PlayerApp.getInstance().isFryAudioChannel
                        ()) {
                    // Checking for tidal valid configuration
                    TidalSessionResult sessionResult = TidalSessionBackFile.getInstance().getTidalSession();
                    // Without a stored session, the invalid-configuration screen is shown, a new
                    // session task starts and nothing plays on this pass. A session for different
                    // credentials starts a new task, but playback continues.
                    if (sessionResult == null) {
                        if (config.isPortrait()) {
                            // display invalid tidal configuration message
                            UIUtils.displayScreenMessage(R.drawable.bnr_default_port, R.drawable.ic_flag,
                                    R.string.label_invalid_tidal_configuration, R.string.label_contact_dravavan_administrator,
                                    false, this, config.isPortrait(), R.id.mediaContentView, false);
                        } else {
                            UIUtils.displayScreenMessage(R.drawable.bnr_default, R.drawable.ic_flag,
                                    R.string.label_invalid_tidal_configuration, R.string.label_contact_dravavan_administrator,
                                    false, this, config.isPortrait(), R.id.mediaContentView, false);
                        }
                        new PlayerApp.TidalSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    } else if (!sessionResult.getUsername().equals(config.getLicenceUserName()) ||
                            !sessionResult.getPassword().equals(config.getLicencePassword())) {
                        new PlayerApp.TidalSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }


                // Live-override items play only while PlayerApp's live override is on, and during
                // it only they play.
                if (PlayerApp.getInstance().isLiveOverride())
                {
                    if (!nextMediaInfo.isLiveOverride())
                    {
                        L.v("Media is not live override");
                        playNextMediaR();
                        return;
                    }

                } else if (nextMediaInfo.isLiveOverride())
                {
                    L.v("Media is live override but not allowed to stream");
                    playNextMediaR();
                    return;
                }

                // The local-file checks apply only to items that are not web or network URLs.
                if (!nextMediaInfo.isWebOrNetworkURL())
                {
                    if (nextMediaInfo.isStreamingAllowedMediaFile() && !config.isAllowStreaming())
                    {
                        playNextMediaR();
                        return;
                    }
                    // A missing local file for PDF, image, video or VG_TV_VIDEO items is skipped.
                    // If the row claimed the file existed, the flag is corrected in MediaPlanTable
                    // so later passes see it as missing.
                    if ((nextMediaInfo.getMediaType() == MediaType.PDF || nextMediaInfo.getMediaType()==MediaType.IMAGE || nextMediaInfo.isVideoMediaFile() || nextMediaInfo.getMediaType() ==MediaType.VG_TV_VIDEO)&& !nextMediaInfo.getLocalFile().exists())
                    {
                        L.v("local media file does not present " + nextMediaInfo.getLocalFile());
                        Logging.log("local media file does not present " + nextMediaInfo.getLocalFile(),this.getClass().getName());
                        if (nextMediaInfo.isExistsLocal()) {
                            nextMediaInfo.setExistsLocal(false);
                            MediaInfo.updateMediaInLocal(PlayerApp.getInstance(), nextMediaInfo, nextMediaInfo.isCiCMedia(),MediaPlanTable.CONTENT_URI);
                        }
                        playNextMediaR();
                        return;
                    }
                    // Local audio with a missing file is skipped unless the config allows
                    // streaming.
                    if (nextMediaInfo.isAudioMediaFile() && !nextMediaInfo.getLocalFile().exists() && !config.isAllowStreaming()) {
                        playNextMediaR();
                        return;
                    }
                }
                // In alert mode only exclusive media is played when any exclusive media exists,
                // otherwise media of alert or exclusive playblocks is skipped
                if (PreferencesManager.getInstance().isAlertMode()) {
                    L.v("Player is in Alert mode.");
                    if (hasExclusive()) {
                        L.v("Exclusive enabled.");
                        if (!nextMediaInfo.isPlayblockExclusive()) {
                            L.v("Media is not exclusive, skipping.");
                            playNextMediaR();
                            return;
                        }
                    }
                } else if (nextMediaInfo.isPlayblockAlert() || nextMediaInfo.isPlayblockExclusive()) {
                    L.v("Player is not in Alert mode.");
                    playNextMediaR();
                    return;
                }

                if (nextMediaInfo.getMediaType() != null &&
                        nextMediaInfo.getMediaType() == MediaType.TIDAL) {
                    //to block explicit Tidal tracks when the player does not allow explicit content
                    if (!config.isExplicit() && nextMediaInfo.isExplicit()) {
                        L.v("Media can't be played with explicit content.");
                        playNextMediaR();
                        return;
                    }

                    //to block tracks having a rating between 1 and 30
                    if (!TextUtils.isEmpty(nextMediaInfo.getTrackPopularity()) && Integer.parseInt(nextMediaInfo.getTrackPopularity()) > 0 && Integer.parseInt(nextMediaInfo.getTrackPopularity()) <= 30) {
                        L.v("Media can't be played with rating less than or equal than one");
                        playNextMediaR();
                        return;
                    }
                }

                // The weather filters run last; each failure skips the item with the default 100
                // ms retry.
                if (!canPlayMediaWithTemperature(nextMediaInfo))
                {
                    playNextMediaR();
                    return;
                }

                if (!canPlayMediaWithRain(nextMediaInfo))
                {
                    playNextMediaR();
                    return;
                }
                // replay the current playblock while a CiC widget overriding the master channel timing is playing
                if(isGoingToCheckCiCPlaying) {
                    if (iCiCMediaPlay != null && config.getContentType()!=null && !config.getContentType().equalsIgnoreCase("A") && nextMediaInfo.getMediaType() != MediaType.NRK_TV_STREAM) {
                        // Only when the playblock changes and a running CiC that overrides master
                        // timing is playing its media. The index is set to playingIndex - 1 and a
                        // retry without the CiC check follows; with playingIndex 4 the next pass
                        // plays entry 3. With playingIndex 0 the index becomes -1, which the next
                        // pass resets to 0.
                        if (lastPlayblockID != nextMediaInfo.getPlayBlockId()) {
                            if (CiCPlayerSettings.isAnyRunningCiCHasOverrideMasterChannelTiming(PlayerApp.getInstance().getRunningCiCPlayerSettings())) {
                                if (iCiCMediaPlay.isCiCMediaPlaying(mMediaInfo)) {
                                    PlayerApp.getInstance().getCurrentPlayIndex().set(playingIndex - 1);
                                    L.v("Index:after replay " + PlayerApp.getInstance()
                                            .getCurrentPlayIndex());
                                    playNextMediaR(false);
                                    return;
                                }
                            }
                        }
                    }
                }

            } else
            {
                // Selected-track mode: nothing happens without a selected track.
                if (null ==  PlayerApp.getInstance().getTrackSelected())return;
                nextMediaInfo = PlayerApp.getInstance().getTrackSelected();
            }
        }

        // Stamps the wall clock as the last valid time; restoreLastValidDate compares the clock
        // with this value.
        PreferencesManager.getInstance().setLastValidDatetime(System.currentTimeMillis());

        final MediaType mediaType = nextMediaInfo.getMediaType();
        L.d("fileName: " + nextMediaInfo.getFileName() + ", mediaType: "
                + mediaType + ", local: " + nextMediaInfo.isExistsLocal() +
                " rating:"+nextMediaInfo.getTrackPopularity() +" media name "+nextMediaInfo.getMediaTitle());
        Logging.log("fileName: " + nextMediaInfo.getFileName() + ", mediaType: "
                + mediaType + ", local: " + nextMediaInfo.isExistsLocal() +
                " rating:"+nextMediaInfo.getTrackPopularity() +" media name "+nextMediaInfo.getMediaTitle()+nextMediaInfo.getLocalFile(),this.getClass().getName());
        if (PlayerApp.getInstance().getLastWebPageView() != null)
        {
            // Blanks the previous web page view before a new item starts, so the old page is
            // unloaded.
            PlayerApp.getInstance().getLastWebPageView().loadUrl("about:blank");
            PlayerApp.getInstance().setLastWebPageView(null);
        }

        // update last valid datetime
        PreferencesManager.getInstance().setLastValidDatetime(System.currentTimeMillis());

        // Applies the target-resolution size once; it stays until a no-content or out-of-service
        // screen restores full screen.
        if(isPlayerFullscreen){
            SetPlayerWidthAndHeightViaChannelTargetRes();
        }

        final BaseMediaFragment mediaFragment;
        // Picks the fragment by media type. Unsupported types are skipped with a retry, and none
        // of the state after the switch changes.
        switch (mediaType)
        {
            case VIDEO:
            case FLV:
                    mediaFragment = VideoFragment.newInstance(nextMediaInfo);
                    break;
            case VG_TV_VIDEO:
                mediaFragment = VideoFragment.newInstance(nextMediaInfo);
                break;
            case RTSP:
            case UDP:
            case RTMP:
                mediaFragment = VLCStreamFragment.newInstance(nextMediaInfo);
                break;
            case ISM:
            case DB_ISM:
            case DB_BROADCAST:
                mediaFragment = DBStreamVideoFragment.newInstance(nextMediaInfo);
                break;
            case IMAGE:
                mediaFragment = ImageFragment.newInstance(nextMediaInfo);
                break;
            case YOUTUBE:
                mediaFragment = YoutubeFragment.newInstance(nextMediaInfo);
                // Widgets are removed for YouTube items; displayWidgets likewise renders none for
                // them.
                removeAllWidgets();
                break;
            case FRY:
                // Sends a fixed command through UIUtils and raises the music stream to its maximum
                // if it is below it; the TIDAL case sends the same command.
                UIUtils.openPhilipsTCPClientAndSendSCIPCommand("090100f300ff000004");
                mediaFragment = ExoFryAudioFragment.newInstance(nextMediaInfo);
                try{
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)!=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                    {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ), 0x8 );
                    }
                }
                catch(Exception e){
                    L.v("Error in setting stream vol: " + e.getMessage());
                    Logging.log("Error in setting stream vol:"+e.getMessage(),this.getClass().getName());
                }
                break;
            case LINK:
                mediaFragment = WebFragment.newInstance(nextMediaInfo);
                break;
            case DRM:
                mediaFragment = ExoDRMVideoFragment.newInstance(nextMediaInfo);
                break;
            case DB_DRM:
                mediaFragment = ExoDBDRMVideoFragment.newInstance(nextMediaInfo);
                break;
            case TIDAL:
                UIUtils.openPhilipsTCPClientAndSendSCIPCommand("090100f300ff000004");
                mediaFragment = ExoAudioFragment.newInstance(nextMediaInfo);
                // Registers the audio fragment as the update listener and reports the play at its
                // start. The end time is now plus the duration in whole seconds; for example,
                // 215000 ms gives 215 s.
                setUpdateListener((ExoAudioFragment) mediaFragment);

                DateTime endTime = new DateTime().plusSeconds((int) nextMediaInfo.getDuration()/1000);
                reportTidalMediaFile(nextMediaInfo,endTime,config);
                break;
            case AUDIO:
                mediaFragment = AudioFragment.newInstance(nextMediaInfo);
                break;
            case PDF:
                mediaFragment = PdfViewerFragment.newInstance(nextMediaInfo);
                break;
            default:
                playNextMediaR();
                return;
        }
        // From here the item counts as playing: isReallyPlaying blocks checkMediaPlan, and
        // onPlayMedia no longer holds back events for the checking state.
        mIsPlaying = true;
        isCheckingValidContent = false;
        mediaFragment.setMediaListener(this);
        final PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

        // An image followed by a video fades the new fragment in without fading the image out;
        // every other change fades both.
        if(PlayerApp.getInstance().getCurrentMediaInfo()!=null && PlayerApp.getInstance().getCurrentMediaInfo().getMediaType()==MediaType.IMAGE && nextMediaInfo.getMediaType()==MediaType.VIDEO) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fade_in, 0)
                    .replace(R.id.mediaContentView, mediaFragment).commitAllowingStateLoss();
        }else {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                    .replace(R.id.mediaContentView, mediaFragment).commitAllowingStateLoss();
        }

        PlayerApp.getInstance().setCurrentMediaInfo(nextMediaInfo);//used to get media info  when getPreview is called
        if (mediaInfoPopWindow != null) {
            mediaInfoPopWindow.refreshMediaInfo(nextMediaInfo);
        }
        // The saved index goes up by one for each started item; checkMediaPlan wraps it by the
        // plan size on the next check.
        int lastIndex = PreferencesManager.getInstance().getLastPlayedIndex();
        PreferencesManager.getInstance().setLastPlayedIndex(++lastIndex);
        PlayStatusInfo.getInstance().setLastPlayedIndex(lastIndex);
        // A successful start resets both skip counters and blocks the prepare screen until the
        // next channel reload.
        mPlayNextMediaCounter = 0;
        mediaNotScheduledCount = 0;
        isPreparePlaylistScreenBeingDisplayed = true;
        isFirstActivityRun = false;
        mMediaInfo = nextMediaInfo;
        if(ciCPlayer==null){
            ciCPlayer = new CiCPlayer(this);
        }
        // The AudioManager reference is fetched again here, since setAudioMute and unMuteAudio
        // also reassign the field.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (playerConfig.getContentType()!=null && !playerConfig.getContentType().equalsIgnoreCase("A"))
        {
            // Non audio channels: adjust the volume based on the configuration and display the widgets
            if (PreferencesManager.getInstance().getAudioDevice().equalsIgnoreCase("1")) {
                if (nextMediaInfo.isUseAudio()) {
                    PlayerApp.getInstance().setVolMuteByConfig(false);
                    final int newAudioLevelInPercentage = playerConfig.getAudioLevel();
                    // set the audio level only if it differs from the current one
                    if (newAudioLevelInPercentage >= 0 && !PreferencesManager.getInstance().isAudioMute())
                    {
                        try{
                            if ((audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * newAudioLevelInPercentage) / 100 != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                            {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * newAudioLevelInPercentage) / 100, 0);
                            }
                        }
                        catch(Exception e){
                            L.v("Error in setting stream vol: " + e.getMessage());
                            Logging.log("Error in setting stream vol: " + e.getMessage(),this.getClass().getName());
                        }

                    }
                } else
                {
                    setAudioMute(AudioManager.STREAM_MUSIC);
                }
            } else {
                setAudioMute(AudioManager.STREAM_MUSIC);
            }

            // Widgets and CiC refresh only on non-audio channels.
            displayWidgets(nextMediaInfo);

        } else {
            // For audio channels
            if (PreferencesManager.getInstance().isAudioMute()) {
                // On audio channels the mute preference keeps the stream muted; otherwise only
                // TIDAL items apply the configured level again.
                setAudioMute(AudioManager.STREAM_MUSIC);
            } else {
                if (nextMediaInfo.getMediaType() == MediaType.TIDAL) {
                    final int newAudioLevelInPercentage = playerConfig.getAudioLevel();
                    if (newAudioLevelInPercentage >= 0) {
                        try {
                            if ((audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * newAudioLevelInPercentage) / 100 != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * newAudioLevelInPercentage) / 100, 0);
                            }
                        } catch (Exception e) {
                            L.v("Error in setting stream vol: " + e.getMessage());
                            Logging.log("Error in setting stream vol: " + e.getMessage(), this.getClass().getName());
                        }
                    }
                }
            }
        }
        // Only the first file after entering the touch menu playblock arms the showreel timer;
        // later files leave the running timer as it is.
        if(isTouchMenuPBFirstFile && AppUtils.isChannelTouchType()){
            if(!PlayerApp.getInstance().isSelectedPBFromTouchMenuUIPlaying() && !PlayerApp.getInstance().isShowReelStartPlaying()){
                // schedule the showreel playblock after the first file of the touch menu playblock
                isTouchMenuPBFirstFile = false;
                scheduleShowReelPlayblock();
            }
        }
    }

    void displayWidgets(MediaInfo nextMediaInfo){
        ArrayList<ScreenDesignDTO> screenDesignDTOs= PlayerApp.getInstance().getScreenDesignDTOs();
        // Looks up the root again if it is missing, because the widget renderer and
        // removeAllWidgets both need it.
        if (mRootView == null)
        {
            mRootView = findViewById(R.id.rootView);
        }
        // take actions only if the last played playblock and the next playing playblock differ
        if(lastPlayblockID!=nextMediaInfo.getPlayBlockId()) {
            // if the new screen design data is received, then initialize CiC widgets
            if(PlayerApp.getInstance().isScreenDesignSuccessfullyInvoked()){
                L.v("initializing CiC widgets");
                initializeCiC();
            }

            removeAllWidgets(false);
            lastPlayblockID = nextMediaInfo.getPlayBlockId();
            //get the playing playblock specific widgets
            if (nextMediaInfo.getMediaType() != MediaType.YOUTUBE)
            {
                if (screenDesignDTOs != null) {
                    screenDesignDTOs = getFilteredScreenDesigns(screenDesignDTOs, nextMediaInfo);
                    if(screenDesignDTOs.size()>0) {
                        oldScreenDesignDTOs = screenDesignDTOs;
                        Widget.getInstance().onRenderWidget((RelativeLayout) mRootView, this, screenDesignDTOs);
                    }
                }
            }
            else {
                removeAllWidgets(false);
            }
        }
    }

    private boolean isOutOfServiceHour()
    {
        try {
            // Checks service hours, with side effects. Out of hours it returns true and, once per
            // stay unless the device is locked, clears widgets, shows LocationServiceHoursFragment
            // full screen and posts OUT_OF_SERVICE_HOUR a second later. In hours it clears the
            // attached flag and reboots if the device had been locked.
            PlayerApp.getInstance().setAfterReset(false);
            LocationServiceHours lsh = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
            boolean isDeviceLocked = PlayerApp.getInstance().isDeviceLocked();
            if (lsh != null)
            {
                if (!UIUtils.isWithinServiceHours(lsh))
                {
                    PlayerApp.getInstance().setIsPlayingAudio(false);
                    L.v("Out of service hours");
                    L.i("Before showing sleep screen " + isDeviceLocked + "  " + PlayerApp.getInstance().isOutOfServeiceFragmentAttached());
                    if (!isDeviceLocked && !PlayerApp.getInstance().isOutOfServeiceFragmentAttached())
                    {
                        // The event is handled by onOperationPerform, which may reboot before the
                        // sleep period starts.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlayerApp.getInstance().getBus().post(new OperationalEvent("OUT_OF_SERVICE_HOUR"));
                            }
                        }, TimeUnit.SECONDS.toMillis(1));

                        L.i("Remove all widgets " + isDeviceLocked + "  " + PlayerApp.getInstance().isOutOfServeiceFragmentAttached());
                        removeAllWidgets();
                        dismissAllCiCWidgets();
                        setPlayerFullScreen();
                        PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(true);
                        getFragmentManager().beginTransaction().replace(R.id.mediaContentView, new LocationServiceHoursFragment()).commitAllowingStateLoss();
                    }
                    return true;
                }
                PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
                L.v("into service hours");
                if (isDeviceLocked){
                    L.v("Player has come in service hour, going to reboot once and start play");
                PlayerApp.getInstance().rebootDevice(false);
                }
            }
            // Without service-hour data, or on any error, the player counts as in service.
            return false;

        } catch (Exception e) {
            L.v("Error in checking service hour: "+e.getMessage());
            Logging.log("Error in checking service hour:"+e.getMessage(),this.getClass().getName());
        }
        return false;
    }

    @Override
    public void showInfoScreen()
    {
        L.v("Single clicked");
        // Double-tap check: a call within 500 ms of an earlier one opens the info overlay, unless
        // both device checks below hold. Each call posts its own clear 500 ms later.
        if (isClicked)
        {
            L.v("Double clicked");
            // ignore double tap event for philips LED devices
            if(!PlayerApp.getInstance().isAppRunInPhilips() || !Utils.isPhilipsLED()){
                displayMediaInfoOverlay(mMediaInfo);
            }
        }
        isClicked = true;
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                isClicked = false;
            }
        }, 500);
        L.v("");
    }

    private boolean isReallyPlaying()
    {
        // TIDAL items rely on mIsPlaying alone. Every other item also needs a playback callback
        // within the last minute. For example, mIsPlaying true with the last progress 70 s ago
        // counts as not playing, so checkMediaPlan can restart playback.
        if (mMediaInfo != null && mMediaInfo.getMediaType() == MediaType.TIDAL)
        {
            return mIsPlaying;
        }
        return mIsPlaying && DateTime.now().getMillis() - mLastPlayActivity.getMillis() < TimeUnit.MINUTES.toMillis(1);
    }

    private boolean canPlayMediaWithTemperature(MediaInfo mediaInfo)
    {
        L.v("Temperature control: " + mediaInfo.isTemperatureControl() +
                ", " + mediaInfo.getTemperature() + (mediaInfo.isTemperatureGTEqual() ? " and above" : " bellow"));
        // No temperature control means the item passes; missing weather data (-9999) means it
        // fails.
        if (!mediaInfo.isTemperatureControl())
        {
            return true;
        }
        int currentTemperature = getCurrentTemperature();
        L.v("Current location temperature: " + currentTemperature);
        if (currentTemperature == -9999)
        {
            return false;
        }
        // With isTemperatureGTEqual the current value must exceed the threshold; otherwise it must
        // not exceed it. With threshold 20, a reading of 20 fails the first form and passes the
        // second, and 21 does the opposite.
        if (mediaInfo.isTemperatureGTEqual() && currentTemperature <= mediaInfo.getTemperature())
        {
            L.v(String.format(Locale.getDefault(),
                    "Temperature %d is higher than requested %d",
                    currentTemperature,
                    mediaInfo.getTemperature()));
            return false;
        }
        if (!mediaInfo.isTemperatureGTEqual() && currentTemperature > mediaInfo.getTemperature())
        {
            L.v(String.format(Locale.getDefault(),
                    "Temperature %d is lower than requested %d",
                    currentTemperature,
                    mediaInfo.getTemperature()));
            return false;
        }
        return true;
    }

    private boolean canPlayMediaWithRain(MediaInfo mediaInfo)
    {
        L.v("Rain control: " + mediaInfo.isRainControl() + ", on rain: " + mediaInfo.isOnRain());
        // No rain control means the item passes. Missing weather data fails it. Otherwise isOnRain
        // must match whether it is raining now.
        if (!mediaInfo.isRainControl())
        {
            return true;
        }

        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData == null)
        {
            L.w("Weather data not found.");
            return false;
        }

        boolean isRainingNow = weatherData.isRainingNow();
        if (mediaInfo.isOnRain() && !isRainingNow)
        {
            L.v("It's not raining now.");
            return false;
        }
        if (!mediaInfo.isOnRain() && isRainingNow)
        {
            L.v("It's raining now.");
            return false;
        }

        return true;
    }

    private boolean canPlayWithDay(MediaInfo mediaInfo)
    {
        boolean isEnabled = true;
        // Joda's getDayOfWeek numbers Monday as 1 through Sunday as 7. The matching weekday flag
        // must be set, and then timeCheck must pass as well.
        switch (DateTime.now().getDayOfWeek())
        {
            case 1:
                isEnabled = mediaInfo.isMonday();
                break;
            case 2:
                isEnabled = mediaInfo.isTuesday();
                break;
            case 3:
                isEnabled = mediaInfo.isWednesday();
                break;
            case 4:
                isEnabled = mediaInfo.isThursday();
                break;
            case 5:
                isEnabled = mediaInfo.isFriday();
                break;
            case 6:
                isEnabled = mediaInfo.isSaturday();
                break;
            case 7:
                isEnabled = mediaInfo.isSunday();
                break;
        }
        if(isEnabled){
            return timeCheck(mediaInfo);
        }

        return false;
    }

    private int getCurrentTemperature()
    {
        // Returns -9999 to signal missing weather data, and canPlayMediaWithTemperature fails the
        // item on that value.
        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData == null)
        {
            L.w("Weather data not found.");
            return -9999;
        }

        return weatherData.getCurrentTemperature();
    }

    // the current second of the day must lie within the media's time window
    private boolean timeCheck(MediaInfo mediaInfo)
    {
        // Both bounds are inclusive and counted in seconds since midnight; for example, 28800 to
        // 61200 allows 08:00:00 through 17:00:00.
        return DateTime.now().getSecondOfDay() >= mediaInfo.getMFFromTime()
                && DateTime.now().getSecondOfDay() <= mediaInfo.getMFToTime();
    }

    /**
     * playNextMedia calls this with each new ExoAudioFragment, so the listener always refers to
     * the latest TIDAL fragment.
     */
    public void setUpdateListener(UpdateListener mUpdateListener)
    {
        this.mUpdateListener = mUpdateListener;
    }

    /**
     * One-method callback for an available app update; ExoAudioFragment implements it, as the cast
     * in playNextMedia requires.
     */
    public interface UpdateListener
    {
        public void onAppUpdateAvailable();
    }

    /**
     * Opens the system prompt to activate TurnOffReceiver as device admin when it is not yet
     * active; those rights let scheduleNextWakeupAndLock call lockNow. If no activity handles the
     * prompt, a toast is shown.
     */
    private void checkForDeviceAdmin()
    {
        try
        {
            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName demoDeviceAdmin = new ComponentName(getApplicationContext(), TurnOffReceiver.class);
            // check if the app is already an active admin
            if (mDPM != null && !mDPM.isAdminActive(demoDeviceAdmin))
            {
                // request the device admin permission
                Intent callbackIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                callbackIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
                callbackIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Need this permission to turn off screen");
                startActivity(callbackIntent);
            }
        }catch (ActivityNotFoundException e){
            L.w("Activity Not Found :"+e.getMessage());
            Logging.log("Device admin activity not found",this.getClass().getName());
            Toast.makeText(this, "Unable to set OMNIplay app as device admin", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            L.w("Exception Occurred :"+e.getMessage());
            Logging.log("Error in setting app as device admin: "+e.getMessage(),this.getClass().getName());
        }
    }
    /**
     * With root, sets the clock back to the stored last valid time when that time is more than an
     * hour ahead of the current clock. A stored value 3 h ahead gives a diff of 3 h and triggers
     * the reset; 30 minutes does not. The time is passed to date -s in the form YYYYMMDD.hhmmss.
     */
    private void restoreLastValidDate() {

        if (!SystemUtils.isRooted())
        {
            L.w("No root access, can't reboot device.");
            return;
        }

        long lastValidDatetime = PreferencesManager.getInstance().getLastValidDatetime();
        long currentDatetime = System.currentTimeMillis();
        long diff = lastValidDatetime - currentDatetime;
        L.i("Last valid date: " + lastValidDatetime + ", current date: " + currentDatetime + ", diff: " + diff);

        if (diff > TimeUnit.HOURS.toMillis(1))
        {
            try
            {
                DateTime dateTime = new DateTime(lastValidDatetime);

                String date = String.format(Locale.getDefault(), "%d%02d%02d.%02d%02d%02d",
                        dateTime.getYear(),
                        dateTime.getMonthOfYear(),
                        dateTime.getDayOfMonth(),
                        dateTime.getHourOfDay(),
                        dateTime.getMinuteOfHour(),
                        dateTime.getSecondOfMinute());

                Runtime.getRuntime().exec(new String[]{"su", "-c", "date -s " + date});
                L.i("Last valid date restored: " + dateTime);
            } catch (Exception e)
            {
                L.e("Error", e);
            }
        }
    }
}
