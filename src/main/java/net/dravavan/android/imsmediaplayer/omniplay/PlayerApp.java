/*
 * Acts as the process hub. onCreate stores the singleton, gives helper statics their context,
 * registers on the Otto bus and builds all REST clients, which are rebuilt whenever a
 * ServerUrlChangeEvent arrives. Background work runs through one main-looper Handler: schedule
 * posts a self-reposting Runnable per service class and keeps it in mSchedules so a reschedule or
 * stop can cancel it. Screens and services share playback and UI state through volatile getters
 * and setters, while the media queue and its index are guarded by mMediaQueueLock. Device checks
 * choose the reboot and update path for the hardware in use.
 */
package net.dravavan.android.imsmediaplayer.omniplay;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.InputDevice;
import android.webkit.WebView;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.ScreenDesignDTO;
import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackData;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.network.api.FryAPI;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentHandlerServer;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsRequestInterceptor;
import net.dravavan.android.imsmediaplayer.common.network.api.NRKTVApi;
import net.dravavan.android.imsmediaplayer.common.network.api.QbicApplicationUpdateServer;
import net.dravavan.android.imsmediaplayer.common.network.api.QbicServer;
import net.dravavan.android.imsmediaplayer.common.network.api.RFUrlConnectionClient;
import net.dravavan.android.imsmediaplayer.common.network.api.RetrofitErrorHandler;
import net.dravavan.android.imsmediaplayer.common.network.api.TidalAPI;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.PhilipsIntent;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.common.utils.parser.DotNetDateTimeAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.event.ServerUrlChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.network.http.PhilipsTCPClient;
import net.dravavan.android.imsmediaplayer.omniplay.qbic.QbicManager;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.AlarmReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.ConnectionChangeReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.ScreenStateChangeReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.UpdateCheckReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.service.AssetSaveService;
import net.dravavan.android.imsmediaplayer.omniplay.service.CommandsService;
import net.dravavan.android.imsmediaplayer.omniplay.service.DownloadYoutubeAppService;
import net.dravavan.android.imsmediaplayer.omniplay.service.HeartbeatService;
import net.dravavan.android.imsmediaplayer.omniplay.service.LocationServiceHoursService;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaDownloadService;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaPlanUpdateService;
import net.dravavan.android.imsmediaplayer.omniplay.service.ScreenDesignsGetService;
import net.dravavan.android.imsmediaplayer.omniplay.service.UpdateCheckService;
import net.dravavan.android.imsmediaplayer.omniplay.service.WakeupService;
import net.dravavan.android.imsmediaplayer.omniplay.service.WebService;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

import org.joda.time.DateTime;

import okhttp3.OkHttpClient;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The application: owns the event bus, the API clients and the state the screens and services
 * share, schedules the background services and carries the device-wide actions (restart, reboot,
 * self-update).
 */
public class PlayerApp extends Application {

    /** Heartbeat period. The UpdateCheckService watchdog treats more than 15 min without one as a hang. */
    public static final long HEARTBEAT_REPEAT_DELAY = TimeUnit.MINUTES.toMillis(5);

    /**
     * Set at the start of onCreate, so getInstance returns null only before the Application has
     * been created.
     */
    private static PlayerApp sInstance;

    // Otto delivers on the posting thread; some posts come from service worker threads.
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    /**
     * Main-looper handler: every scheduled service start runs on the UI thread, so the scheduled
     * runnables do nothing but build an intent and start the service.
     */
    private final Handler mAppGlobalHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds one pending Runnable per service class. A class appears at most once because schedule
     * cancels the old entry first, and the map is touched only inside the synchronized schedule
     * and cancelSchedule.
     */
    private final Map<Class<?>, Runnable> mSchedules = new HashMap<>();
    /**
     * The divisor scaled uses for polling periods; setBandwidth never stores zero, a negative
     * value or NaN here.
     */
    private double mBandwidth = Constants.DEFAULT_BANDWIDTH;

    /**
     * All of these are replaced together by buildApiClients, so a reference a caller keeps across
     * a server URL change still points at the old endpoint.
     */
    private ImsContentServer mImsContentServer;
    private ImsContentHandlerServer mImsContentHandlerServer;
    private TidalAPI mTidalAPI;
    private FryAPI mFryAPI;
    private NRKTVApi mNRKTVApi;
    private QbicServer mQbicServer;
    private QbicApplicationUpdateServer mQbicApplicationUpdateServer;
    private PhilipsTCPClient mPhilipsTCPClient;
    private PlayerInfoProvider mPlayerInfoProvider;
    /**
     * restartPlayer removes this runnable from the handler and clears it before relaunching.
     */
    private Runnable mAppRestartRunnable;

    /**
     * Shared so every screen uses the same Typeface instances; unlike most fields below, these are
     * not volatile.
     */
    private Typeface mFont, mFontBold, mFontItalic, mFontLight;

    /**
     * The queue and play index are shared with the playback code; code that walks the list or
     * moves the index together with it holds mMediaQueueLock, as getMediaQueueList does.
     */
    private final ArrayList<MediaInfo> mMediaQueue = new ArrayList<>();
    private final Object mMediaQueueLock = new Object();
    /**
     * Index of the current item. It may point past the end of the queue, which getMediaQueueList
     * clamps.
     */
    private final AtomicInteger mCurrentPlayIndex = new AtomicInteger(0);
    /**
     * The synchronized wrappers make each single call atomic, but iterating one of these lists
     * still needs a synchronized block on the list itself.
     */
    private final List<MediaInfo> mRunningPrimaryMediaDownloadTasks = Collections.synchronizedList(new ArrayList<MediaInfo>());
    private final List<MediaInfo> mRunningCiCMediaDownloadTasks = Collections.synchronizedList(new ArrayList<MediaInfo>());
    private final List<CiCPlayerSettings> mRunningCiCPlayerSettings = Collections.synchronizedList(new ArrayList<CiCPlayerSettings>());
    /**
     * Shared minute counter; AtomicInteger lets any thread add to it without a lock.
     */
    private final AtomicInteger mNetworkStatusCheckMinutesElapsed = new AtomicInteger(0);

