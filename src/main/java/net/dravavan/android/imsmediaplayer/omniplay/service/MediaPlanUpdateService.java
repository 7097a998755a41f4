/*
 * Refreshes the player's configuration, content plan, machine location and weather from the
 * content server each time an intent arrives. onHandleIntent sends two independent asynchronous
 * requests: the config reply decides between an audio plan and a regular plan, and the location
 * reply leads to a weather request. Either plan goes to a shared single-thread executor. There it
 * is compared with the last plan kept in a static field, written wholesale into MediaPlanTable,
 * checked against files on disk and turned into download tasks for MediaDownloadService. Results
 * reach the rest of the app through the event bus, with play decisions posted on the main thread
 * through mHandler.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.fry.FryPlaylistTracks;
import net.dravavan.android.imsmediaplayer.common.model.media.AudioMediaPlanResult;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanRequestData;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetWeatherRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetWeatherResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineLocationResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaPlanFilesStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackDataGetRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackGetResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigResult;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalPlaylistTracks;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalTrackInfo;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.network.api.WeatherServer;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.MediaPlanUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.CurrentWeatherDataEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.MachineLocationCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.MediaInfoCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.UpdateTidalRatingEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.WeatherDataCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MediaPlanUpdateService extends IntentService {

    /**
     * Boolean intent extra, false when absent. When true, LocationServiceHoursService is started
     * once the config request ends, whether it succeeded or failed.
     */
    public static final String INTENT_IS_LOCATION_SERVICE_INVOKE_ALSO = "INTENT_IS_LOCATION_SERVICE_INVOKE_ALSO";
    /**
     * Boolean intent extra, false when absent, for ScreenDesignsGetService. After a successful
     * config reply the started intent also carries IS_FORCE_RELOAD set to true; after a failed
     * request it does not.
     */
    public static final String INTENT_IS_SCREEN_DESIGNS_SERVICE_INVOKE_ALSO = "INTENT_IS_SCEEN_DESIGNS_SERVICE_INVOKE_ALSO";

    /**
     * Passes the media storage directory, the application instance and the MediaPlanTable URI to
     * FileUtils.deleteFilesNotInMP. It holds no state of its own, so the single static instance
     * can be posted any number of times.
     */
    private static final Runnable deleteMediaFileFromLocalRunnable = new Runnable() {

        @Override
        public void run() {
            FileUtils.deleteFilesNotInMP(FileUtils.getMediaStorageDirectory(), PlayerApp.getInstance(), MediaPlanTable.CONTENT_URI);
        }
    };
    /**
     * Fifteen minutes expressed in milliseconds, which is 900,000.
     */
    public static final long     REPEAT_DELAY             = TimeUnit.MINUTES.toMillis(15);
    /**
     * Last audio plan accepted by updateLocalMusicMediaPlan. Because it is static it outlives each
     * service instance, so a later intent compares against the plan applied by an earlier run in
     * the same process. Null means no audio plan has been applied yet.
     */
    public static AudioMediaPlanResult mOldAudioMediaPlan = null;
    /**
     * Last regular plan accepted by updateLocalMediaPlan, kept across service instances for the
     * same comparison. It is null on the first run, so the first non-null plan always counts as
     * changed.
     */
    public static MediaPlanResult mOldMediaPlan = null;
    /**
     * The plan callbacks create this lazily with one thread and never replace it. Plan updates
     * from every service instance therefore run one after another in submission order, and their
     * delete-and-insert of MediaPlanTable never overlap.
     */
    public static ExecutorService mediaPlanExecutorService = null;
    private ImsContentServer mImsContentServer;
    /**
     * Bound to the main looper, so the PlayMediaEvent and rating posts made from executor threads
     * are delivered on the main thread.
     */
    private final Handler    mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the executor thread and read inside Runnables posted to mHandler. Those Runnables
     * read the field when they run, not when they are posted.
     */
    private boolean isMediaPlanChanged = false;
    /**
     * Receives the plan-finished notification. It is set only when the app's current activity is a
     * PlayerActivity; otherwise it keeps its previous value, which is null on a fresh instance.
     */
    private IPrepareMediaPlan mIPrepareMediaPlan ;


    /**
     * IntentService needs a name for its worker thread; the class's simple name is used.
     */
    public MediaPlanUpdateService() {
        super(MediaPlanUpdateService.class.getSimpleName());
    }

    @Override
    public void onCreate() {

        super.onCreate();
        L.v(MediaPlanUpdateService.class.getSimpleName() + " created.");
        // Fetched once per instance; every request below goes through this client.
        mImsContentServer = PlayerApp.getInstance().getImsContentServer();

    }

    /**
     * Runs on the IntentService worker thread. A null intent leaves both follow-up flags false.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        L.v("onHandleIntent: " + intent);
        if (PlayerApp.getInstance().getActivity() != null && PlayerApp.getInstance().getActivity() instanceof PlayerActivity) {
            mIPrepareMediaPlan = (PlayerActivity)PlayerApp.getInstance().getActivity();
        }
        boolean isLocationServiceToBeInvoked = false;
        boolean isScreenDesignsToBeInvoked = false;
        if (intent != null) {
            isLocationServiceToBeInvoked = intent.getBooleanExtra(INTENT_IS_LOCATION_SERVICE_INVOKE_ALSO, false);
            isScreenDesignsToBeInvoked = intent.getBooleanExtra(INTENT_IS_SCREEN_DESIGNS_SERVICE_INVOKE_ALSO, false);
        }
        // The check time is stored before any request is sent. It is therefore updated even when
        // both requests fail or the machine name is missing.
        PreferencesManager.getInstance().setLastCheck(System.currentTimeMillis());
        // Both calls only send a request and return. onHandleIntent ends right after them, and the
        // two replies can arrive in either order.
        getPlayerConfig(isLocationServiceToBeInvoked, isScreenDesignsToBeInvoked);
        getMachineLocation();

    }

    /**
     * Asks the server for this machine's config list and applies its last entry. The success path
     * also chooses the plan type and sends the plan request, so the whole plan refresh starts from
     * here.
     */
    private void getPlayerConfig(final boolean isLocationServiceToBeInvoked, final boolean isScreenDesignsToBeInvoked) {

        String machineName = PreferencesManager.getInstance().getMachineName();
        // With no machine name, neither the config request nor the follow-up services start, and
        // the listener is not notified.
        if (TextUtils.isEmpty(machineName)) {
            L.w("Machine name not found!");
            return;
        }

        mImsContentServer.getPlayerConfig(new GetPlayerConfigRequestData(machineName, Utils.getMacAndIP()),
                new Callback<GetPlayerConfigResult>() {
                    @Override
                    public void success(GetPlayerConfigResult result, Response response) {
                        try {
                            L.d("success: " + result);

                            // A missing or empty reply clears both the cached config and the
                            // stored config file. Later readers of PlayerConfigBackFile then see
                            // null.
                            if (result == null || result.getConfigs() == null || result.getConfigs().isEmpty()) {
                                PlayerConfigBackFile.getInstance().setPlayerConfig(null);
                                FileUtils.deletePlayerConfig();
                                L.w("No player config found!");
                                return;
                            }

                            PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                            // Defaults to 1 when no config is cached. A first config with
                            // bandwidth 1 therefore causes no restart, while any other value does.
                            double b = 1;
                            if (playerConfig != null) {
                                b = playerConfig.getPollingBandwidth();
                            }

                            // Picks the last entry: three configs give index 2 and one config
                            // gives index 0. The empty case returned above.
                            PlayerConfig newPlayerConfig = result.getConfigs().get(result.getConfigs().size() > 1 ? result.getConfigs()
                                    .size() - 1 : 0);
                            double bn = newPlayerConfig.getPollingBandwidth();

                            // The doubles are compared exactly. Services restart only when the
                            // bandwidth differs and media-plan bypass is off: a cached 1.0 and a
                            // new 0.5 restart them, while 0.5 and 0.5 do not.
                            if (bn != b) {
                                if (!PlayerApp.getInstance().isByPassMediaPlan()) {
                                    L.v("Restart services due to new bandwidth.");
                                    PlayerApp.getInstance().setBandwidth(bn);
                                    PlayerApp.getInstance().restartServices();
                                }
                            }
                            // The new config is cached before the stage, channel and plan steps
                            // below. reportMediaPlanFilesMissingCountStatus and the download
                            // gating read it later from PlayerConfigBackFile.
                            PlayerConfigBackFile.getInstance().setPlayerConfig(newPlayerConfig);

                            // On a stage change the app status is updated. OperationService gets a
                            // fresh start command only if it is already running; a failure to
                            // start it is logged and the remaining steps continue.
                            if (PreferencesManager.getInstance().getPlayerAppStage() != newPlayerConfig.getPlayerAppStage()) {
                                Utils.updatePlayerAppStatus(newPlayerConfig);
                                if (SystemUtils.isServiceRunning(MediaPlanUpdateService.this, OperationService.class)) {
                                    try {
                                        Intent operationServiceIntent = new Intent(MediaPlanUpdateService.this, OperationService.class);
                                        startService(operationServiceIntent);
                                    } catch (Exception e) {
                                        L.v("Error in starting OperationService service " + e.getMessage());
                                    }
                                }
                            }

                            // A channel change is detected only against a previously cached
                            // config. It posts MediaInfoCachedEvent and asks MediaDownloadService
                            // to clear its tasks before the new plan is requested below.
                            if (playerConfig != null && playerConfig.getChannelId() != newPlayerConfig.getChannelId()) {

                                Intent service = new Intent(getApplicationContext(), MediaDownloadService.class);
                                service.setAction("ACTION_CLEAR_TASKS");
                                PlayerApp.getInstance().getBus().post(new MediaInfoCachedEvent());
                                startService(service);
                            }

                            // A null content type leaves the bypass flag unchanged and requests no
                            // plan. "A", in any case, selects the audio path. Any other value
                            // clears both audio-channel flags and fetches the regular plan.
                            if (newPlayerConfig.getContentType() != null) {

                                // Bypass is cleared before either plan request. The plan handlers
                                // and getTidalPlaylistTracks, which return early while it is set,
                                // can then proceed.
                                PlayerApp.getInstance().setByPassMediaPlan(false);
                                if (newPlayerConfig.getContentType().equalsIgnoreCase("A")) {

                                    // The session task is started here without waiting. For TIDAL
                                    // plans the audio plan handler later starts and waits on its
                                    // own session task.
                                    new PlayerApp.TidalSession().execute();
                                    UIUtils.turnOffLed(); // turn light off if any
                                    getMusicMediaPlan(newPlayerConfig);

                                } else {

                                    PlayerApp.getInstance().setFryAudioChannel(false);
                                    PlayerApp.getInstance().setTidalAudioChannel(false);
                                    getMediaPlan(newPlayerConfig);
                                }
                            }

                            // The channel ID is narrowed to int for storage.
                            PreferencesManager.getInstance().setLastChannelPlayedId((int) newPlayerConfig.getChannelId());
                            PreferencesManager.getInstance().setAudioDevice(newPlayerConfig.getAudioDevice());
                            // Posted after the config, channel ID and audio device are stored, so
                            // subscribers read the new values.
                            PlayerApp.getInstance().getBus().post(new PlayerConfigCachedEvent());

                            if (isLocationServiceToBeInvoked) {
                                Intent service = new Intent(MediaPlanUpdateService.this, LocationServiceHoursService.class);
                                startService(service);
                            }

                            if (isScreenDesignsToBeInvoked) {
                                Intent scrnServiceIntent = new Intent(MediaPlanUpdateService.this, ScreenDesignsGetService.class);
                                scrnServiceIntent.putExtra("IS_FORCE_RELOAD", true);
                                startService(scrnServiceIntent);
                            }
                        } catch (Exception e) {
                            L.v("Error in getting player config: " + e.getMessage());
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        L.w("getPlayerConfig: " + error.getMessage(), error);
                        if (mIPrepareMediaPlan != null) {
                            mIPrepareMediaPlan.onLoadMediaPlanFinished();
                        }
                        if (isLocationServiceToBeInvoked) {
                            Intent service = new Intent(MediaPlanUpdateService.this, LocationServiceHoursService.class);
                            startService(service);
                        }
                        if (isScreenDesignsToBeInvoked) {
                            Intent scrnServiceIntent = new Intent(MediaPlanUpdateService.this, ScreenDesignsGetService.class);
                            startService(scrnServiceIntent);
                        }
                    }
                });

    }

    /**
     * Fetches the machine's location. Only a successful reply with a non-null location is cached;
     * that reply also triggers the weather request and posts MachineLocationCachedEvent.
     */
    private void getMachineLocation() {
        // check machine name
        String machineName = PreferencesManager.getInstance().getMachineName();
        if (TextUtils.isEmpty(machineName)) {
            L.w("Machine name not found!");
            return;
        }
        // get machine location
        GetPlayerConfigRequestData requestData = new GetPlayerConfigRequestData(machineName, null);
        mImsContentServer.getMachineLocation(requestData, new Callback<MachineLocationResult>() {
            @Override
            public void success(MachineLocationResult result, Response response) {
                L.d("success");
                DbMachineLocation dbMachineLocation = result.getMachineLocation();
                if (dbMachineLocation != null) {
                    MachineDbLocationBackFile.getInstance().setDbMachineLocation(dbMachineLocation);
                    // The location ID is narrowed to int. getWeatherInfo ignores values of zero or
                    // less, so no weather request follows for them.
                    getWeatherInfo((int) dbMachineLocation.getLocationID());
                    PlayerApp.getInstance().getBus().post(new MachineLocationCachedEvent());
                } else {
                    L.w("Machine location not found!");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure is only logged, so any location cached by an earlier run stays in
                // place.
                L.w("getMachineLocation: " + error.getMessage(), error);
            }
        });
    }

    /**
     * Requests weather for a location using the stored auth token. On a complete reply the data is
     * set on the app, announced with CurrentWeatherDataEvent, cached to the back file, then
     * announced again with WeatherDataCachedEvent, in that order.
     */
    private void getWeatherInfo(int locationID) {
        // check location id
        if (locationID <= 0) {
            L.w("Machine name not found!");
            return;
        }
        // get weather data for the location
        LocationGetWeatherRequestData requestData = new LocationGetWeatherRequestData(PreferencesManager.getInstance().getAuthToken(), locationID);
        mImsContentServer.getLocationWeatherData(requestData, new Callback<LocationGetWeatherResult>() {
            @Override
            public void success(LocationGetWeatherResult result, Response response) {
                L.d("success");
                // Every level of the reply must be present; if any level is missing, the method
                // only logs.
                if (result != null && result.getLocationGetWeather() != null && result.getLocationGetWeather().getWeatherData() != null) {

                    WeatherData weatherData = result.getLocationGetWeather().getWeatherData();
                    if (weatherData != null) {
                        PlayerApp.getInstance().setWeatherDataInfo(weatherData);
                        PlayerApp.getInstance().getBus().post(new CurrentWeatherDataEvent(weatherData));
                        WeatherDataBackFile.getInstance().setWeatherData(weatherData);
                        PlayerApp.getInstance().getBus().post(new WeatherDataCachedEvent());
                    } else {
                        L.w("Weather data not found!");
                    }
                } else {
                    L.d("no weather data found");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.w("getWeatherInfo: " + error.getMessage(), error);
            }
        });
    }

    /**
     * Fetches weather as XML from a given URL through a one-off RestAdapter that uses
     * SimpleXmlConverter instead of the shared content server client.
     */
    private void getWeatherData(String weatherUrl) {

        if (TextUtils.isEmpty(weatherUrl)) {
            L.w("Weather url not found.");
            return;
        }
        L.v("Url: " + weatherUrl);

        Uri weatherUri = Uri.parse(weatherUrl);
        new RestAdapter.Builder()
                .setConverter(new SimpleXmlConverter())
                .setEndpoint(String.format("%s://%s", weatherUri.getScheme(), weatherUri.getHost()))
                .build()
                .create(WeatherServer.class)
                .getWeatherData(weatherUri.getPath(), new Callback<WeatherData>() {
                    @Override
                    public void success(WeatherData weatherData, Response response) {
                        L.v("Temperature: " + weatherData.getCurrentTemperature());
                        // Cache weather data here.
                        WeatherDataBackFile.getInstance().setWeatherData(weatherData);
                        PlayerApp.getInstance().getBus().post(new WeatherDataCachedEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        L.w("getWeatherData: " + error.getMessage(), error);
                    }
                });
    }

    /**
     * Requests the audio plan for the config's channel and machine application. A missing or empty
     * reply posts PlayMediaEvent(false) straight away instead of going through the executor.
     */
    private void getMusicMediaPlan(PlayerConfig configs) {
        if (configs == null) {
            L.w("Player config not found!");
            return;
        }
        long audioChannelId = configs.getChannelId();
        L.v("Getting media plan with id: " + audioChannelId);

        MediaPlanRequestData mediaPlanRequestData = new MediaPlanRequestData(audioChannelId,
                configs.getMachineApplicationId());

        mImsContentServer.getMusicMediaPlanForChannel(mediaPlanRequestData, new Callback<AudioMediaPlanResult>() {
            @Override
            public void success(AudioMediaPlanResult audioMediaPlanInfo, Response response) {
                L.d("success");
                if (audioMediaPlanInfo == null || audioMediaPlanInfo.getMediaInfos() == null || audioMediaPlanInfo.getMediaInfos().size() <= 0) {
                    PlayerApp.getInstance().getBus().post(new PlayMediaEvent(false));
                    return;
                }
                // The check-and-create is shared with getMediaPlan, so both plan kinds queue on
                // the same single thread.
                if (mediaPlanExecutorService == null) {
                    mediaPlanExecutorService = Executors.newFixedThreadPool(1);
                }
                mediaPlanExecutorService.execute(new MusicMediaPlanUpdateRunnable(audioMediaPlanInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                // The listener is notified on failure here, while getMediaPlan's failure only
                // logs.
                L.w("getMediaPlan: " + error.getMessage(), error);
                if (mIPrepareMediaPlan != null) {
                    mIPrepareMediaPlan.onLoadMediaPlanFinished();
                }
            }
        });
    }

    /**
     * Requests the regular plan. Unlike the audio variant, the reply is queued even when it is
     * null or empty, and updateLocalMediaPlan handles those cases.
     */
    private void getMediaPlan(PlayerConfig configs) {
        if (configs == null) {
            L.w("Player config not found!");
            return;
        }
        long channelId = configs.getChannelId();
        L.v("Getting media plan with id: " + channelId);

        MediaPlanRequestData mediaPlanRequestData = new MediaPlanRequestData(channelId,
                configs.getMachineApplicationId());

        mImsContentServer.getMediaPlanForChannel(mediaPlanRequestData, new Callback<MediaPlanResult>() {
            @Override
            public void success(MediaPlanResult mediaPlanResult, Response response) {
                L.d("success");
                if (mediaPlanExecutorService == null) {
                    mediaPlanExecutorService = Executors.newFixedThreadPool(1);
                }
                mediaPlanExecutorService.execute(new MediaPlanUpdateRunnable(mediaPlanResult));

            }

            @Override
            public void failure(RetrofitError error) {
                L.w("getMediaPlan: " + error.getMessage(), error);
            }
        });
    }

    /**
     * Runs on the executor thread. It compares the new plan with the last applied one and reorders
     * VGTV plans. It then replaces the MediaPlanTable rows, marks files already on disk, tells the
     * player whether to play, and queues missing files for download when service hours allow.
     */
    private void updateLocalMediaPlan(MediaPlanResult mNewMediaPlan) {

        try {
            // Returns early for a null plan without calling the listener. The unchanged-plan
            // return below also skips the listener.
            if (mNewMediaPlan == null || mNewMediaPlan.getMediaInfos() == null) {
                L.v("Media plan is null");
                return;
            }

            // if the old and new are same do nothing
            if (MediaPlanResult.isEqual(mOldMediaPlan, mNewMediaPlan)) {
                isMediaPlanChanged = false;
                L.v("Both mediaplans are same.");
                return;
            }

            ArrayList<MediaInfo> newMediaPlanMediaInfoList;
            // For a VGTV plan the urgent flag is set and newly arrived items are moved ahead of
            // the kept ones by getVGTVMediaPlanBySettingNewMediaAtTop.
            if (MediaPlanUtils.isAllMediaBelongsToVGTVChannelHasOnePB(mNewMediaPlan
                    .getMediaInfos())) {
                // VGTV channel
                PlayerApp.getInstance().setVGTVMediaPlanChangeUrgent(true);

                newMediaPlanMediaInfoList = getVGTVMediaPlanBySettingNewMediaAtTop(mOldMediaPlan == null ? null :
                        mOldMediaPlan.getMediaInfos(), mNewMediaPlan.getMediaInfos());
            } else {
                // Not VGTV channel
                newMediaPlanMediaInfoList = mNewMediaPlan.getMediaInfos();

            }

            // The plan counts as applied from here on. If a later step throws, the same plan
            // arriving again is treated as unchanged.
            mOldMediaPlan = mNewMediaPlan;

            isMediaPlanChanged = true;
            File localFilePath = FileUtils.getMediaStorageDirectory();

            // remove those media having the type as YOUTUBE and set the media's local file path
            ArrayList<MediaInfo> filteredMediaInfos = new ArrayList<MediaInfo>();
            // YOUTUBE and null entries are dropped here, so they are neither stored nor
            // downloaded. A stored local path is kept only when it is non-empty and external
            // storage is not mounted; in every other case it becomes the media storage directory.
            for (MediaInfo mediaInfo : newMediaPlanMediaInfoList) {
                if (mediaInfo == null || mediaInfo.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
                    continue;
                }

                if (TextUtils.isEmpty(mediaInfo.getLocalFilePath())) {
                    mediaInfo.setLocalFilePath(localFilePath.getPath());
                } else if (FileUtils.IS_EXTERNAL_STORAGE_MOUNTED) {
                    mediaInfo.setLocalFilePath(localFilePath.getPath());
                }
                filteredMediaInfos.add(mediaInfo);
            }

            // Links and the streamed types ISM, DRM, DB_DRM and DB_BROADCAST are flagged local
            // before storing, because they have no file to fetch. Nulls were filtered out above,
            // so every slot of the array is filled.
            ContentValues[] values = new ContentValues[filteredMediaInfos.size()];
            int index = 0;
            for (MediaInfo mediaInfo : filteredMediaInfos) {

                if (mediaInfo != null) {
                    if (mediaInfo.isLink() || mediaInfo.getMediaType() == MediaInfo.MediaType.ISM || mediaInfo.getMediaType() == MediaInfo.MediaType.DRM
                            || mediaInfo.getMediaType() == MediaInfo.MediaType.DB_DRM || mediaInfo.getMediaType() ==
                            MediaInfo.MediaType.DB_BROADCAST || mediaInfo.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
                        mediaInfo.setExistsLocal(true);
                    }
                    values[index++] = mediaInfo.toContentValues();
                }
            }

            // Removes all.
            int rowsRemoved = getContentResolver().delete(MediaPlanTable.CONTENT_URI, null, null);
            L.d("Deleted " + rowsRemoved + " rows.");
            // Inserts all.
            int rowsInserted = getContentResolver().bulkInsert(MediaPlanTable.CONTENT_URI, values);
            L.d("Inserted " + rowsInserted + " rows.");

            // These media should be downloaded.
            ArrayList<MediaInfo> mediaShouldBeDownloaded = new ArrayList<>();
            File externalStorage = null;
            // On API 23 and later with external storage mounted, "<external>/dravavan/" is tried
            // as a fallback location after the item's own path.
            if (android.os.Build.VERSION.SDK_INT >= 23 && FileUtils.IS_EXTERNAL_STORAGE_MOUNTED) {
                File file = Environment.getExternalStorageDirectory();
                if (file != null && file.exists()) {
                    externalStorage = new File(file.getAbsolutePath() +
                            "/" + "dravavan" + "/");
                }
            }
            // Items with no server copy, links and streamed types skip the file check and set the
            // app's file-downloaded flag. An item skips the download list only if its file length
            // equals getFileSize and it is not yet flagged local; its row is then rewritten
            // through updateMediaInfoLocalCache. Every other item that reaches the end of the loop
            // is added.
            for (MediaInfo mi : filteredMediaInfos) {
                if (mi == null || !mi.isExistsOnServer() || mi.isLink() ||
                        mi.getMediaType() == MediaInfo.MediaType.ISM || mi.getMediaType() == MediaInfo.MediaType.DRM
                        || mi.getMediaType() == MediaInfo.MediaType.DB_DRM || mi.getMediaType() == MediaInfo.MediaType.DB_BROADCAST) {
                    PlayerApp.getInstance().setFileDownloaded(true);
                    continue;
                }
                // check file
                File mediaFile = mi.getLocalFile();
                if (mediaFile != null && mediaFile.exists()) {
                    L.v("local file path: " + mediaFile.getPath());
                    // best case now check size
                    if (mediaFile.length() == mi.getFileSize() && !mi.isExistsLocal()) {
                        mi.setExistsLocal(true);
                        L.v("local file path set: " + mediaFile.getPath());
                        updateMediaInfoLocalCache(mi);
                        continue;
                    }

                } else if (externalStorage != null) {
                    // The external fallback also needs an exact size match. On a match, the item's
                    // local path is switched to that directory before the row is rewritten.
                    mediaFile = mi.getLocalFile(externalStorage);
                    // best case now check size
                    if (mediaFile != null && mediaFile.exists() && mediaFile.length() == mi.getFileSize()
                            && !mi.isExistsLocal()) {
                        mi.setExistsLocal(true);
                        mi.setLocalFilePath(externalStorage.getPath());
                        L.v("local file path set: " + externalStorage.getPath());
                        updateMediaInfoLocalCache(mi);
                        continue;
                    }
                }

                // Not available locally than download
                mediaShouldBeDownloaded.add(mi);
            }

            // Posted after the table write. The player gets PlayMediaEvent(true) only when its
            // queue is non-empty and this call marked the plan changed; otherwise it gets
            // PlayMediaEvent(false).
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (PlayerApp.getInstance().getMediaQueue().size() != 0 && isMediaPlanChanged) {
                        PlayerApp.getInstance().getBus().post(new PlayMediaEvent(true));
                    } else {
                        PlayerApp.getInstance().getBus().post(new PlayMediaEvent(false));
                    }

                }
            });

            // Should download? [Service Hours] and [Download in service hours] conditions
            boolean startDownload = true;
            // Downloading is held back only when three things hold: service hours are cached, the
            // current time falls within them, and the cached config disables download in service
            // hours. With no cached hours, or with no cached config, it proceeds.
            LocationServiceHours locationServiceHours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
            if (locationServiceHours != null) {
                // Is this time within service hours?
                boolean yes = UIUtils.isWithinServiceHours(locationServiceHours);
                PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                // If yes than download if download in service hours enabled.
                if (yes && playerConfig != null && !playerConfig.isDownloadInServiceHours()) {
                    startDownload = false;
                }
            }
            if (startDownload) {
                // For an urgent VGTV change the list is reversed. Otherwise it is ordered by the
                // omniplay MediaPlanUtils.sortMediaPlanBySize.
                if (PlayerApp.getInstance().isVGTVMediaPlanChangeUrgent()) {
                    Collections.reverse(mediaShouldBeDownloaded);
                } else {
                    mediaShouldBeDownloaded = net.dravavan.android.imsmediaplayer.omniplay.utils.MediaPlanUtils
                            .sortMediaPlanBySize(mediaShouldBeDownloaded);
                }

                if (mediaShouldBeDownloaded.size() > 0) {
                    // A task is added only when no running task has the same media ID, so repeated
                    // plan updates do not queue the same file twice.
                    for (MediaInfo mi : mediaShouldBeDownloaded) {

                        if (MediaInfo.getMediaInfoByID(PlayerApp.getInstance().getRunningPrimaryMediaDownloadTasks(), mi.getMediaID()) ==
                                null) {
                            PlayerApp.getInstance().getRunningPrimaryMediaDownloadTasks().add(mi);
                        }
                    }
                }

                // The download service is started even when nothing was added, so it can pick up
                // tasks already in the shared list.
                Intent service = new Intent(getApplicationContext(), MediaDownloadService.class);
                service.setAction("ACTION_DOWNLOAD");
                startService(service);
            }

            // Reached both after success and in the catch block, so the listener hears back
            // whenever processing got past the early returns.
            if (mIPrepareMediaPlan != null) {
                mIPrepareMediaPlan.onLoadMediaPlanFinished();
            }
        } catch (Exception e) {
            L.v("error in preparing media plan" + e.getMessage());
            if (mIPrepareMediaPlan != null) {
                mIPrepareMediaPlan.onLoadMediaPlanFinished();
            }
        }
    }

    /**
     * Puts newly arrived media at the top of the media plan for a VGTV channel.
     *
     * @param oldMediaPlan
     * @param newMediaPlan
     */
    private ArrayList<MediaInfo> getVGTVMediaPlanBySettingNewMediaAtTop(ArrayList<MediaInfo> oldMediaPlan,
                                                                        ArrayList<MediaInfo> newMediaPlan) {
        // Splits the new plan by media ID into items seen in the old plan and items not seen;
        // unseen ones are flagged with setNew(true). For example, old [1,2,3] and new [2,3,4,5]
        // give arrivals [4,5], kept [2,3] and the default result [4,5,2,3]. A null or empty old
        // plan makes every item new.
        ArrayList<MediaInfo> oldOnlyExistInCurrentNewMediaPlan = new ArrayList<>();
        ArrayList<MediaInfo> newMediaArrived = new ArrayList<>();
        ArrayList<MediaInfo> finalMediaPlan = new ArrayList<>();

        try {
            for (MediaInfo mediaInfo : newMediaPlan) {

                if (oldMediaPlan != null && oldMediaPlan.size() > 0 && MediaInfo.getMediaInfoByID(oldMediaPlan, mediaInfo.getMediaID()) != null) {
                    oldOnlyExistInCurrentNewMediaPlan.add(mediaInfo);
                } else {
                    mediaInfo.setNew(true);
                    newMediaArrived.add(mediaInfo);
                }
            }


            finalMediaPlan.addAll(newMediaArrived);
            finalMediaPlan.addAll(oldOnlyExistInCurrentNewMediaPlan);

            if (newMediaArrived.size() > 0) {
                // currentIndex is one less than the value held by getCurrentPlayIndex. Queue-based
                // reordering happens only when it is at least 0 and at most the queue size minus
                // one.
                int currentIndex = PlayerApp.getInstance().getCurrentPlayIndex().get() - 1;
                if (currentIndex > -1) {

                    List<MediaInfo> mediaQueue = PlayerApp.getInstance().getMediaQueue();
                    if (mediaQueue != null && mediaQueue.size() > 0 && (currentIndex + 1) <= mediaQueue.size()) {

                        // The LinkedHashSet keeps insertion order and skips items equal to ones
                        // already added. New arrivals come first, then kept items from just after
                        // the current one to the end of the queue, then kept items from the start
                        // up to the current one. With queue [1,2,3] and currentIndex 1, the tail
                        // [3] and head [1,2] turn the example into 4,5,3,2. The kept items added
                        // here are the queue's own objects, not the new plan's.
                        Set<MediaInfo> newMediaPlanSet = new LinkedHashSet<>(newMediaArrived);
                        List<MediaInfo> mediaQueueTillEnd = mediaQueue.subList(currentIndex + 1, mediaQueue.size());
                        List<MediaInfo> mediaQueueFromStart = mediaQueue.subList(0, currentIndex + 1);

                        // When the current item is the last in the queue, the kept items follow in
                        // new-plan order instead.
                        if (mediaQueueTillEnd.size() == 0) {
                            newMediaPlanSet.addAll(oldOnlyExistInCurrentNewMediaPlan);
                        } else {
                            // Those media : at current +1 to end
                            for (MediaInfo mediaInfo : mediaQueueTillEnd) {
                                if (MediaInfo.getMediaInfoByID(oldOnlyExistInCurrentNewMediaPlan, mediaInfo.getMediaID()) != null) {
                                    newMediaPlanSet.add(mediaInfo);
                                }
                            }
                            // Now these media Before current+1
                            if (mediaQueueFromStart.size() > 0) {
                                for (MediaInfo mediaInfo : mediaQueueFromStart) {
                                    if (MediaInfo.getMediaInfoByID(oldOnlyExistInCurrentNewMediaPlan, mediaInfo.getMediaID()) != null) {
                                        newMediaPlanSet.add(mediaInfo);
                                    }
                                }
                            }
                        }
                        finalMediaPlan = new ArrayList<>(newMediaPlanSet);
                    }
                }

            } else {
                L.v("No new VGTV media found, Do not do anything. Keep playing current playlist");
            }

        } catch (Exception ex) {
            // On an exception the list built so far is returned, which can be the default order of
            // arrivals then kept items.
            L.v("Error in setting new arrived media at top of the media plan: " + ex.getMessage());
        }
        return finalMediaPlan;
    }

    /**
     * Runs on the executor thread. It expands playlist entries into tracks, skips unchanged plans
     * and carries over stored popularity. It then replaces MediaPlanTable, marks files on disk,
     * reports missing-file counts, tells the player whether to play, and queues downloads when
     * allowed.
     */
    private void updateLocalMusicMediaPlan(AudioMediaPlanResult mNewMusicMediaPlan) {

        try {
            if (mNewMusicMediaPlan == null || mNewMusicMediaPlan.getMediaInfos() == null) {
                L.v("Audio Media plan is null");
                return;
            }

            // Every audio plan after the first in this process marks the plan changed here. The
            // equality check below may reset it.
            if (mOldAudioMediaPlan != null) {
                isMediaPlanChanged = true;
            }

            ArrayList<MediaInfo> tidalMediaPlanMediaInfoList = null;

            // Only the first entry's type decides between FRY and TIDAL. A plan that starts with
            // any other type leaves the list null and is handled as empty below.
            if (mNewMusicMediaPlan.getMediaInfos().size() > 0 && mNewMusicMediaPlan.getMediaInfos().get(0) != null && mNewMusicMediaPlan.getMediaInfos
                    ().get(0).getMediaType() ==
                    MediaInfo.MediaType.FRY) {
                tidalMediaPlanMediaInfoList = getFryPlaylistTracks(mNewMusicMediaPlan.getMediaInfos());
                PlayerApp.getInstance().setFryAudioChannel(true);
                PlayerApp.getInstance().setTidalAudioChannel(false);

            } else if (mNewMusicMediaPlan.getMediaInfos().size() > 0 && mNewMusicMediaPlan.getMediaInfos().get(0) != null && mNewMusicMediaPlan.getMediaInfos
                    ().get(0).getMediaType() ==
                    MediaInfo.MediaType.TIDAL) {

                // get() blocks the executor thread until the session task finishes.
                // getTidalPlaylistTracks then reads the fresh session from TidalSessionBackFile.
                new PlayerApp.TidalSession().execute().get();

                tidalMediaPlanMediaInfoList = getTidalPlaylistTracks(mNewMusicMediaPlan.getMediaInfos());
                PlayerApp.getInstance().setFryAudioChannel(false);
                PlayerApp.getInstance().setTidalAudioChannel(true);
            }

            if (tidalMediaPlanMediaInfoList == null || tidalMediaPlanMediaInfoList.size() == 0) {
                L.v("Audio media plan is empty");
                PlayerApp.getInstance().setAudioMediaPlanLoading(false);
                // A play decision is posted even though nothing was stored and the listener is not
                // called. A null return from the track fetchers takes this path too.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PlayerApp.getInstance().getMediaQueue().size() != 0 && isMediaPlanChanged) {
                            PlayerApp.getInstance().getBus().post(new PlayMediaEvent(true));
                        } else {
                            PlayerApp.getInstance().getBus().post(new PlayMediaEvent(false));
                        }

                    }
                });
                return;
            }

            // The plan now holds the expanded tracks, so the equality check and the stored plan
            // compare tracks rather than playlist entries.
            mNewMusicMediaPlan.setMediaInfos(tidalMediaPlanMediaInfoList);

            // if the old and new are same do nothing
            if (AudioMediaPlanResult.isEqual(mOldAudioMediaPlan, mNewMusicMediaPlan)) {
                // Even an unchanged plan sends a fresh missing-file report to the server.
                reportMediaPlanFilesMissingCountStatus();
                isMediaPlanChanged = false;
                L.v("Both mediaplans are same.");
                return;
            }
            // The plan is recorded after the bypass check. A plan that arrives during a reset
            // is not counted as applied, so the same plan arriving later is stored.
            if (PlayerApp.getInstance().isByPassMediaPlan()) {
                L.v("return due to reset, need to be configured again");
                return;
            }

            mOldAudioMediaPlan = mNewMusicMediaPlan;

            File localFilePath = FileUtils.getMediaStorageDirectory();

            ArrayList<MediaInfo> filteredMediaInfos = mNewMusicMediaPlan.getMediaInfos();

            // keep the stored track popularity for tidal tracks
            if (PlayerApp.getInstance().isTidalAudioChannel()) {
                // For tracks already in the table, the stored popularity replaces the value set
                // from feedback in getTidalPlaylistTracks. The table has to be read before it is
                // wiped below, which is why this step comes first.
                Cursor cursorOld = getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null);
                if (cursorOld != null) {
                    while (cursorOld.moveToNext()) {
                        MediaInfo mOldMedia = new MediaInfo(cursorOld);
                        Collection<MediaInfo> result = Collections2.filter(filteredMediaInfos, FileUtils.mediaEquals(mOldMedia
                                .getMediaID()));
                        if (result != null) {
                            ArrayList<MediaInfo> list = new ArrayList<>(result);
                            for (MediaInfo ln : list) {
                                if (ln != null) ln.setTrackPopularity(mOldMedia.getTrackPopularity());
                            }
                        }
                    }
                    cursorOld.close();
                }
            }

            ContentValues[] values = new ContentValues[filteredMediaInfos.size()];
            int index = 0;
            for (MediaInfo mediaInfo : filteredMediaInfos) {

                if (mediaInfo != null) {

                    // The content values are taken after the local path is adjusted just below.
                    // So the inserted rows and the in-memory objects carry the same path.
                    if (TextUtils.isEmpty(mediaInfo.getLocalFilePath())) {
                        mediaInfo.setLocalFilePath(localFilePath.getPath());
                    } else if (FileUtils.IS_EXTERNAL_STORAGE_MOUNTED) {
                        mediaInfo.setLocalFilePath(localFilePath.getPath());
                    }
                    values[index++] = mediaInfo.toContentValues();
                }
            }

            // Removes all.
            int rowsRemoved = getContentResolver().delete(MediaPlanTable.CONTENT_URI, null, null);
            L.d("Deleted " + rowsRemoved + " rows.");
            // Inserts all.
            int rowsInserted = getContentResolver().bulkInsert(MediaPlanTable.CONTENT_URI, values);
            L.d("Inserted " + rowsInserted + " rows.");

            // These media should be downloaded.
            ArrayList<MediaInfo> mediaShouldBeDownloaded = new ArrayList<>();
            File externalStorage = null;
            if (android.os.Build.VERSION.SDK_INT >= 23 && FileUtils.IS_EXTERNAL_STORAGE_MOUNTED) {
                File file = Environment.getExternalStorageDirectory();
                if (file != null && file.exists()) {
                    externalStorage = new File(file.getAbsolutePath() +
                            "/" + "dravavan" + "/");
                }
            }
            // No size check is made for audio items; an existing file is enough. Items not on the
            // server set the file-downloaded flag and are skipped.
            for (MediaInfo mi : filteredMediaInfos) {
                if (mi == null || !mi.isExistsOnServer()) {
                    PlayerApp.getInstance().setFileDownloaded(true);
                    continue;
                }

                // check file
                File mediaFile = mi.getLocalFile();
                if (mediaFile != null && mediaFile.exists()) {
                    if (mi.getMediaType() == MediaInfo.MediaType.TIDAL) {
                        // For TIDAL items a decrypted sibling copy is deleted when present:
                        // "track.mp4" leads to deleting "track_decrypted.m4a" in the same folder.
                        File mediaDecFile = new File(mediaFile.getParent(), mediaFile.getName().substring(0, mediaFile.getName().lastIndexOf(".")) +
                                "_decrypted.m4a");
                        if (mediaDecFile.exists()) {
                            FileUtils.deleteFile(mediaDecFile);
                        }
                    }
                    // The row is rewritten only when the local flag changes, which avoids an
                    // update for files already known to be local.
                    if (!mi.isExistsLocal()) {
                        mi.setExistsLocal(true);
                        updateMediaInfoLocalCache(mi);
                    }
                    continue;
                } else if (externalStorage != null) {
                    // On the external fallback, the item's path is switched to that directory only
                    // when it was not already flagged local.
                    mediaFile = mi.getLocalFile(externalStorage);
                    if (mediaFile != null && mediaFile.exists()) {
                        if (mi.getMediaType() == MediaInfo.MediaType.TIDAL) {
                            File mediaDecFile = new File(mediaFile.getParent(), mediaFile.getName().substring(0, mediaFile.getName().lastIndexOf(".")) +
                                    "_decrypted.m4a");
                            if (mediaDecFile.exists()) {
                                FileUtils.deleteFile(mediaDecFile);
                            }
                        }
                        if (!mi.isExistsLocal()) {
                            mi.setExistsLocal(true);
                            mi.setLocalFilePath(externalStorage.getPath());
                            updateMediaInfoLocalCache(mi);
                            continue;
                        }
                    }
                }

                // Not available locally than download
                mediaShouldBeDownloaded.add(mi);
            }

            // Loading is marked finished before the play decision and the report, so the flag is
            // already clear when PlayMediaEvent arrives.
            PlayerApp.getInstance().setAudioMediaPlanLoading(false);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (PlayerApp.getInstance().getMediaQueue().size() != 0 && isMediaPlanChanged) {
                        PlayerApp.getInstance().getBus().post(new PlayMediaEvent(true));
                    } else {
                        PlayerApp.getInstance().getBus().post(new PlayMediaEvent(false));
                    }

                }
            });

            // Reads back the rows just written, so the report reflects the local flags set in the
            // loop above.
            reportMediaPlanFilesMissingCountStatus();

            // Should download? [Service Hours] and [Download in service hours] conditions
            boolean startDownload = true;
            LocationServiceHours locationServiceHours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
            if (locationServiceHours != null) {
                // Is this time within service hours?
                boolean yes = UIUtils.isWithinServiceHours(locationServiceHours);
                PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                // If yes than download if download in service hours enabled.
                if (yes && playerConfig != null && !playerConfig.isDownloadInServiceHours()) {
                    startDownload = false;
                }
            }

            // Unlike the regular plan, the download list keeps plan order here; there is no
            // reverse and no size sort.
            if (startDownload) {
                if (mediaShouldBeDownloaded.size() > 0) {
                    for (MediaInfo mi : mediaShouldBeDownloaded) {

                        if (MediaInfo.getMediaInfoByID(PlayerApp.getInstance().getRunningPrimaryMediaDownloadTasks(),
                                mi.getMediaID()) == null) {
                            PlayerApp.getInstance().getRunningPrimaryMediaDownloadTasks().add(mi);
                        }
                    }
                }

                Intent service = new Intent(getApplicationContext(), MediaDownloadService.class);
                service.setAction("ACTION_DOWNLOAD");
                startService(service);
            }

            if (mIPrepareMediaPlan != null) {
                mIPrepareMediaPlan.onLoadMediaPlanFinished();
            }

        } catch (Exception e) {
            L.v("error in preparing tidal media plan " + e.getMessage());
            if (mIPrepareMediaPlan != null) {
                mIPrepareMediaPlan.onLoadMediaPlanFinished();
            }
        }

    }

    /**
     * Expands each FRY playlist entry into one MediaInfo per returned track; the entry's file name
     * is passed as the playlist ID to getFryAPI().getPlaylist. Each track is a clone of its
     * playlist entry carrying the track's stream address, ID, artist, album, year and title, with
     * size 0. Map entries with a null key or value are skipped.
     */
    private ArrayList<MediaInfo> getFryPlaylistTracks(ArrayList<MediaInfo> fryPlaylistTracks) {
        ArrayList<MediaInfo> arrayList = new ArrayList<MediaInfo>();
        try {
            for (int i = 0; i < fryPlaylistTracks.size(); i++) {
                FryPlaylistTracks siteRoot = PlayerApp.getInstance().getFryAPI().getPlaylist(fryPlaylistTracks.get(i).getFileName());
                if (siteRoot != null && siteRoot.getPlaylist() != null && siteRoot.getPlaylist().size() > 0) {
                    for (Map.Entry<Long, FryPlaylistTracks.FryPlaylistTrackInfo> entry : siteRoot.getPlaylist().entrySet()) {
                        if (entry.getKey() == null || entry.getValue() == null) {
                            continue;
                        }
                        MediaInfo media = (MediaInfo) fryPlaylistTracks.get(i).clone();
                        FryPlaylistTracks.FryPlaylistTrackInfo fryPlaylistInfo = entry.getValue();
                        media.setFileName(String.format("https://fry.nwi.se/stream.php?uniqueId=%s", fryPlaylistInfo.getUniqueID()));
                        media.setFileSize(0L);
                        // Rounds replay gain to two decimals. Formatting with Locale.US keeps a
                        // decimal point that Double.parseDouble accepts: 1.2345 becomes "1.23" and
                        // then 1.23.
                        media.setTrackReplayGain(Double.parseDouble(String.format(Locale.US, "%.2f", fryPlaylistInfo.getRgGain())));
                        media.setMediaID(entry.getKey());
                        media.setTrackArtist(fryPlaylistInfo.getArtist());
                        media.setTrackAlbum(fryPlaylistInfo.getAlbum());
                        media.setYear(fryPlaylistInfo.getReleaseDate());
                        media.setMediaTitle(fryPlaylistInfo.getMediaTitle());
                        arrayList.add(media);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the expansion and returns the tracks gathered so far, which may
            // be an empty list.
            L.v("Error:" + e.getMessage());
        }
        return arrayList;
    }
    /**
     * Linear search by media ID that skips nulls; returns the first match, or null when nothing
     * matches.
     */
    private MediaInfo getMediaInfoFromNewMediaPlan(long id, ArrayList<MediaInfo> newMediaPlan) {
        for (MediaInfo mi : newMediaPlan) {
            if (mi != null && mi.getMediaID() == id) {
                return mi;
            }
        }
        return null;
    }

    /**
     * Writes one item's full content values back to its row. The row is matched by media ID in the
     * URI and by media ID plus play block through WHERE_UPDATE_MEDIA_INFO. Both IDs are narrowed
     * to int when turned into selection arguments.
     */
    private void updateMediaInfoLocalCache(MediaInfo mediaInfo) {
        Uri uri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, mediaInfo.getMediaID());
        int rowsUpdated = getContentResolver().update(uri, mediaInfo.toContentValues(), MediaPlanTable.WHERE_UPDATE_MEDIA_INFO,
                new String[]{Integer.toString((int) mediaInfo.getMediaID()), Integer.toString((int) mediaInfo.getPlayBlockId())});
        L.d("Updated " + rowsUpdated + " rows.");
    }

    /**
     * Counts distinct plan rows and how many downloadable ones are not local, then posts both to
     * the server asynchronously. A cached config is needed for the machine application ID; without
     * one nothing is sent.
     */
    private void reportMediaPlanFilesMissingCountStatus() {
        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (playerConfig == null) {
            L.w("Player config not found");
            return;
        }
        // The Distinct prefix on the first projection column makes rows that agree in all five
        // columns collapse into one, where the provider places the projection into a SQL SELECT.
        // An item repeated across play blocks is then counted once. Rows are ordered by media ID.
        Cursor missingFilesCountCursor =
                getContentResolver().query(MediaPlanTable.CONTENT_URI,
                        new String[]{"Distinct " + MediaInfo.Columns.MEDIA_ID.getName() + "," + MediaInfo.Columns.FILE_NAME.getName() +
                                "," + MediaInfo.Columns.MEDIA_TYPE_ID.getName() + "," + MediaInfo.Columns.EXISTS_ON_SERVER.getName() + "," +
                                MediaInfo.Columns.EXISTS_LOCAL.getName()},
                        null, null, MediaInfo.Columns.MEDIA_ID.getName());
        if (missingFilesCountCursor == null) {
            return;
        }
        L.v("missingFilesCountCursor:" + missingFilesCountCursor.getCount());
        int totalMediaCount = 0;
        int missingCount = 0;

        while (missingFilesCountCursor.moveToNext()) {
            // Every row counts toward the total, including streamed and link types. Only
            // downloadable rows not flagged local count as missing: 10 rows with 3 links, 5 local
            // and 2 not local give total 10 and missing 2.
            totalMediaCount++;
            MediaInfo mInfo = new MediaInfo(missingFilesCountCursor, true);
            if (!mInfo.isExistsOnServer() || mInfo.isLink() || mInfo.getMediaType() == MediaInfo.MediaType.ISM ||
                    mInfo.getMediaType() == MediaInfo.MediaType.DRM
                    || mInfo.getMediaType() == MediaInfo.MediaType.DB_BROADCAST || mInfo.getMediaType() == MediaInfo
                    .MediaType.DB_DRM || mInfo.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
                PlayerApp.getInstance().setFileDownloaded(true);
                continue;
            }
            if (!mInfo.isExistsLocal()) {
                missingCount++;
            } else {
                PlayerApp.getInstance().setFileDownloaded(true);
            }
        }

        missingFilesCountCursor.close();

        // The boolean argument is always true here.
        MediaPlanFilesStatusRequestData mediaPlanFilesStatusRequestData = new MediaPlanFilesStatusRequestData(playerConfig
                .getMachineApplicationId(),
                true, totalMediaCount, missingCount);
        PlayerApp.getInstance().getImsContentServer().reportMediaPlanFilesStatus(mediaPlanFilesStatusRequestData, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                L.v("Media plan files status updated");
            }

            @Override
            public void failure(RetrofitError error) {
                L.w("reportMediaPlanFilesStatus: " + error.getMessage(), error);
            }
        });

    }

    /**
     * Pages through each TIDAL playlist entry, using its file name as the playlist ID, and builds
     * one cloned MediaInfo per track. It then fetches ratings for all tracks in one blocking call
     * and sets popularity from them. Returns null when bypass is on, no session is cached, or a
     * track request throws; a feedback failure only logs and the tracks are still returned.
     */
    private ArrayList<MediaInfo> getTidalPlaylistTracks(ArrayList<MediaInfo> tidalPlaylistTracks) {
        TidalPlaylistTracks playlistTracks = null;
        ArrayList<MediaInfo> arrayList = new ArrayList<MediaInfo>();

        if (PlayerApp.getInstance().isByPassMediaPlan()) {
            L.v("return due to reset, need to be configured again");
            return null;
        }
        final TidalSessionResult tidalSession = TidalSessionBackFile.getInstance().getTidalSession();

        if (tidalSession == null) {
            return null;
        }
        String token = "YOUR_TIDAL_TOKEN";

        String orderBy = "INDEX";
        String orderDescAsc = "ASC";

        try {
            for (int i = 0; i < tidalPlaylistTracks.size(); i++) {
                // Bypass is checked before each playlist and before each track. When it is set,
                // the rest of the current page is skipped and no further playlist is started.
                if (PlayerApp.getInstance().isByPassMediaPlan()) {
                    L.v("interrupted getting tracks from tidal due to player reset..");
                    break;
                }
                // Pages hold 50 tracks. With 120 items in total, offsets 0, 50 and 100 are
                // requested, and the loop stops at 150.
                int offset = 0;
                int limit = 50;
                do {
                    // An empty session ID is sent as an empty string, and an empty country code
                    // falls back to "NO".
                    String sessionId = TextUtils.isEmpty(tidalSession.getSessionId()) ? "" : tidalSession.getSessionId();
                    String countryCode = TextUtils.isEmpty(PlayerApp.getInstance().getCountryCode()) ? "NO" : PlayerApp.getInstance().getCountryCode();
                    playlistTracks = PlayerApp.getInstance().getTidalAPI().getPlaylistTracks(sessionId,
                            tidalPlaylistTracks.get(i).getFileName(), token, countryCode, orderBy, orderDescAsc, offset, limit);

                    if (playlistTracks == null) {
                        // skip to the next playlist
                        break;
                    }
                    if (playlistTracks.getTrackInfos() != null) {
                        for (int w = 0; w < playlistTracks.getTrackInfos().size(); w++) {
                            if (PlayerApp.getInstance().isByPassMediaPlan()) {
                                L.v("interrupted getting tracks from tidal due to player reset..");
                                break;
                            }

                            TidalTrackInfo info = playlistTracks.getTrackInfos().get(w);
                            // Each track is a clone of its playlist entry with track fields laid
                            // over it. The album ID goes into the media block ID, popularity
                            // starts at "0" and file size is 0.
                            MediaInfo media = (MediaInfo) tidalPlaylistTracks.get(i).clone();
                            media.setIsExplicit(info.isExplicit());
                            media.setDuration(info.getDuration());
                            media.setFileName(info.getUrl());
                            media.setFileSize(0L);
                            media.setMediaBlockId(info.getAlbum().getId());
                            media.setMediaID(info.getId());
                            media.setMediaTitle(info.getTitle());
                            media.setTrackAlbum(info.getAlbum().getTitle());
                            media.setTrackCover(info.getAlbum().getCover());
                            media.setTrackArtist(info.getArtist().getName());
                            media.setTrackPeak(info.getPeak());
                            media.setTrackPopularity(String.valueOf(0));
                            media.setTrackReplayGain(info.getReplayGain());
                            arrayList.add(media);
                        }
                    }
                    // The offset grows by the page size even when a page returned fewer items.
                    // Paging stops once the offset reaches the reported total.
                    offset += limit;
                } while (offset < playlistTracks.getTotalNumberOfItems());
            }
        } catch (Exception e) {
            L.v("Error:" + e.getMessage());
            return null;
        }

        try {
            String contentOwner = "";
            // The content owner is the cached config's licence user name, or an empty string.
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if (config != null && config.getLicenceUserName() != null) {
                contentOwner = config.getLicenceUserName();
            }
            // The IDs of every fetched track are sent comma-separated in one request.
            TidalFeedbackDataGetRequestData tidalFeedbackDataGetRequestData = new TidalFeedbackDataGetRequestData(0,
                    0,
                    "TIDAL",
                    true,
                    UIUtils.getCommaSeparatedMediaIDs(arrayList),
                    DateTime.now(),
                    contentOwner);

            // This call returns its result directly, so it blocks the executor thread until the
            // reply arrives.
            TidalFeedbackGetResult getResult = PlayerApp.getInstance().getImsContentServer().getTidalTrackFeedback(tidalFeedbackDataGetRequestData);
            if (getResult != null && getResult.getTidalFeedbackDatas() != null && getResult.getTidalFeedbackDatas().size() > 0) {
                for (final TidalFeedbackData dat : getResult.getTidalFeedbackDatas()) {
                    Collection<MediaInfo> result = Collections2.filter(arrayList, FileUtils.mediaEquals(dat.getTrackId()));
                    ArrayList<MediaInfo> list = new ArrayList<>(result);
                    for (MediaInfo ln : list) {
                        if (ln != null) {
                            L.v("Before rating update : " + dat.getTrackId() + " rating: " + ln.getTrackPopularity());
                            // A rating is scaled by 20 into popularity, so 4 becomes "80". When
                            // the rated track is the one now playing, UpdateTidalRatingEvent is
                            // posted on the main thread.
                            ln.setTrackPopularity(String.valueOf(dat.getRating() * 20));
                            L.v("After rating update : " + ln.getMediaID() + " rating: " + ln.getTrackPopularity());
                            if (PlayerApp.getInstance().getCurrentMediaInfo() != null && ln.getMediaID() == PlayerApp.getInstance()
                                    .getCurrentMediaInfo().getMediaID()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlayerApp.getInstance().getBus().post(new UpdateTidalRatingEvent(dat.getRating()));
                                    }
                                });
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            L.v("Error in getting tidal feedback data:" + e.getMessage());
        }

        return arrayList;
    }

    /**
     * Implemented by PlayerActivity. It is called when plan processing ends or a plan request
     * fails, so the screen can stop waiting.
     */
    public interface IPrepareMediaPlan {
        void onLoadMediaPlanFinished();
    }

    /**
     * Carries one regular plan reply onto the executor thread, where updateLocalMediaPlan runs.
     */
    private class MediaPlanUpdateRunnable implements Runnable {
        private final MediaPlanResult mMediaPlanResult;

        private MediaPlanUpdateRunnable(MediaPlanResult mediaPlanResult) {
            mMediaPlanResult = mediaPlanResult;
        }

        @Override
        public void run() {
            updateLocalMediaPlan(mMediaPlanResult);
        }
    }

    /**
     * Carries one audio plan reply onto the executor thread, where updateLocalMusicMediaPlan runs.
     */
    private class MusicMediaPlanUpdateRunnable implements Runnable {
        private final AudioMediaPlanResult mAudioMediaPlanResult;

        private MusicMediaPlanUpdateRunnable(AudioMediaPlanResult mediaPlanResult) {
            mAudioMediaPlanResult = mediaPlanResult;
        }

        @Override
        public void run() {
            updateLocalMusicMediaPlan(mAudioMediaPlanResult);
        }
    }

    /**
     * Asks the server for ratings of the first nine items of a list at most. The ratings are
     * written into MediaPlanTable and into the live queue.
     */
    private class TidalFeedback implements Runnable {
        ArrayList<MediaInfo> mMediaInfos = new ArrayList();
        ArrayList<Long> mMediaIDs = new ArrayList();

        TidalFeedback(ArrayList<MediaInfo> mediaInfoList) {
            mMediaInfos = mediaInfoList;
        }

        @Override
        public void run() {
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            String contentOwner = "";
            if (config != null && config.getLicenceUserName() != null) {
                contentOwner = config.getLicenceUserName();
            }
            // Takes at most nine items and copies them into a new list, so 12 items give 9 and 4
            // items give 4.
            final List<MediaInfo> mediaInfos = new ArrayList<>(mMediaInfos.subList(0, mMediaInfos.size() > 9 ? 9 : mMediaInfos.size()));
            try {
                TidalFeedbackDataGetRequestData tidalFeedbackDataGetRequestData = new TidalFeedbackDataGetRequestData(0,
                        0,
                        "TIDAL",
                        true,
                        UIUtils.getCommaSeparatedMediaIDs(mediaInfos),
                        DateTime.now(),
                        contentOwner);

                PlayerApp.getInstance().getImsContentServer().getTidalFeedback(tidalFeedbackDataGetRequestData, new Callback<TidalFeedbackGetResult>() {
                    @Override
                    public void success(TidalFeedbackGetResult feedbackGetResult, Response response) {
                        L.d("getTidalFeedback success");
                        // On success, every requested item is stamped with the current time and
                        // first-call false and then written back. This happens before the null
                        // check, so it also happens for a null reply.
                        for (MediaInfo mi : mediaInfos) {
                            mi.setLastUpdatedRatingTime(DateTime.now());
                            mi.setIsFirstCall(false);
                            Uri uri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, mi.getMediaID());
                            int rowsUpdated = getContentResolver().update(uri, mi.toContentValues(), MediaPlanTable.WHERE_UPDATE_MEDIA_INFO,
                                    new String[]{Integer.toString((int) mi.getMediaID()), Integer.toString((int) mi.getPlayBlockId())});
                            L.d("Updated " + rowsUpdated + " rows.");
                        }
                        if (feedbackGetResult == null) {
                            return;
                        }
                        if (feedbackGetResult.getTidalFeedbackDatas() != null) {
                            PlayerApp.getInstance().setTidalFeedbackDatas(feedbackGetResult.getTidalFeedbackDatas());
                            for (final TidalFeedbackData feedback : feedbackGetResult.getTidalFeedbackDatas()) {
                                if (feedback == null) {
                                    continue;
                                }
                                // Each rating reloads its row by track ID and stores popularity as
                                // rating times 20, then rewrites the row. The matching queue
                                // entry, found through MediaInfo's equals, is replaced with the
                                // reloaded object.
                                Uri uri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, feedback.getTrackId());
                                Cursor mediaCursor = getContentResolver().query(uri, null, null, null, null);
                                if (mediaCursor != null && mediaCursor.getCount() > 0) {
                                    if (mediaCursor.moveToNext()) {
                                        final MediaInfo mi = new MediaInfo(mediaCursor);
                                        mi.setTrackPopularity(String.valueOf(feedback.getRating() * 20));
                                        Uri tidalUri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, mi.getMediaID());
                                        int rowsUpdated = getContentResolver().update(tidalUri, mi.toContentValues(),
                                                MediaPlanTable.WHERE_UPDATE_MEDIA_INFO,
                                                new String[]{Integer.toString((int) mi.getMediaID()), Integer.toString((int) mi.getPlayBlockId())});
                                        L.d("Updated " + rowsUpdated + " rows.");
                                        // Update media queue
                                        List<MediaInfo> mediaQueue = PlayerApp.getInstance().getMediaQueue();
                                        L.v("Before rating update : " + feedback.getTrackId() + " rating: "
                                                + (feedback.getRating() * 20));
                                        if (mediaQueue != null && mediaQueue.size() > 0 && mediaQueue.contains(mi)) {
                                            mediaQueue.set(mediaQueue.indexOf(mi), mi);
                                        }
                                        L.d("Updated " + rowsUpdated + " rows.");
                                        // Only the rating of the item now playing is pushed to the
                                        // UI, posted on the main thread.
                                        if (PlayerApp.getInstance().getCurrentMediaInfo() != null && mi.getMediaID() == PlayerApp.getInstance()
                                                .getCurrentMediaInfo().getMediaID()) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayerApp.getInstance().getBus().post(new UpdateTidalRatingEvent(feedback.getRating()));
                                                }
                                            });
                                        }
                                    }
                                }
                                mediaCursor.close();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        L.w("getTidalFeedback: " + error.getMessage(), error);
                    }
                });
            } catch (Exception e) {
                L.v("Error:" + e.getMessage());
            }
        }
    }
}
