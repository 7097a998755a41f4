/*
 * Fetches the screen designs for the configured channel and splits them into ordinary widgets and
 * picture-in-picture widget settings (the CiC types), then keeps each CiC widget's media plan and
 * download queue in step. onHandleIntent stops early when the config is missing, the content type
 * is "A", no auth token is stored, or a CiC plan pass is still running. The asynchronous callback
 * publishes ordinary designs to PlayerApp and posts them on the bus as a DisplayWidgetEvent. CiC
 * settings go to a single-thread executor, where getCiCMediaPlan gets a plan per widget and
 * updateLocalCiCMediaPlan compares it with the stored plan and queues missing files. The pass then
 * saves the settings and starts MediaDownloadService, with static flags shared across service
 * instances guarding the first run and overlapping passes.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.ScreenDesignDTO;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanRequestData;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaGetScreenDesignsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaGetScreenDesignsResult;
import net.dravavan.android.imsmediaplayer.common.model.nrktv.NRKChannelManifest;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.DisplayWidgetEvent;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.MediaPlanUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each intent is handled on the IntentService worker thread, while the CiC plan work is handed on
 * to the static executor, so it can still be running after onHandleIntent returns.
 */
public class ScreenDesignsGetService extends IntentService {

    public static final String EXTRA_PLAY_BLOCK_ID = "EXTRA_PLAY_BLOCK_ID";
    /**
     * Boolean extra read on every intent. It is passed into the DisplayWidgetEvent for ordinary
     * designs, and when true the CiC pass re-posts the widget event even if no plan changed.
     */
    public static final String IS_FORCE_RELOAD = "IS_FORCE_RELOAD";
    /**
     * Static, so it lives for the whole process. It starts true and is cleared just before the
     * first CiC pass, which then compares against an empty old list so that every widget's plan
     * counts as changed.
     */
    private static boolean isInvokedInFirstTime = true;

    private ImsContentServer mImsContentServer;
    private PlayerConfig playerConfig;
    /**
     * Reread from preferences on each intent. The value -1 means no token, and the intent is then
     * dropped before any request is made.
     */
    private double authToken;
    private boolean isForceReload;
    /**
     * Reset at the start of each CiC pass and set by updateLocalCiCMediaPlan when any widget's
     * plan differs from its stored one.
     */
    private boolean isCiCMediaPlanChanged;
    /**
     * Bound to the main looper, so bus posts sent through it from the failure callback and the CiC
     * pass run on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static guard that is true for the whole of getCiCMediaPlan, so intents that arrive meanwhile
     * return without fetching designs.
     */
    private static boolean isCiCMediaPlanProcessingOn;

    /**
     * Created lazily with one thread, so CiC plan passes run one at a time in the order they are
     * submitted. Being static, it is shared by every service instance.
     */
    public static ExecutorService mediaCiCPlanExecutorService;
    /**
     * Fifteen minutes, that is 900,000 milliseconds.
     */
    public static final long REPEAT_DELAY = TimeUnit.MINUTES.toMillis(15);