    /**
     * volatile makes each value visible across threads, but it gives no atomic read-modify-write;
     * a compound update needs its own locking.
     */
    private volatile MediaInfo mCurrentMediaInfo, mTrackSelected, mLastTidalMediaInfo;
    /**
     * mTvRebootAtMinOfTheDay starts at -1 until a caller stores a minute; the screen sizes start
     * at 0.
     */
    private volatile int mTrackSelectedIndex, mRealScreenWidth, mRealScreenHeight, mTvRebootAtMinOfTheDay = -1;
    private volatile double mPlayerWidthByChannelTargetRes, mPlayerHeightByChannelTargetRes;
    private volatile long mLastRequestedMediaID;
    private volatile String mLocalWidgetData, mWiMPPath, mCardID;
    private volatile WebView mLastWebPageView, mPreviousWidgetWebView;
    /**
     * These lists are stored by reference, so the getters hand out the same list object the setter
     * received.
     */
    private volatile ArrayList<TidalFeedbackData> mTidalFeedbackDatas;
    private volatile ArrayList<ScreenDesignDTO> mScreenDesignDTOs;
    private volatile WeatherData mWeatherDataInfo;
    private volatile Activity mActivity;
    private volatile ExecutorService mDownloadExecutorService;
    private volatile ScheduledExecutorService mScheduledExecutorSleepTimerService;
    private volatile PowerManager.WakeLock mPartialWakeLock;
    /**
     * Kept so stopAllServices can close it.
     */
    private volatile InputStream mCurrentMediaInputInputStream;

    /**
     * Every flag starts false and changes only through its setter; the only one PlayerApp writes
     * itself is the bypass flag, in restartPlayer.
     */
    private volatile boolean mActivityVisible, mSelectedPlay, mMediaPaused, mPlayingAudio, mLiveOverride,
            mShowReelStartPlaying, mSelectedPBFromTouchMenuUIPlaying, mPlayblockPlayButtonJustClicked,
            mFryAudioChannel, mTidalAudioChannel, mVolMuteByConfig, mPrimaryMediaPlanChangeUrgent,
            mVGTVMediaPlanChangeUrgent, mAudioMediaPlanLoading, mByPassMediaPlan, mDownloading, mDownloadStop,
            mFileDownloaded, mScreenDesignSuccessfullyInvoked, mSDAvailable, mDeviceLocked,
            mOutOfServeiceFragmentAttached, mAfterReset, mOMNIHubConnected, mPinConfigPopupWindowShowing,
            mPopupWindowVisible, mMediaInfoVisible, mMenuDisplaying, mDialogConfigOpen, mCardLinked,
            mApplicationUpdateAvailable, mWebServiceRunning, mSendLogToServer;

    public static PlayerApp getInstance() { return sInstance; }

    /**
     * The helper statics get their context before the API clients are built and the receivers
     * registered, so code those steps trigger can already use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so helpers called below can already reach the app through getInstance.
        sInstance = this;
        PreferencesManager.init(this);
        FileUtils.setContext(this);
        SystemUtils.setContext(this);
        // Registers onServerUrlChange; because the bus was built with ThreadEnforcer.ANY, the
        // handler runs on whichever thread posts the event.
        mBus.register(this);
        buildApiClients();
        // The image loader gets the library's default configuration once per process.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Not delivered to manifest receivers on current targets, so registered here.
        registerAppReceiver(new ScreenStateChangeReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // An inline receiver wraps ConnectionChangeReceiver so the replayed state can be filtered
        // out first; a fresh ConnectionChangeReceiver is created for each broadcast.
        registerAppReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky state replayed at registration is not a change.
                if (!isInitialStickyBroadcast()) new ConnectionChangeReceiver().onReceive(context, intent);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receives the progress intents that UpdateCheckService sends.
        registerAppReceiver(new UpdateCheckReceiver(), new IntentFilter(UpdateCheckService.INTENT_SEND_PROGRESS));
        // Logs manufacturer and model once per process start.
        L.v("PlayerApp created, device: " + Build.MANUFACTURER + " " + Build.MODEL);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33; on older releases the overload without flags
        // is used.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter);
    }

    // ---- API clients ----

    private void buildApiClients() {
        // One Gson instance, shared by both IMS adapters, reads DateTime fields in the WCF date
        // form; the plain adapters keep Retrofit's default converter.
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter()).create();
        // The URL is read again on every build, which is how onServerUrlChange picks up a changed
        // server.
        String serviceUrl = Utils.getServiceUrl();
        mImsContentServer = imsAdapter(serviceUrl + "/iSignage.svc", gson).create(ImsContentServer.class);
        // The .ashx handlers (downloadhandler, thumbnailer) sit beside iSignage.svc.
        mImsContentHandlerServer = imsAdapter(serviceUrl, gson).create(ImsContentHandlerServer.class);
        // TIDAL, FRY and Qbic use fixed endpoint constants, so a server URL change recreates them
        // with the same addresses.
        mTidalAPI = plainAdapter(TidalAPI.TIDAL_API_URL).create(TidalAPI.class);
        // Trailing slashes are stripped, since Retrofit 1 joins the endpoint with a path that
        // itself starts with a slash; a value ending in two slashes loses both.
        mFryAPI = plainAdapter(FryAPI.FRY_API_URL.replaceAll("/+$", "")).create(FryAPI.class);
        mQbicServer = plainAdapter(QbicServer.QBIC_SERVER_BASE_URL).create(QbicServer.class);
        // Unlike the others, this client uses Retrofit 2 on OkHttp, whose builder requires a base
        // URL that ends in a slash when it has a path.
        mQbicApplicationUpdateServer = new retrofit2.Retrofit.Builder().baseUrl(QbicServer.QBIC_SERVER_BASE_URL)
                .client(new OkHttpClient()).build().create(QbicApplicationUpdateServer.class);
        // NRK is created lazily by getNRKTVApi, so a rebuild recreates it only if it already
        // existed.
        if (mNRKTVApi != null) initNRKTVApi();
    }

    /**
     * Only IMS requests get the custom Gson converter, RetrofitErrorHandler and
     * ImsRequestInterceptor; the plain adapters have none of them.
     */
    private RestAdapter imsAdapter(String endpoint, Gson gson) {
        return new RestAdapter.Builder().setEndpoint(endpoint).setConverter(new GsonConverter(gson))
                .setClient(new RFUrlConnectionClient()).setErrorHandler(new RetrofitErrorHandler(this))
                .setRequestInterceptor(new ImsRequestInterceptor()).setLogLevel(RestAdapter.LogLevel.NONE).build();
    }

    /**
     * Static, since it uses no instance state.
     */
    private static RestAdapter plainAdapter(String endpoint) {
        return new RestAdapter.Builder().setEndpoint(endpoint).setClient(new RFUrlConnectionClient())
                .setLogLevel(RestAdapter.LogLevel.NONE).build();
    }

    /**
     * Delivered by the bus; every client field is replaced, while objects that already hold an old
     * client keep using the previous URL.
     */
    @Subscribe
    public void onServerUrlChange(ServerUrlChangeEvent event) {
        L.v("Server url changed: " + Utils.getServiceUrl());
        buildApiClients();
    }

    /**
     * These return whatever the last build produced, and are never null once onCreate has run.
     */
    public ImsContentServer getImsContentServer() { return mImsContentServer; }
    public ImsContentHandlerServer getImsContentHandlerServer() { return mImsContentHandlerServer; }
    public TidalAPI getTidalAPI() { return mTidalAPI; }
    public FryAPI getFryAPI() { return mFryAPI; }
    public QbicServer getQbicServer() { return mQbicServer; }
    public QbicApplicationUpdateServer getQbicApplicationUpdateServer() { return mQbicApplicationUpdateServer; }
    /**
     * Public so callers can force a fresh NRK client; getNRKTVApi calls it on first use.
     */
    public void initNRKTVApi() { mNRKTVApi = plainAdapter(NRKTVApi.NRK_API_URL).create(NRKTVApi.class); }
    /**
     * Creates the client on first use, so this getter never returns null even though the field
     * starts null.
     */
    public NRKTVApi getNRKTVApi() { if (mNRKTVApi == null) initNRKTVApi(); return mNRKTVApi; }
    /**
     * Set from outside; null until a caller stores a client.
     */
    public PhilipsTCPClient getPhilipsTCPClient() { return mPhilipsTCPClient; }
    public void setPhilipsTCPClient(PhilipsTCPClient client) { mPhilipsTCPClient = client; }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Its callers only play network streams (DASH, Smooth Streaming, HLS).
        return buildHttpDataSourceFactory(bandwidthMeter);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app and the label OMNIplay by ExoPlayer's
        // Util.getUserAgent, and the bandwidth meter receives the transfer events.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "OMNIplay"), bandwidthMeter);
    }

    /**
     * Always false in this app.
     */
    public boolean useExtensionRenderers() { return false; }

    public Bus getBus() { return mBus; }
    public Handler getAppGlobalHandler() { return mAppGlobalHandler; }
    /**
     * Whatever runnable a caller stored, or null after restartPlayer has cleared it.
     */
    public Runnable getAppRestartRunnable() { return mAppRestartRunnable; }
    public void setAppRestartRunnable(Runnable runnable) { mAppRestartRunnable = runnable; }

    // ---- services ----

    private void startServiceSafely(Intent intent) {
        // A failure to start, such as a background-start refusal on newer Android releases, is
        // logged and dropped. Because the scheduled runnable reposts itself after this call, the
        // next period still runs.
        try {
            startService(intent);
        } catch (Exception e) {
            L.w("Could not start " + intent.getComponent(), e);
        }
    }

    /** Starts the service after delay ms, then every period ms (once when period is 0). */
    private synchronized void schedule(final Class<?> service, final Bundle extras, long delay, final long period) {
        // Runs under the same lock as cancelSchedule. Removing any earlier runnable for the class
        // first means scheduling the same service twice never doubles its rate.
        cancelSchedule(service);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A new Intent is built on each run from the same extras bundle, so every repeat
                // carries identical extras.
                Intent intent = new Intent(PlayerApp.this, service);
                if (extras != null) intent.putExtras(extras);
                startServiceSafely(intent);
                // Reposts only while period > 0, and reuses this same Runnable object, so the
                // removeCallbacks in cancelSchedule still finds it.
                if (period > 0) mAppGlobalHandler.postDelayed(this, period);
            }
        };
        mSchedules.put(service, runnable);
        // Callers pass a wall-clock START_DELAY minus now. Once that moment has passed, the
        // difference is negative and clamps to 0, so the start is immediate.
        mAppGlobalHandler.postDelayed(runnable, Math.max(0, delay));
    }

    private synchronized void cancelSchedule(Class<?> service) {
        // remove returns null for a class with nothing scheduled, which makes the cancel a no-op.
        Runnable runnable = mSchedules.remove(service);
        if (runnable != null) mAppGlobalHandler.removeCallbacks(runnable);
    }

    /** Server polling periods divided by the polling bandwidth: a larger bandwidth polls more often. */
    private long scaled(long period) { return Math.max(1000L, (long) (period / mBandwidth)); }

    private void schedulePolling(boolean commandsNow) {
        // The same Bundle is reused on every repeat and tells CommandsService to check for
        // commands.
        Bundle check = new Bundle();
        check.putInt(CommandsService.EXTRA_KEY_START_TYPE, CommandsService.START_TYPE_CHECK_COMMANDS);
        // If REPEAT_DELAY were 60000 ms, bandwidth 2 would give 30000 ms and bandwidth 0.5 would
        // give 120000 ms; any result under 1000 ms is raised to 1000.
        schedule(CommandsService.class, check, commandsNow ? 0 : scaled(CommandsService.REPEAT_DELAY), scaled(CommandsService.REPEAT_DELAY));
        // Splash has just run the asset and plan services, so their first periodic run waits a period.
        schedule(AssetSaveService.class, null, scaled(AssetSaveService.REPEAT_DELAY), scaled(AssetSaveService.REPEAT_DELAY));
        schedule(MediaPlanUpdateService.class, null, scaled(MediaPlanUpdateService.REPEAT_DELAY), scaled(MediaPlanUpdateService.REPEAT_DELAY));
        // Its first run comes at the wall-clock START_DELAY, not after one period; after that it
        // repeats on the scaled period.
        schedule(ScreenDesignsGetService.class, null, ScreenDesignsGetService.START_DELAY - System.currentTimeMillis(), scaled(ScreenDesignsGetService.REPEAT_DELAY));
    }

    /**
     * The bandwidth is set before schedulePolling, so the very first periods use the configured
     * value; with no config, the previous bandwidth stays.
     */
    public void startServices() {
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (config != null) setBandwidth(config.getPollingBandwidth());
        L.v("Starting services, polling bandwidth " + mBandwidth);
        long now = System.currentTimeMillis();
        // On a fresh start, commands are checked at once; restartServices passes false instead.
        schedulePolling(true);
        // UpdateCheckService and the services below are not scaled by bandwidth, unlike the
        // polling group.
        schedule(UpdateCheckService.class, null, UpdateCheckService.START_DELAY - now, UpdateCheckService.REPEAT_DELAY);
        schedule(WebService.class, null, 0, WebService.WEBSERVICE_DELAY);
        // The first heartbeat comes one full period after start.
        schedule(HeartbeatService.class, null, HEARTBEAT_REPEAT_DELAY, HEARTBEAT_REPEAT_DELAY);
        // A period of 0 means it starts once, at its time, and is not repeated.
        schedule(DownloadYoutubeAppService.class, null, DownloadYoutubeAppService.START_DELAY - now, 0);
    }

    public void restartServices() {
        L.v("Restarting polling services, bandwidth " + mBandwidth);
        // Reschedules only the four polling services, so their periods restart from now with the
        // current bandwidth. The commands check waits one scaled period instead of running at
        // once.
        schedulePolling(false);
    }

    /** Alert mode changes which playblocks may play: fetch plan and widgets now, then keep the periods. */
    public void restartAlertDependedServices() {
        // Delay 0 fetches now, while the period stays scaled by bandwidth as in schedulePolling.
        L.v("Alert mode changed, restarting plan and screen design services");
        schedule(MediaPlanUpdateService.class, null, 0, scaled(MediaPlanUpdateService.REPEAT_DELAY));
        schedule(ScreenDesignsGetService.class, null, 0, scaled(ScreenDesignsGetService.REPEAT_DELAY));
    }

    public void stopAllServices() {
        // Cancels the handler schedules and stops running services, then shuts down or releases
        // what other components handed in through the setters. Each such field is nulled, so a
        // later setter starts from a clean state.
        L.v("Stopping all services");
        // MediaDownloadService, WakeupService and LocationServiceHoursService are not scheduled by
        // this class, so cancelSchedule does nothing for them; they are only stopped.
        Class<?>[] services = {CommandsService.class, UpdateCheckService.class, AssetSaveService.class,
                MediaPlanUpdateService.class, ScreenDesignsGetService.class, WebService.class, HeartbeatService.class,
                DownloadYoutubeAppService.class, MediaDownloadService.class, WakeupService.class, LocationServiceHoursService.class};
        for (Class<?> service : services) {
            cancelSchedule(service);
            try {
                stopService(new Intent(this, service));
            } catch (Exception e) {
                L.w("Could not stop " + service.getSimpleName(), e);
            }
        }
        // shutdownNow interrupts running tasks, and a shut-down executor cannot be reused, so the
        // field is cleared right after.
        if (mDownloadExecutorService != null) mDownloadExecutorService.shutdownNow();
        mDownloadExecutorService = null;
        if (mScheduledExecutorSleepTimerService != null) mScheduledExecutorSleepTimerService.shutdownNow();
        mScheduledExecutorSleepTimerService = null;
        // Released only when held, since releasing a reference-counted wake lock that is not held
        // throws.
        if (mPartialWakeLock != null && mPartialWakeLock.isHeld()) mPartialWakeLock.release();
        mPartialWakeLock = null;
        try {
            // Closing the stream can unblock a reader on another thread; a close error is ignored
            // because the field is dropped anyway.
            if (mCurrentMediaInputInputStream != null) mCurrentMediaInputInputStream.close();
        } catch (Exception ignored) {
        }
        mCurrentMediaInputInputStream = null;
    }

    /**
     * 0, -1 or NaN fall back to DEFAULT_BANDWIDTH, which keeps scaled from dividing by zero or
     * producing a negative period.
     */
    public void setBandwidth(double bandwidth) { mBandwidth = bandwidth > 0 ? bandwidth : Constants.DEFAULT_BANDWIDTH; }

    /**
     * Starts CommandsService directly, outside any schedule, in report mode with the command type
     * as an extra.
     */
    public void sendCommandReport(String commandType) {
        Intent intent = new Intent(this, CommandsService.class);
        intent.putExtra(CommandsService.EXTRA_KEY_START_TYPE, CommandsService.START_TYPE_REPORT_COMMAND);
        intent.putExtra(CommandsService.EXTRA_KEY_COMMAND_TYPE, commandType);
        startServiceSafely(intent);
    }

    /**
     * Cancels a pending one-shot start as well as stopping a running instance.
     */
    public void stopDownloadYoutubeAppService() {
        cancelSchedule(DownloadYoutubeAppService.class);
        stopService(new Intent(this, DownloadYoutubeAppService.class));
    }

    /** No dedicated NRK service: ScreenDesignsGetService refetches the manifests of NRK widgets in error. */
    public void startNRKChannelDetailsUpdateService() {
        startServiceSafely(new Intent(this, ScreenDesignsGetService.class));
    }

    // ---- device ----

    private static String lower(String value) { return value == null ? "" : value.toLowerCase(Locale.US); }

    /**
     * True on any of three signs: Utils' LED check, a manufacturer containing philips in any case,
     * or the Philips home app being installed.
     */
    public boolean isAppRunInPhilips() {
        return Utils.isPhilipsLED() || lower(Build.MANUFACTURER).contains("philips")
                || isAppInstalled(this, Constants.PHILIPS_HOME_APP_PACKAGE);
    }

    public boolean isAppRunInQbic() {
        // The manufacturer is checked first; otherwise the attached input devices are scanned for
        // the Qbic NFC reader's name, ignoring case.
        if (lower(Build.MANUFACTURER).contains("qbic")) return true;
        try {
            for (int id : InputDevice.getDeviceIds()) {
                InputDevice device = InputDevice.getDevice(id);
                if (device != null && QbicManager.QBIC_NFC_INPUT_DEVICE_NAME.equalsIgnoreCase(device.getName())) return true;
            }
        } catch (Throwable t) {
            // Any Throwable from the input stack counts as "not Qbic" rather than ending the check
            // with an error.
            L.w("Input device check failed: " + t);
        }
        return false;
    }

    /** AssetUtils reads AOpen's manufacturer from the first part of Build.DISPLAY. */
    public boolean isAppRunInAOpen() {
        // Matches when the manufacturer contains aopen or the build display string starts with it.
        return lower(Build.MANUFACTURER).contains("aopen") || lower(Build.DISPLAY).startsWith("aopen");
    }

    private static boolean isELC(String model) {
        // Joins manufacturer, model and product in lower case, then strips everything but letters
        // and digits. For example, ELC + DS-10 + x gives elcds10x, which matches isELC("ds10");
        // the two parts may come from different fields.
        String id = (lower(Build.MANUFACTURER) + lower(Build.MODEL) + lower(Build.PRODUCT)).replaceAll("[^a-z0-9]", "");
        return id.contains("elc") && id.contains(model);
    }

    public boolean isAppRunInELCDS10() { return isELC("ds10"); }
    public boolean isAppRunInELCDS13() { return isELC("ds13"); }
    public boolean isAppRunInViewSonic() { return lower(Build.MANUFACTURER).contains("viewsonic"); }
    /**
     * Needs the manufacturer to be exactly amazon and the model to start with aft.
     */
    public boolean isAppRunInAmazonFS() { return lower(Build.MANUFACTURER).equals("amazon") && lower(Build.MODEL).startsWith("aft"); }

    /**
     * getPackageInfo throws for a package that is not installed; any exception counts as "not
     * installed", and the context passed in is used, not this app.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- actions ----

    public void restartPlayer(boolean reportAfterRestart) { restartPlayer(reportAfterRestart, false); }

    /**
     * Relaunches through SplashActivity. A reset keeps the process (and its bypass flag) and opens
     * the config screen; a restart ends the process afterwards (a recorded no-op under Robolectric).
     */
    public void restartPlayer(boolean reportAfterRestart, boolean reset) {
        L.w("Restarting player, report: " + reportAfterRestart + ", reset: " + reset);
        // The flag is saved before the process may end, so the next start can report the restart.
        if (reportAfterRestart) PreferencesManager.getInstance().setIsReportAfterRestart(true);
        // Unposts any pending restart runnable so it cannot fire later in this process, which
        // survives on the reset path.
        if (mAppRestartRunnable != null) {
            mAppGlobalHandler.removeCallbacks(mAppRestartRunnable);
            mAppRestartRunnable = null;
        }
        // Set before the relaunch so SplashActivity sees the bypass flag in this same process.
        if (reset) setByPassMediaPlan(true);
        finishPlayerActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is needed to start an activity from the Application context, and CLEAR_TASK
        // removes the old activity stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This extra is what SplashActivity reads to take the reset path.
        if (reset) intent.putExtra(SplashActivity.IS_RESET_PLAYER, true);
        startActivity(intent);
        // Only a plain restart ends the process; a reset keeps it, so the bypass flag and other
        // in-memory state survive.
        if (!reset) android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void finishPlayerActivity() {
        // The volatile field is read once into a local, so a concurrent setter cannot null it
        // between the check and the call; the provider is dropped even when finishing throws.
        PlayerInfoProvider provider = mPlayerInfoProvider;
        if (provider == null) return;
        try {
            provider.finishActivity();
        } catch (Exception e) {
            L.w("finishActivity failed", e);
        }
        mPlayerInfoProvider = null;
    }

    /** Opens the player when the config dialog was not hosted by SplashActivity. */
    public void launchHomeActivity() {
        // Finishes the current player first, then starts a fresh PlayerActivity in a cleared task.
        finishPlayerActivity();
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void rebootDevice() { rebootDevice(false); }

    public void rebootDevice(boolean reportAfterReboot) {
        L.w("Rebooting device, report: " + reportAfterReboot);
        // The report flag is saved before the reboot is asked for. The first matching device wins,
        // with Qbic checked before Philips.
        if (reportAfterReboot) PreferencesManager.getInstance().setIsReportAfterReboot(true);
        if (isAppRunInQbic()) {
            QbicManager.getInstance().rebootDevice();
        } else if (isAppRunInPhilips()) {
            Intent intent = new Intent(PhilipsIntent.ACTION_REBOOT);
            intent.addFlags(PhilipsIntent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            sendBroadcast(intent);
        } else {
            // su reboot, with a player restart as fallback
            sendBroadcast(new Intent(this, AlarmReceiver.class));
        }
    }

    /** Hands the APK to the Philips firmware; the caller class is named so it can be brought back. */
    public void startPhilipsAppUpdate(String apkPath, String callerClassName) {
        // The extras carry the APK path, this package name and the caller's class name, under the
        // keys filePath, packageName and className.
        L.v("Philips app update: " + apkPath + " from " + callerClassName);
        Intent intent = new Intent(PhilipsIntent.ACTION_UPDATE_APK);
        intent.addFlags(PhilipsIntent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.putExtra("filePath", apkPath);
        intent.putExtra("packageName", getPackageName());
        intent.putExtra("className", callerClassName);
        sendBroadcast(intent);
    }

    /** Installs the APK through a PackageInstaller session (no prompt for a system app). */
    public void startAppUpdateBySystemApp(String apkPath) {
        L.v("System app update: " + apkPath);
        // Creates a full-install session for this package, streams the APK into it, syncs it, then
        // commits with a PendingIntent that broadcasts the outcome back to this package. A failure
        // at any step, including a missing file, is only logged.
        File apk = new File(apkPath);
        try {
            PackageInstaller installer = getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(getPackageName());
            // The session id doubles as the PendingIntent request code, so each install gets its
            // own PendingIntent rather than updating an earlier one.
            int sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // The declared length is the file size, and the copy runs in 64 KiB chunks until
                // read returns -1.
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    // fsync makes the written bytes durable before commit; the try-with-resources
                    // closes both streams before commit runs.
                    session.fsync(out);
                }
                Intent result = new Intent(getPackageName() + ".INSTALL_RESULT").setPackage(getPackageName());
                // From API 31 a PendingIntent must declare its mutability; MUTABLE lets the
                // installer add its status extras to the result intent.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                // commit returns at once, and the outcome arrives later as the INSTALL_RESULT
                // broadcast.
                session.commit(PendingIntent.getBroadcast(this, sessionId, result, flags).getIntentSender());
            }
        } catch (Exception e) {
            L.e("System app update failed: " + e.getMessage(), e);
        }
    }

    /**
     * A single flag: if one activity resumes and another then pauses, it ends up false even though
     * an activity is showing.
     */
    public void activityResumed() { mActivityVisible = true; }
    public void activityPaused() { mActivityVisible = false; }
    public boolean isActivityVisible() { return mActivityVisible; }

    /**
     * The provider is held until finishPlayerActivity drops it or a caller replaces it.
     */
    public PlayerInfoProvider getPlayerInfoProvider() { return mPlayerInfoProvider; }
    public void setPlayerInfoProvider(PlayerInfoProvider provider) { mPlayerInfoProvider = provider; }

    // ---- queue ----

    public ArrayList<MediaInfo> getMediaQueue() { return mMediaQueue; }
    /**
     * The lock to hold while reading or changing the queue and the play index together.
     */
    public Object getMediaQueueLock() { return mMediaQueueLock; }
    /**
     * Returned by reference, so callers move the index in place.
     */
    public AtomicInteger getCurrentPlayIndex() { return mCurrentPlayIndex; }

    /** Up to count queue items from the current play index (the ones still to play). */
    public List<MediaInfo> getMediaQueueList(int count) {
        // Takes a copy under the lock, so callers can use it after the queue changes.
        synchronized (mMediaQueueLock) {
            // With size 10, index 8 and count 5, this gives items 8 and 9. Index 12 clamps to 10
            // and gives an empty list, and a negative count also gives an empty list.
            int from = Math.max(0, Math.min(mCurrentPlayIndex.get(), mMediaQueue.size()));
            return new ArrayList<>(mMediaQueue.subList(from, Math.min(mMediaQueue.size(), from + Math.max(0, count))));
        }
    }

    /**
     * Live synchronized lists returned by reference; any change a caller makes is seen by every
     * other user.
     */
    public List<MediaInfo> getRunningPrimaryMediaDownloadTasks() { return mRunningPrimaryMediaDownloadTasks; }
    public List<MediaInfo> getRunningCiCMediaDownloadTasks() { return mRunningCiCMediaDownloadTasks; }
    public List<CiCPlayerSettings> getRunningCiCPlayerSettings() { return mRunningCiCPlayerSettings; }
    public AtomicInteger getNetworkStatusCheckMinutesElapsed() { return mNetworkStatusCheckMinutesElapsed; }

    /** The country of the stored TIDAL session, or null. */
    public String getCountryCode() {
        // Reads the saved session on each call, so it reflects the latest successful TidalSession
        // login; null when no session is saved.
        TidalSessionResult session = TidalSessionBackFile.getInstance().getTidalSession();
        return session == null ? null : session.getCountryCode();
    }

    // ---- shared values ----

    public Typeface getFont() { return mFont; }
    /**
     * The Typefaces are null until whoever loads the fonts stores them.
     */
    public void setFont(Typeface font) { mFont = font; }
    public Typeface getFontBold() { return mFontBold; }
    public void setFontBold(Typeface font) { mFontBold = font; }
    public Typeface getFontItalic() { return mFontItalic; }
    public void setFontItalic(Typeface font) { mFontItalic = font; }
    public Typeface getFontLight() { return mFontLight; }
    public void setFontLight(Typeface font) { mFontLight = font; }

    /**
     * Each get and set is a single volatile access; they are read and written from several
     * threads.
     */
    public MediaInfo getCurrentMediaInfo() { return mCurrentMediaInfo; }
    public void setCurrentMediaInfo(MediaInfo mediaInfo) { mCurrentMediaInfo = mediaInfo; }
    public MediaInfo getTrackSelected() { return mTrackSelected; }
    public void setTrackSelected(MediaInfo mediaInfo) { mTrackSelected = mediaInfo; }
    public int getTrackSelectedIndex() { return mTrackSelectedIndex; }
    public void setTrackSelectedIndex(int index) { mTrackSelectedIndex = index; }
    public MediaInfo getLastTidalMediaInfo() { return mLastTidalMediaInfo; }
    public void setLastTidalMediaInfo(MediaInfo mediaInfo) { mLastTidalMediaInfo = mediaInfo; }
    public long getLastRequestedMediaID() { return mLastRequestedMediaID; }
    public void setLastRequestedMediaID(long mediaID) { mLastRequestedMediaID = mediaID; }
    public ArrayList<TidalFeedbackData> getTidalFeedbackDatas() { return mTidalFeedbackDatas; }
    public void setTidalFeedbackDatas(ArrayList<TidalFeedbackData> datas) { mTidalFeedbackDatas = datas; }
    public WeatherData getWeatherDataInfo() { return mWeatherDataInfo; }
    public void setWeatherDataInfo(WeatherData weatherData) { mWeatherDataInfo = weatherData; }
    public ArrayList<ScreenDesignDTO> getScreenDesignDTOs() { return mScreenDesignDTOs; }
    public void setScreenDesignDTOs(ArrayList<ScreenDesignDTO> dtos) { mScreenDesignDTOs = dtos; }
    /**
     * The WebViews are held strongly until replaced by another view or by null.
     */
    public WebView getLastWebPageView() { return mLastWebPageView; }
    public void setLastWebPageView(WebView webView) { mLastWebPageView = webView; }
    public WebView getPreviousWidgetWebView() { return mPreviousWidgetWebView; }
    public void setPreviousWidgetWebView(WebView webView) { mPreviousWidgetWebView = webView; }
    public String getLocalWidgetData() { return mLocalWidgetData; }
    public void setLocalWidgetData(String data) { mLocalWidgetData = data; }
    /** The TIDAL stream the local /wimp server (DBServer) hands to the audio player. */
    public String getWiMPPath() { return mWiMPPath; }
    /**
     * Stored as given; null until the first stream path is set.
     */
    public void setWiMPPath(String path) { mWiMPPath = path; }
    public Activity getActivity() { return mActivity; }
    /**
     * The Activity is held strongly until a caller resets it to null.
     */
    public void setActivity(Activity activity) { mActivity = activity; }
    public String getCardID() { return mCardID; }
    public void setCardID(String cardID) { mCardID = cardID; }

    /**
     * Real screen size in pixels; 0 until a caller stores it.
     */
    public int getRealScreenWidth() { return mRealScreenWidth; }
    public void setRealScreenWidth(int width) { mRealScreenWidth = width; }
    public int getRealScreenHeight() { return mRealScreenHeight; }
    public void setRealScreenHeight(int height) { mRealScreenHeight = height; }
    public double getPlayerWidthByChannelTargetRes() { return mPlayerWidthByChannelTargetRes; }
    public void setPlayerWidthByChannelTargetRes(double width) { mPlayerWidthByChannelTargetRes = width; }
    public double getPlayerHeightByChannelTargetRes() { return mPlayerHeightByChannelTargetRes; }
    public void setPlayerHeightByChannelTargetRes(double height) { mPlayerHeightByChannelTargetRes = height; }
    /**
     * -1 means no daily reboot minute has been set.
     */
    public int getTvRebootAtMinOfTheDay() { return mTvRebootAtMinOfTheDay; }
    public void setTvRebootAtMinOfTheDay(int minute) { mTvRebootAtMinOfTheDay = minute; }

    /**
     * These four are kept only so stopAllServices can shut them down, release or close them;
     * PlayerApp has no getters for them.
     */
    public void setDownloadExecutorService(ExecutorService service) { mDownloadExecutorService = service; }
    public void setScheduledExecutorSleepTimerService(ScheduledExecutorService service) { mScheduledExecutorSleepTimerService = service; }
    public void setPartialWakeLock(PowerManager.WakeLock wakeLock) { mPartialWakeLock = wakeLock; }
    public void setCurrentMediaInputInputStream(InputStream inputStream) { mCurrentMediaInputInputStream = inputStream; }

    public boolean isSelectedPlay() { return mSelectedPlay; }
    public void setSelectedPlay(boolean value) { mSelectedPlay = value; }
    public boolean isMediaPaused() { return mMediaPaused; }
    public void setMediaPaused(boolean value) { mMediaPaused = value; }
    public boolean isPlayingAudio() { return mPlayingAudio; }
    public void setIsPlayingAudio(boolean value) { mPlayingAudio = value; }
    public boolean isLiveOverride() { return mLiveOverride; }
    public void setLiveOverride(boolean value) { mLiveOverride = value; }
    public boolean isShowReelStartPlaying() { return mShowReelStartPlaying; }
    public void setShowReelStartPlaying(boolean value) { mShowReelStartPlaying = value; }
    public boolean isSelectedPBFromTouchMenuUIPlaying() { return mSelectedPBFromTouchMenuUIPlaying; }
    public void setSelectedPBFromTouchMenuUIPlaying(boolean value) { mSelectedPBFromTouchMenuUIPlaying = value; }
    public boolean isPlayblockPlayButtonJustClicked() { return mPlayblockPlayButtonJustClicked; }
    public void setPlayblockPlayButtonJustClicked(boolean value) { mPlayblockPlayButtonJustClicked = value; }
    public boolean isFryAudioChannel() { return mFryAudioChannel; }
    public void setFryAudioChannel(boolean value) { mFryAudioChannel = value; }
    public boolean isTidalAudioChannel() { return mTidalAudioChannel; }
    public void setTidalAudioChannel(boolean value) { mTidalAudioChannel = value; }
    public boolean isVolMuteByConfig() { return mVolMuteByConfig; }
    public void setVolMuteByConfig(boolean value) { mVolMuteByConfig = value; }
    public boolean isPrimaryMediaPlanChangeUrgent() { return mPrimaryMediaPlanChangeUrgent; }
    public void setPrimaryMediaPlanChangeUrgent(boolean value) { mPrimaryMediaPlanChangeUrgent = value; }
    public boolean isVGTVMediaPlanChangeUrgent() { return mVGTVMediaPlanChangeUrgent; }
    public void setVGTVMediaPlanChangeUrgent(boolean value) { mVGTVMediaPlanChangeUrgent = value; }
    public boolean isAudioMediaPlanLoading() { return mAudioMediaPlanLoading; }
    public void setAudioMediaPlanLoading(boolean value) { mAudioMediaPlanLoading = value; }
    /**
     * restartPlayer sets this true on a reset before launching SplashActivity, and it stays true
     * until a caller clears it.
     */
    public boolean isByPassMediaPlan() { return mByPassMediaPlan; }
    public void setByPassMediaPlan(boolean value) { mByPassMediaPlan = value; }
    public boolean isDownloading() { return mDownloading; }
    public void setIsDownloading(boolean value) { mDownloading = value; }
    public boolean isDownloadStop() { return mDownloadStop; }
    public void setDownloadStop(boolean value) { mDownloadStop = value; }
    public boolean isFileDownloaded() { return mFileDownloaded; }
    public void setFileDownloaded(boolean value) { mFileDownloaded = value; }
    public boolean isScreenDesignSuccessfullyInvoked() { return mScreenDesignSuccessfullyInvoked; }
    public void setScreenDesignSuccessfullyInvoked(boolean value) { mScreenDesignSuccessfullyInvoked = value; }
    public boolean isSDAvailable() { return mSDAvailable; }
    public void setIsSDAvailable(boolean value) { mSDAvailable = value; }
    public boolean isDeviceLocked() { return mDeviceLocked; }
    public void setDeviceLocked(boolean value) { mDeviceLocked = value; }
    public boolean isOutOfServeiceFragmentAttached() { return mOutOfServeiceFragmentAttached; }
    public void setIsOutOfServeiceFragmentAttached(boolean value) { mOutOfServeiceFragmentAttached = value; }
    public boolean isAfterReset() { return mAfterReset; }
    public void setAfterReset(boolean value) { mAfterReset = value; }
    public boolean isOMNIHubConnected() { return mOMNIHubConnected; }
    public void setOMNIHubConnected(boolean value) { mOMNIHubConnected = value; }
    public boolean isPinConfigPopupWindowShowing() { return mPinConfigPopupWindowShowing; }
    public void setPinConfigPopupWindowShowing(boolean value) { mPinConfigPopupWindowShowing = value; }
    public boolean isPopupWindowVisible() { return mPopupWindowVisible; }
    public void setPopupWindowVisible(boolean value) { mPopupWindowVisible = value; }
    public boolean isMediaInfoVisible() { return mMediaInfoVisible; }
    public void setMediaInfoVisible(boolean value) { mMediaInfoVisible = value; }
    public boolean isMenuDisplaying() { return mMenuDisplaying; }
    public void setMenuDisplaying(boolean value) { mMenuDisplaying = value; }
    public boolean isDialogConfigOpen() { return mDialogConfigOpen; }
    public void setIsDialogConfigOpen(boolean value) { mDialogConfigOpen = value; }
    public boolean isCardLinked() { return mCardLinked; }
    public void setCardLinked(boolean value) { mCardLinked = value; }
    /** Set by Splash's update check; the audio screen shows a download icon while it holds. */
    public boolean isGPApplicationUpdateAvailable() { return mApplicationUpdateAvailable; }
    public void setIsApplicationUpdateAvailable(boolean value) { mApplicationUpdateAvailable = value; }
    public boolean isWebServiceRunning() { return mWebServiceRunning; }
    public void setIsWebServiceRunning(boolean value) { mWebServiceRunning = value; }
    public boolean isSendLogToServer() { return mSendLogToServer; }
    public void setSendLogToServer(boolean value) { mSendLogToServer = value; }

    // ---- nested types ----

    /** Implemented by PlayerActivity. */
    public interface PlayerInfoProvider {
        /**
         * Called by finishPlayerActivity, after which PlayerApp drops the provider; an exception
         * thrown here is caught and logged.
         */
        void finishActivity();

        Bitmap getPreview();
    }

    /**
     * Logs in to TIDAL with the config's licence user and stores the session in
     * TidalSessionBackFile (callers re-read it there). The result is the session, or null.
     */
    public static class TidalSession extends AsyncTask<Void, Void, TidalSessionResult> {
        /**
         * Passed to login as its first argument.
         */
        private static final String TIDAL_TOKEN = "YOUR_TIDAL_TOKEN";

        /**
         * Runs on the AsyncTask worker thread. It builds its own adapter rather than using
         * getTidalAPI, because the login has to finish before this method returns.
         */
        @Override
        protected TidalSessionResult doInBackground(Void... voids) {
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            // Without both licence fields, no request is made and the result is null.
            if (config == null || config.getLicenceUserName() == null || config.getLicencePassword() == null) {
                L.w("TidalSession: no licence user in the config");
                return null;
            }
            final String user = config.getLicenceUserName();
            final String password = config.getLicencePassword();
            // A one-element array, because the anonymous callback cannot assign to a local
            // variable; it writes the session into the array instead.
            final TidalSessionResult[] result = new TidalSessionResult[1];
            // Request and callback run on this thread, so the login completes before returning.
            java.util.concurrent.Executor direct = new java.util.concurrent.Executor() {
                @Override
                public void execute(Runnable command) { command.run(); }
            };
            // setExecutors(direct, direct) makes Retrofit 1 run both the HTTP call and the
            // callback on the calling thread, instead of its own pool and the main thread.
            TidalAPI api = new RestAdapter.Builder().setEndpoint(TidalAPI.TIDAL_API_URL).setClient(new RFUrlConnectionClient())
                    .setExecutors(direct, direct).setLogLevel(RestAdapter.LogLevel.NONE).build().create(TidalAPI.class);
            // The device serial and a fixed version string are sent along with the licence
            // credentials.
            api.login(TIDAL_TOKEN, user, password, SystemUtils.getSerial(getInstance()), "22.8.10", new Callback<TidalSessionResult>() {
                @Override
                public void success(TidalSessionResult session, Response response) {
                    // A reply without a session id is ignored, so the result stays null and
                    // nothing is stored.
                    if (session == null || session.getSessionId() == null) return;
                    // The credentials are copied onto the session so later code can compare them
                    // with the licence in the config.
                    session.setUsername(user);
                    session.setPassword(password);
                    TidalSessionBackFile.getInstance().setTidalSession(session);
                    // Records the time of the successful login in epoch milliseconds.
                    PreferencesManager.getInstance().setTidalLoggedDatetime(System.currentTimeMillis());
                    result[0] = session;
                }

                @Override
                public void failure(RetrofitError error) {
                    L.w("TidalSession login failed: " + error.getMessage());
                }
            });
            // Null when the login failed or was rejected; a failure is only logged.
            return result[0];
        }
    }

    /**
     * Lets WebView start in a system-uid process, which WebViewFactory refuses: creates the
     * provider through WebViewFactory's own provider class and stores it in sProviderInstance.
     */
    public static boolean hookWebView() {
        try {
            Class<?> factory = Class.forName("android.webkit.WebViewFactory");
            Field instanceField = factory.getDeclaredField("sProviderInstance");
            instanceField.setAccessible(true);
            // A provider already exists, so there is nothing to do and the call reports success.
            if (instanceField.get(null) != null) return true;
            // The lookup method that returns the provider class has a different name before API
            // 23.
            Method providerClassMethod = factory.getDeclaredMethod(Build.VERSION.SDK_INT < 23 ? "getFactoryClass" : "getProviderClass");
            providerClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) providerClassMethod.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            java.lang.reflect.Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // WebViewDelegate's constructor is not public, hence the setAccessible call.
            Object delegate = delegateConstructor.newInstance();
            Object provider;
            // Before API 26 the provider class is built with the delegate. From 26 on, it comes
            // from a static factory method whose name WebViewFactory keeps in a field, with create
            // used when that field is null.
            if (Build.VERSION.SDK_INT < 26) {
                java.lang.reflect.Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                providerConstructor.setAccessible(true);
                provider = providerConstructor.newInstance(delegate);
            } else {
                Field methodNameField = factory.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                methodNameField.setAccessible(true);
                String methodName = (String) methodNameField.get(null);
                Method create = providerClass.getMethod(methodName == null ? "create" : methodName, delegateClass);
                provider = create.invoke(null, delegate);
            }
            if (provider == null) return false;
            // Once stored, this provider serves every later WebView in the process.
            instanceField.set(null, provider);
            L.v("WebView provider hooked: " + provider.getClass().getName());
            return true;
        } catch (Throwable t) {
            // Throwable is caught so that linkage errors on builds without these members also end
            // in false.
            L.w("hookWebView failed: " + t);
            return false;
        }
    }
}