    /**
     * Evaluated once when the class is loaded: the wall-clock time then plus 120,000 milliseconds.
     * It is an absolute timestamp, not a duration.
     */
    public static final long START_DELAY = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);


    /**
     * The simple class name becomes the worker thread's name. The token read here is replaced on
     * every intent.
     */
    public ScreenDesignsGetService() {
        super(ScreenDesignsGetService.class.getSimpleName());
        authToken = PreferencesManager.getInstance().getAuthToken();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.v(ScreenDesignsGetService.class.getSimpleName() + " created.");
        // The server client is taken once per service creation and reused by both the designs
        // request and the CiC plan requests.
        mImsContentServer = PlayerApp.getInstance().getImsContentServer();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.v("onHandleIntent: " + intent);
        // Reloaded on every intent, so a changed config takes effect on the next run and is also
        // what the later CiC pass reads.
        playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

        // The content type is compared without regard to case, so "a" also stops the run. A null
        // config or null type stops it as well.
        if (playerConfig == null || playerConfig.getContentType() == null || playerConfig.getContentType().equalsIgnoreCase("A"))
            return;

        if (isCiCMediaPlanProcessingOn) {
            return;
        }

        isForceReload = intent.getBooleanExtra(IS_FORCE_RELOAD, false);

        authToken = PreferencesManager.getInstance().getAuthToken();

        // The last-check time is stored before the token check, so an intent without a token still
        // counts as a check.
        PreferencesManager.getInstance().setLastCheck(System.currentTimeMillis());

        if (authToken == -1) {
            return;
        }

        // The channel id is a long here and is narrowed to int when the request object is built.
        geScreenDesigns(playerConfig.getChannelId());
    }

    /**
     * Builds the request from the current token and channel and hands the callback to the content
     * server. All results are handled in success or failure, and this method itself returns
     * nothing.
     */
    private void geScreenDesigns(long channelId) {

        MediaGetScreenDesignsRequestData requestData = new MediaGetScreenDesignsRequestData(authToken, (int) channelId);
        mImsContentServer.getMediaScreenDesignsByChannel(requestData, new Callback<MediaGetScreenDesignsResult>() {
            @Override
            public void success(final MediaGetScreenDesignsResult mediaGetScreenDesignsResult, Response response) {

                L.d("success");

                // Read before anything is overwritten. These old settings are the baseline for
                // plan comparison and for clearing downloads.
                final ArrayList<CiCWidgetSettings> oldCiCWidgetSettings = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings();

                // Must run first so that the target-resolution width and height getters used next
                // return this channel's values.
                UIUtils.setPlayerWidthAndHeightViaChannelTargetRes();

                // The designs are built against both the channel's target resolution and the real
                // screen size.
                final ArrayList<ScreenDesignDTO> screenDesignDTOS = mediaGetScreenDesignsResult.getScreenDesignDTOs(PlayerApp.getInstance().getPlayerWidthByChannelTargetRes(),
                        PlayerApp.getInstance().getPlayerHeightByChannelTargetRes(),
                        PlayerApp.getInstance().getRealScreenWidth(), PlayerApp.getInstance().getRealScreenHeight());

                // No designs at all: ordinary widgets are cleared with a null event, and the CiC
                // settings and the running download queue are emptied too.
                if (screenDesignDTOS == null || screenDesignDTOS.size() == 0) {

                    L.w("No widget found!");

                    PlayerApp.getInstance().setIsSDAvailable(false);
                    PlayerApp.getInstance().setScreenDesignDTOs(null);
                    PlayerApp.getInstance().getBus().post(new DisplayWidgetEvent(null));

                    deleteCiCMPAndClearItsActiveDownload(oldCiCWidgetSettings);
                    CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<CiCWidgetSettings>());


                } else {

                    ArrayList<ScreenDesignDTO> updatedScreenDesignDTOS = new ArrayList<>();
                    final ArrayList<CiCWidgetSettings> newCiCWidgetSettingsArrayList = new ArrayList<>();

                    for (ScreenDesignDTO screenDesignDTO : screenDesignDTOS) {
                        // The type is matched without regard to case. A design whose type is null
                        // or any other type goes to the ordinary list. A CiC-type design that
                        // fails the size check below lands in neither list.
                        if (screenDesignDTO.getWidgetTypeID() != null && (screenDesignDTO.getWidgetTypeID().equalsIgnoreCase("channelmedia") || screenDesignDTO.getWidgetTypeID().equalsIgnoreCase("globalchannel") || screenDesignDTO.getWidgetTypeID().equalsIgnoreCase("nrktv"))) {

                            // An nrktv design needs no CiC channel id, but every CiC design needs
                            // a positive width and height. For example, a channelmedia design with
                            // CiC channel id 0 is dropped.
                            if ((screenDesignDTO.getWidgetTypeID().equalsIgnoreCase("nrktv") || screenDesignDTO.getCicChannelID() > 0) && screenDesignDTO.getCicOptionHeight() > 0 && screenDesignDTO.getCicOptionWidth() > 0) {
                                CiCWidgetSettings ciCWidgetSettings = new CiCWidgetSettings();
                                ciCWidgetSettings.setCiCChannelID(screenDesignDTO.getCicChannelID());
                                ciCWidgetSettings.setCiCPlayblockID(screenDesignDTO.getCicPlayblockID());
                                ciCWidgetSettings.setCiCWidth(screenDesignDTO.getCicOptionWidth());
                                ciCWidgetSettings.setCiCHeight(screenDesignDTO.getCicOptionHeight());
                                ciCWidgetSettings.setCiCTop(screenDesignDTO.getCicTop());
                                ciCWidgetSettings.setCiCLeft(screenDesignDTO.getCicLeft());
                                ciCWidgetSettings.setCicUseMediaFromPlayBlock(screenDesignDTO.isUseMediaFromPlayBlock());
                                ciCWidgetSettings.setWidgetID(screenDesignDTO.getID());
                                ciCWidgetSettings.setWidgetPlayblockID(screenDesignDTO.getPlayblockID());
                                ciCWidgetSettings.setCicScaleX((float) screenDesignDTO.getCicScaleX());
                                ciCWidgetSettings.setCicScaleY((float) screenDesignDTO.getCicScaleY());
                                ciCWidgetSettings.setNrkChannelID(screenDesignDTO.getNrkChannelID());
                                ciCWidgetSettings.setNrkChannelLogoURL(screenDesignDTO.getNrkChannelLogoURL());
                                ciCWidgetSettings.setChannelFor(screenDesignDTO.getChannelFor());
                                // Audio is always switched on for new CiC settings, whatever the
                                // design says.
                                ciCWidgetSettings.setAudio(true);
                                ciCWidgetSettings.setOverrideMasterChannelTiming(screenDesignDTO.isOverrideMasterChannelTiming());
                                newCiCWidgetSettingsArrayList.add(ciCWidgetSettings);
                            }

                        } else {
                            updatedScreenDesignDTOS.add(screenDesignDTO);
                        }
                    }

                    // Only a non-empty CiC list starts a plan pass. Otherwise the stored CiC state
                    // is cleared in the else branch.
                    if (newCiCWidgetSettingsArrayList.size() > 0) {
                        L.v("media row: " + newCiCWidgetSettingsArrayList.size());
                        // Created on first use and kept for the rest of the process.
                        if (mediaCiCPlanExecutorService == null)
                            mediaCiCPlanExecutorService = Executors.newFixedThreadPool(1);
                        mediaCiCPlanExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {

                                // The first pass in the process ignores the stored settings, so
                                // every widget's plan is treated as new and every file is checked
                                // again.
                                if (isInvokedInFirstTime) {
                                    isInvokedInFirstTime = false;
                                    getCiCMediaPlan(new ArrayList<CiCWidgetSettings>(), newCiCWidgetSettingsArrayList);
                                } else
                                    getCiCMediaPlan(oldCiCWidgetSettings, newCiCWidgetSettingsArrayList);
                            }
                        });


                    } else {
                        L.v("media row deleted: " + newCiCWidgetSettingsArrayList.size());
                        // No CiC widget remains, so stored CiC settings and queued CiC downloads
                        // are dropped.
                        deleteCiCMPAndClearItsActiveDownload(oldCiCWidgetSettings);
                        CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<CiCWidgetSettings>());
                    }


                    // Ordinary designs are published at once, without waiting for the CiC pass
                    // queued on the executor.
                    PlayerApp.getInstance().setScreenDesignDTOs(updatedScreenDesignDTOS);
                    PlayerApp.getInstance().setIsSDAvailable(true);
                    PlayerApp.getInstance().getBus().post(new DisplayWidgetEvent(updatedScreenDesignDTOS, isForceReload));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the stored CiC settings are emptied, designs are marked as invoked,
                // and a widget event is still posted on the main thread so the display is not left
                // waiting.
                L.w("getMediaScreenDesigns: " + error.getMessage(), error);
                CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<CiCWidgetSettings>());
                PlayerApp.getInstance().setScreenDesignSuccessfullyInvoked(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerApp.getInstance().getBus().post(new DisplayWidgetEvent(true, false));
                    }

                });

            }
        });

    }


    /**
     * Runs on the executor thread. For each new widget it either builds a one-item live-stream
     * plan from an NRK channel manifest or asks the server for the CiC channel's plan, then hands
     * the result to updateLocalCiCMediaPlan, which stores it on the new settings. Each widget has
     * its own try, so one failure does not stop the others. The finally block always saves the new
     * list and starts the download service.
     */
    private void getCiCMediaPlan(ArrayList<CiCWidgetSettings> oldCiCWidgetSettings, ArrayList<CiCWidgetSettings> newCiCWidgetSettingsArrayList) {
        try {
            isCiCMediaPlanProcessingOn = true;
            // Reset once per pass. Any widget whose plan changes sets it again.
            isCiCMediaPlanChanged = false;
            for (CiCWidgetSettings ciCWidgetSettings : newCiCWidgetSettingsArrayList) {
                // Old and new settings are paired by widget id, not by channel. A widget with no
                // match gets null and is treated as new.
                CiCWidgetSettings existingCiCWidgetSettings = CiCWidgetSettings.getCiCWidgetSettingsByWidgetID(oldCiCWidgetSettings, ciCWidgetSettings.getWidgetID());

                try {
                    if(!TextUtils.isEmpty(ciCWidgetSettings.getNrkChannelID())) {
                        // The NRK API is set up on first need.
                        if (PlayerApp.getInstance().getNRKTVApi() == null) {
                            PlayerApp.getInstance().initNRKTVApi();
                        }
                        // The stored plan is reused when the user changed the channel, the widget
                        // is full screen, or the last manifest had no error. Only a new widget, or
                        // one whose last fetch failed, fetches the manifest again.
                        if (existingCiCWidgetSettings != null && (existingCiCWidgetSettings.isNRKChannelChangedByUser() || existingCiCWidgetSettings.isCiCInFullScreen() || !existingCiCWidgetSettings.isNRKError())) {

                            ciCWidgetSettings.setCiCMediaPlan(existingCiCWidgetSettings.getCiCMediaPlan());
                            // The stored channel id replaces the one from the design, so a channel
                            // the user picked survives a refresh.
                            ciCWidgetSettings.setNrkChannelID(existingCiCWidgetSettings.getNrkChannelID());

                            ciCWidgetSettings.setNRKChannelChangedByUser(existingCiCWidgetSettings.isNRKChannelChangedByUser());
                            ciCWidgetSettings.setCiCInFullScreen(existingCiCWidgetSettings.isCiCInFullScreen());

                            ciCWidgetSettings.setNrkChannelLogoURL(existingCiCWidgetSettings.getNrkChannelLogoURL());

                            ciCWidgetSettings.setStreamPaused(existingCiCWidgetSettings.isStreamPaused());
                            // The stored plan is passed in as the new plan as well, so it is
                            // compared against itself.
                            updateLocalCiCMediaPlan(existingCiCWidgetSettings, ciCWidgetSettings, existingCiCWidgetSettings.getCiCMediaPlan());

                        } else {
                            // Blocking network call, made on the executor thread.
                            NRKChannelManifest channelManifest = PlayerApp.getInstance().getNRKTVApi().getChannelManifest(ciCWidgetSettings.getNrkChannelID());
                            MediaInfo mediaInfo = new MediaInfo();
                            mediaInfo.setFileName(ciCWidgetSettings.getNrkChannelID());
                            mediaInfo.setMediaType(MediaInfo.MediaType.NRK_TV_STREAM);
                            mediaInfo.setIsUseAudio(true);

                            // Only the first playable asset's URL is used as the stream URL.
                            if (channelManifest.getPlayable() != null && channelManifest.getPlayable().getAssets() != null && channelManifest.getPlayable().getAssets().size() > 0 && channelManifest.getPlayable().getAssets().get(0) != null) {
                                mediaInfo.setStreamURL(channelManifest.getPlayable().getAssets().get(0).getUrl());
                                ciCWidgetSettings.setNRKError(false);
                            } else if (channelManifest.getNonPlayable() != null) {
                                if (!TextUtils.isEmpty(channelManifest.getNonPlayable().getEndUserMessage()))
                                    mediaInfo.setNrkError(channelManifest.getNonPlayable().getEndUserMessage());
                                else
                                    mediaInfo.setNrkError("This channel is not available currently.");

                                ciCWidgetSettings.setNRKError(true);
                            }else {
                                ciCWidgetSettings.setNRKError(true);
                                mediaInfo.setNrkError("This channel is not available currently.");
                            }


                            // The stream is scheduled around the clock on all seven days, from 0
                            // to 86,400 seconds (24 × 3600).
                            mediaInfo.setLiveStream(true);
                            mediaInfo.set24_7(true);
                            mediaInfo.setMonday(true);
                            mediaInfo.setTuesday(true);
                            mediaInfo.setWednesday(true);
                            mediaInfo.setThursday(true);
                            mediaInfo.setFriday(true);
                            mediaInfo.setSaturday(true);
                            mediaInfo.setSunday(true);
                            mediaInfo.setMFFromTime(0);
                            mediaInfo.setMFToTime(24 * 3600);

                            // The release date is fifty years back and the expiry is parsed from a
                            // fixed day/month/year string, so the item is always inside its date
                            // window.
                            mediaInfo.setReleaseDate(new DateTime().minusYears(50));
                            mediaInfo.setExpirationDate(DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime("1/1/2099"));

                            ArrayList<MediaInfo> nrkMedia = new ArrayList<>();
                            nrkMedia.add(mediaInfo);

                            // The paused state is carried over so that a refresh does not resume a
                            // stream the user paused.
                            if(existingCiCWidgetSettings != null)
                                ciCWidgetSettings.setStreamPaused(existingCiCWidgetSettings.isStreamPaused());
                            updateLocalCiCMediaPlan(existingCiCWidgetSettings, ciCWidgetSettings, nrkMedia);

                        }

                    }else {
                        // Ordinary CiC widgets ask the server for the plan of their CiC channel
                        // for this machine application.
                        MediaPlanRequestData mediaPlanRequestData = new MediaPlanRequestData(ciCWidgetSettings.getCiCChannelID(), playerConfig.getMachineApplicationId());
                        MediaPlanResult mediaPlanResult = mImsContentServer.getMediaPlanForCiCChanel(mediaPlanRequestData);

                        if (mediaPlanResult != null && mediaPlanResult.getMediaInfos() != null && mediaPlanResult.getMediaInfos().size() != 0) {

                            ArrayList<MediaInfo> mediaInfoArrayList = mediaPlanResult.getMediaInfos();
                            // The plan is narrowed to one playblock only when a positive playblock
                            // id is set and the widget is told to use playblock media.
                            if (ciCWidgetSettings.getCiCPlayblockID() > 0 && ciCWidgetSettings.isCicUseMediaFromPlayBlock()) {
                                mediaInfoArrayList = MediaPlanUtils.getMediaInfosByPlayblockID(mediaPlanResult.getMediaInfos(), ciCWidgetSettings.getCiCPlayblockID());
                            }
                            updateLocalCiCMediaPlan(existingCiCWidgetSettings, ciCWidgetSettings, mediaInfoArrayList);

                        } else {

                            // An empty plan calls no update, so this widget is saved with no plan
                            // set by this pass.
                            L.v("Empty media plan");

                        }

                    }
                } catch (Exception e) {
                    L.v("Error in getting cic media plan" + e.getMessage());
                    // On error the stored plan is kept only when the old widget showed the same
                    // CiC channel and had a plan.
                    if (existingCiCWidgetSettings != null && existingCiCWidgetSettings.getCiCChannelID() == ciCWidgetSettings.getCiCChannelID() && existingCiCWidgetSettings.getCiCMediaPlan() != null) {

                        updateLocalCiCMediaPlan(existingCiCWidgetSettings, ciCWidgetSettings, existingCiCWidgetSettings.getCiCMediaPlan());
                    }
                }

            }
        } catch (Exception e) {
            // Reached only by failures outside the per-widget try. The finally block below still
            // runs.
            L.v("Error in getting cic media plan" + e.getMessage());
        } finally {
            // The new list is saved in finally, so it is stored even after an error, including
            // widgets whose fetch failed.
            CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(newCiCWidgetSettingsArrayList);
            PlayerApp.getInstance().setScreenDesignSuccessfullyInvoked(true);
            // The widget event is re-posted when there was no earlier CiC state, a forced reload
            // was asked for, or some plan changed.
            if (isInvokedInFirstTime || isForceReload || oldCiCWidgetSettings == null || oldCiCWidgetSettings.size() == 0 || isCiCMediaPlanChanged) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        PlayerApp.getInstance().getBus().post(new DisplayWidgetEvent(true, false));
                    }

                });
            }

            L.v("mediadow : CIC download media list ready now" + PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().size());
            // The download service is started at the end of every pass, whether or not anything
            // was queued.
            Intent intentDownload = new Intent(getApplicationContext(), MediaDownloadService.class);
            intentDownload.setAction("ACTION_DOWNLOAD");
            startService(intentDownload);
            // Cleared last, after the settings are saved and the downloads are started, so the
            // next intent can start a new pass.
            isCiCMediaPlanProcessingOn = false;
        }
    }



    /**
     * Removes YouTube items, compares the plan with the old widget's stored plan and, when they
     * differ, flags the change, reorders VGTV plans, stamps CiC fields on each item and queues
     * missing files for download. The finally block always stores the resulting list on the new
     * settings.
     */
    private void updateLocalCiCMediaPlan(CiCWidgetSettings oldWidgetSettings, CiCWidgetSettings newCiCWidgetSettings, ArrayList<MediaInfo> mediaInfos) {
        try {
            // The list is edited in place, so a stored plan passed in loses its YouTube items too.
            // A null list makes requireNonNull throw, and the finally block then stores null.
            for (Iterator<MediaInfo> iterator = Objects.requireNonNull(mediaInfos).iterator(); iterator.hasNext(); ) {
                MediaInfo mediaInfo = iterator.next();
                if (mediaInfo.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
                    iterator.remove();
                }
            }
            ArrayList<MediaInfo> existingCiCMediaPlanLocal = null;

            if (oldWidgetSettings != null)
                existingCiCMediaPlanLocal = oldWidgetSettings.getCiCMediaPlan();


            if (!MediaPlanResult.isEqual(existingCiCMediaPlanLocal, mediaInfos)) {
                // This is one instance field shared across the loop over widgets. After a pass it
                // is true when any widget's plan changed, and getCiCMediaPlan's finally block
                // reads it.
                isCiCMediaPlanChanged = true;

                // When every item belongs to a VGTV channel with one playblock, the widget is
                // flagged urgent and new media is moved to the top.
                if(net.dravavan.android.imsmediaplayer.common.utils.MediaPlanUtils.isAllMediaBelongsToVGTVChannelHasOnePB(mediaInfos)){
                    newCiCWidgetSettings.setUrgentVGTVMediaPlanChanged(true);
                    mediaInfos = getVGTVMediaPlanBySettingNewMediaAtTop(oldWidgetSettings, newCiCWidgetSettings, mediaInfos);
                }


                File dir = FileUtils.getMediaStorageDirectory();
                ArrayList<MediaInfo> mediaInfoArrayList = new ArrayList<>();
                for (MediaInfo mediaInfo : mediaInfos) {
                    if (mediaInfo == null) {
                        L.v("cic media not added for download: " + mediaInfo);
                        continue;
                    }

                    mediaInfo.setChannelID(newCiCWidgetSettings.getCiCChannelID());
                    mediaInfo.setCicWidgetID(newCiCWidgetSettings.getWidgetID());
                    mediaInfo.setCiCMedia(true);
                    // The storage directory replaces the local path when the path is empty or when
                    // the external-storage flag is set.
                    if (TextUtils.isEmpty(mediaInfo.getLocalFilePath()) || FileUtils.IS_EXTERNAL_STORAGE_MOUNTED)
                        mediaInfo.setLocalFilePath(dir.getPath());

                    // Links, streams and DRM or broadcast types need no file on disk, so they are
                    // marked present and never queued.
                    if (mediaInfo.isLink() || MediaInfo.MediaType.ISM == mediaInfo.getMediaType() || MediaInfo.MediaType.DRM == mediaInfo.getMediaType() || MediaInfo.MediaType.DB_DRM == mediaInfo.getMediaType() || mediaInfo.getMediaType() == MediaInfo.MediaType.DB_BROADCAST || mediaInfo.getMediaType() == MediaInfo.MediaType.YOUTUBE || mediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM) {
                        mediaInfo.setExistsLocal(true);
                    } else {
                        // Only media that exists on the server is considered for download.
                        if (mediaInfo.isExistsOnServer()) {
                            File file = mediaInfo.getLocalFile();
                            // Queued when the file is missing or its size differs from the plan,
                            // or when the item is already marked local. For example, a 1,000-byte
                            // file for a 2,000-byte item is queued.
                            if (file == null || !file.exists() || file.length() != mediaInfo.getFileSize() || mediaInfo.isExistsLocal()) {
                                L.v("cic media added for download: " + mediaInfo.getMediaTitle());
                                mediaInfoArrayList.add(mediaInfo);
                            } else {
                                mediaInfo.setExistsLocal(true);
                                L.v("cic media exits in local with correct size, not added for download: " + mediaInfo.getMediaTitle() + "   " + mediaInfo.isExistsLocal());
                            }
                        }
                    }
                }

                // Stored service hours are checked, and with none stored downloads are never
                // blocked.
                LocationServiceHours locationServiceHours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
                boolean isductBlockedInServiceHours = false;
                if (locationServiceHours != null) {
                    boolean isInBusinessHours = UIUtils.isWithinServiceHours(locationServiceHours);
                    // Downloads are held back only inside service hours when the config does not
                    // allow downloading then. The plan is still stored.
                    if (isInBusinessHours && !playerConfig.isDownloadInServiceHours()) {
                        isductBlockedInServiceHours = true;
                    }
                }

                if (!isductBlockedInServiceHours) {
                    if(newCiCWidgetSettings.isUrgentVGTVMediaPlanChanged()){
                        // Urgent VGTV lists are reversed, and the rest are sorted by size before
                        // queueing.
                        Collections.reverse(mediaInfoArrayList);
                    }else {
                        mediaInfoArrayList = MediaPlanUtils.sortMediaPlanBySize(mediaInfoArrayList);
                    }

                    if (mediaInfoArrayList.size() > 0) {
                        for (MediaInfo mediaInfo : mediaInfoArrayList) {
                            // Items already in the shared queue are skipped, so repeated passes do
                            // not queue a file twice.
                            if (!PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().contains(mediaInfo)) {
                                L.v("cic media added for sorted download: " + mediaInfo.getMediaTitle());
                                // New media goes to the front of the shared queue and the rest to
                                // the back.
                                if(mediaInfo.isNew()){
                                    PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().add(0, mediaInfo);
                                }else {
                                    PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().add(mediaInfo);
                                }
                            }

                        }
                    }
                }

            } else {
                // Equal plans trigger no download work.
                L.v("Both CiC mediaplans are same.");
                if(oldWidgetSettings != null)
                    existingCiCMediaPlanLocal = oldWidgetSettings.getCiCMediaPlan();
                // An unchanged plan keeps the stored one
                mediaInfos = existingCiCMediaPlanLocal;
            }

        } catch (Exception ex) {
            L.v("error in preparing media plan" + ex.getMessage());
        } finally {
            // Runs even after an exception, so the new settings always get this list, which may be
            // null.
            newCiCWidgetSettings.setCiCMediaPlan(mediaInfos);
        }

    }

    /**
     *
     * It sets new media at top of the newMediaPlan also checks whether this media exists in the old media plan
     */
    private ArrayList<MediaInfo> getVGTVMediaPlanBySettingNewMediaAtTop(CiCWidgetSettings oldWidgetSettings, CiCWidgetSettings newCiCWidgetSettings, ArrayList<MediaInfo> newCiCMediaPlan) {
        // Splits the new plan into media already in the old plan and new media, and puts new media
        // first. For example, old ids {1,2} and new ids {2,3} give [3, 2], with 3 flagged new.
        ArrayList<MediaInfo> existingMedia = new ArrayList<>();
        ArrayList<MediaInfo> newMedia = new ArrayList<>();
        ArrayList<MediaInfo> finalMediaPlan = new ArrayList<>();

        try {
            for (MediaInfo mediaInfo : newCiCMediaPlan) {
                if (oldWidgetSettings != null && oldWidgetSettings.getCiCMediaPlan() != null && oldWidgetSettings.getCiCMediaPlan().size() > 0 && MediaInfo.getMediaInfoByID(oldWidgetSettings.getCiCMediaPlan(), mediaInfo.getMediaID()) != null) {
                    existingMedia.add(mediaInfo);
                }
                else {
                    mediaInfo.setNew(true);
                    newMedia.add(mediaInfo);
                }
            }

            finalMediaPlan.addAll(newMedia);
            finalMediaPlan.addAll(existingMedia);

            // Only when something is new is the plan rebuilt around what the running CiC player is
            // showing.
            if(newMedia.size() > 0){
                List<CiCPlayerSettings> runningPlayerSettingsList = PlayerApp.getInstance().getRunningCiCPlayerSettings();
                if(runningPlayerSettingsList != null && runningPlayerSettingsList.size() > 0){

                    CiCPlayerSettings runningCiCPlayerSettings = CiCPlayerSettings.getCiCPlayerSettingsByWidgetID(runningPlayerSettingsList , newCiCWidgetSettings.getWidgetID());
                    if(runningCiCPlayerSettings != null){
                        // The player's index is taken as one past the playing item. For example,
                        // with a queue [A,B,C,D] and an index of 2, B is playing, C and D remain,
                        // and A and B have been played.
                        int playingItemIndex = runningCiCPlayerSettings.getCurrentPlayIndex().get() - 1;
                        if(playingItemIndex > -1){
                            List<MediaInfo> currentMediaQueue = runningCiCPlayerSettings.getMediaQueue();
                            // The queue must be non-empty and long enough to hold the playing
                            // item, or the new-then-existing order stands.
                            if(currentMediaQueue != null && currentMediaQueue.size() > 0 && playingItemIndex + 1 <= currentMediaQueue.size()){

                                // The LinkedHashSet keeps insertion order and drops duplicates, so
                                // new media comes first and a queue item equal to one already
                                // added appears once.
                                Set<MediaInfo> set = new LinkedHashSet<>(newMedia);
                                List<MediaInfo> remainingMediaQueue = currentMediaQueue.subList(playingItemIndex + 1, currentMediaQueue.size());
                                List<MediaInfo> playedMediaQueue = currentMediaQueue.subList(0, playingItemIndex + 1);

                                if(remainingMediaQueue.size() ==0 ){
                                    set.addAll(existingMedia);
                                }else {
                                    // Items still to play are added before played ones. In the
                                    // example, with every item existing, the plan becomes the new
                                    // media, then C, D, A, B.
                                    for(MediaInfo mediaInfo : remainingMediaQueue){
                                        if(MediaInfo.getMediaInfoByID(existingMedia, mediaInfo.getMediaID()) != null){
                                            set.add(mediaInfo);
                                        }
                                    }
                                    if(playedMediaQueue.size() > 0){
                                        for(MediaInfo mediaInfo : playedMediaQueue){
                                            if(MediaInfo.getMediaInfoByID(existingMedia, mediaInfo.getMediaID()) != null){
                                                set.add(mediaInfo);
                                            }
                                        }
                                    }
                                }
                                // The plan is rebuilt from a LinkedHashSet, so new media stays at
                                // the top. Queue items are kept only when their media id is in the
                                // existing media. When nothing remains after the playing item, all
                                // existing media is kept.
                                finalMediaPlan = new ArrayList<>(set);
                            }
                        }
                    }

                }


            }else {
                // Nothing new arrived, so the new-then-existing list is returned in the plan's own
                // order.
                L.v("No new VGTV media found, Do not do anything. Keep playing current playlist");
            }
        }catch (Exception e){
            L.v("Error in setting new arrived media at top of the media plan: " + e.getMessage());
        }


        // On an exception the list built so far is returned, which may be the empty starting list.
        return finalMediaPlan;
    }


    /**
     * Deletes for one plan and channel, with no widget list.
     */
    private void deleteCiCMediaFilesInLocal(ArrayList<MediaInfo> mediaInfos, int cicChannelID) {
        deleteCiCMediaFilesInLocal(mediaInfos, cicChannelID, null);
    }

    /**
     * A null widget is ignored.
     */
    private void deleteCiCMediaFilesInLocal(CiCWidgetSettings ciCWidgetSettings) {
        if (ciCWidgetSettings != null) {
            deleteCiCMediaFilesInLocal(ciCWidgetSettings.getCiCMediaPlan(), ciCWidgetSettings.getCiCChannelID(), null);

        }
    }

    /**
     * Deletes for every widget in the list and then clears the stored CiC settings.
     */
    private void deleteCiCMediaFilesInLocal(ArrayList<CiCWidgetSettings> ciCWidgetSettingsArrayList) {
        deleteCiCMediaFilesInLocal(null, 0, ciCWidgetSettingsArrayList);
    }

    /**
     * With no widget list, deletion runs once for the given plan, and only when that plan is
     * non-empty. Otherwise it runs per widget and the stored settings are emptied afterwards.
     */
    private void deleteCiCMediaFilesInLocal(ArrayList<MediaInfo> mediaInfos, int cicChannelID, ArrayList<CiCWidgetSettings> ciCWidgetSettingsArrayList) {
        if (ciCWidgetSettingsArrayList == null || ciCWidgetSettingsArrayList.size() == 0) {

            if (mediaInfos != null && mediaInfos.size() > 0) {
                deleteFilesWithPrimaryChannelCheck(mediaInfos, cicChannelID);
            }
        } else {
            for (CiCWidgetSettings ciCWidgetSettings : ciCWidgetSettingsArrayList) {
                deleteFilesWithPrimaryChannelCheck(ciCWidgetSettings.getCiCMediaPlan(), ciCWidgetSettings.getCiCChannelID());
            }
            CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<CiCWidgetSettings>());
        }


    }

    private void deleteFilesWithPrimaryChannelCheck(ArrayList<MediaInfo> mediaInfos, int cicChannelID) {
        // Skipped when the CiC channel is the player's own channel. Otherwise the storage
        // directory is pruned of files not listed in the media plan table.
        if (playerConfig.getChannelId() != cicChannelID)
            FileUtils.deleteFilesNotInMP(FileUtils.getMediaStorageDirectory(), PlayerApp.getInstance(), MediaPlanTable.CONTENT_URI);
    }

    /**
     * Empties the stored CiC settings and the shared CiC download queue, then posts a widget event
     * so the CiC display reacts.
     */
    private void deleteCiCMPAndClearItsActiveDownload(ArrayList<CiCWidgetSettings> oldCiCWidgetSettings){
        CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<CiCWidgetSettings>());

        PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().clear();
        PlayerApp.getInstance().getBus().post(new DisplayWidgetEvent(false, true));
    }

}
