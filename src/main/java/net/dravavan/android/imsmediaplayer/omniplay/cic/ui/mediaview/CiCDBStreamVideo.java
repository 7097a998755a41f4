/*
 * Plays one streamed media item in a SimpleExoPlayerView and reports its end through onCompletion,
 * with a flag that says whether it ended in error. onCreateView arms a fallback timer and a
 * buffering-at-end check on the shared static handler, then initializePlayer chooses a URL by
 * media type, creates the player once and prepares an HLS or DASH source. Player callbacks then
 * drive the item: READY starts a MediaObserver thread that reports position every second, ENDED
 * completes normally, and errors either re-prepare at once or, after 10 s, refetch an NRK channel
 * or end the item. Most exit paths remove all three pending runnables from the handler so that
 * none fires for an item that has already ended.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.nrktv.NRKChannelManifest;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBDashMediaSource;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBEventLogger;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBHttpMediaDrmCallback;

public class CiCDBStreamVideo extends CiCBaseMedia implements ExoPlayer.EventListener, PlaybackControlView.VisibilityListener {
    /**
     * Background progress poller. It is stopped and replaced on resume and on each READY state,
     * and it is stopped before completion so that no thread keeps reporting progress for a
     * finished item.
     */
    private MediaObserver mObserver = null;
    //Used for playing next one after interval
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            // This is the fallback end, posted for duration+5000 ms in onCreateView. It cancels
            // the other two runnables and releases the player before handing off, so that neither
            // runnable later acts on this item.
            if(null != mObserver)
                mObserver.stop();
            mHandler.removeCallbacks(mStateCheckRunnable);
            mHandler.removeCallbacks(mPlayerErrorRunnable);
            releasePlayer();
            onCompletion(false);
        }
    };

    /**
     * Static, so every instance shares the handler passed to the most recent newInstance call.
     * newInstance must therefore run before onCreateView, which posts to this handler straight
     * away.
     */
    private static Handler mHandler;
    private final Runnable mStateCheckRunnable = new Runnable() {
        @Override
        public void run() {
            //Stop it when end is reached but still buffering
            if(player != null
                    && player.getDuration() != C.TIME_UNSET
                    && ((player.getCurrentPosition() + 1000) >= player.getDuration())
                    && player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                onCompletion(false);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * One meter is shared by all instances. It feeds the adaptive track selection and, when
     * requested, the data source factories, so bandwidth estimates carry over from item to item.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        // Accepts cookies only from the server that set them. onCreateView installs this manager
        // as the process-wide default.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Created in onCreateView on the calling thread. Media sources and the DRM session manager use
     * it to deliver their events to dbEventLogger.
     */
    private Handler mainHandler;
    /** Runs 10 s after a player error: refetches an NRK channel, else ends the item as an error. */
    private final Runnable mPlayerErrorRunnable = new Runnable() {
        @Override
        public void run() {
            if(null!=mObserver){
                mObserver.stop();
            }
            // The NRK path does not complete the item here. UpdateNRKChannel fetches the channel
            // again in the background, and its onPostExecute releases the player and asks the
            // popup to recheck the media plan.
            if(mMediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM){
                new UpdateNRKChannel().execute();
                PlayerApp.getInstance().startNRKChannelDetailsUpdateService();

            }else{
                removeObserverAndPlayNext(true);
            }
        }
    };
    /**
     * One logger is created per player in initializePlayer and cleared in releasePlayer. It
     * listens for player, audio, video, metadata and media source events.
     */
    private DBEventLogger dbEventLogger;
    private SimpleExoPlayerView simpleExoPlayerView;

    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Seeds setPlayWhenReady when the player is created. releasePlayer saves the outgoing player's
     * value here, so a rebuilt player keeps the same play or pause intent.
     */
    private boolean shouldAutoPlay;
    private View view;
    /**
     * True once a new player exists or after any player error. initializePlayer prepares a source
     * only while it is set and then clears it.
     */
    private boolean playerNeedsSource;

    /**
     * INDEX_UNSET and TIME_UNSET mean that no resume point is saved. When a resume point is saved,
     * initializePlayer seeks there before prepare instead of resetting the position.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Assigned only by buildDrmSessionManagerV18 and handed to DBDashMediaSource through
     * buildMediaSource.
     */
    private DBHttpMediaDrmCallback drmCallback;

    /**
     * Puts the media info and player settings into the argument Bundle under two fixed keys, and
     * stores the handler in the static field, so the handler changes for every instance.
     */
    public static CiCDBStreamVideo newInstance(MediaInfo mMediaInfo, CiCPlayerSettings ciCPlayerSettings, Handler mHandler) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_MEDIA_INFO",       mMediaInfo);
        bundle.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", ciCPlayerSettings);
        CiCDBStreamVideo ciCDBStreamVideo = new CiCDBStreamVideo();
        ciCDBStreamVideo.setArguments(bundle);
        CiCDBStreamVideo.mHandler = mHandler;
        return ciCDBStreamVideo;
    }

    @Override
    public void onCreateView(View view, Activity mActivity) {

        this.mActivity =mActivity;
        this.mView = view;

        try{
            PlayerApp.getInstance().getBus().register(this);
            // The duration is read in milliseconds and raised to at least 5000, and the fallback
            // adds another 5000. A 30000 ms item therefore ends by timer after 35000 ms, and a
            // 2000 ms item after 10000 ms.
            long duration = mMediaInfo.getDuration();
            if(duration<5000){
                duration=5000;

            }
            // Removing the runnable before posting it keeps a single pending fallback if this
            // method runs again on the same instance.
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.postDelayed(mPlayNextMediaRunnable, duration+5000);

            shouldAutoPlay=true;
            clearResumePosition();
            mediaDataSourceFactory = buildDataSourceFactory(true);
            mainHandler = new Handler();
            // The cookie manager is installed only when it is not already the default, so it
            // replaces any other default CookieHandler for the whole process.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }

            simpleExoPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.playerViewStream);
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setControllerVisibilityListener(this);
            simpleExoPlayerView.requestFocus();
            // The controller is turned off and hidden, so the view shows video only and takes no
            // user controls.
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.hideController();
            simpleExoPlayerView.setResizeMode(3);
            onMediaPlaybackStarted(mMediaInfo);
            initializePlayer();
            // The buffering-at-end check starts one second after setup and then keeps re-posting
            // itself.
            mHandler.postDelayed(mStateCheckRunnable, 1000);
        } catch (Exception e){
            L.e("Error",e);
            if(null!=mObserver){
                mObserver.stop();
            }
            removeObserverAndPlayNext(true);
        }

    }

    // Internal methods
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // With a meter, transfers made through the returned factory update BANDWIDTH_METER. With
        // null, they leave the bandwidth estimate untouched.
        return PlayerApp.getInstance().buildDataSourceFactory(useBandwidthMeter
                ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return PlayerApp.getInstance().buildHttpDataSourceFactory(useBandwidthMeter
                ? BANDWIDTH_METER : null);
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors can be behind-live-window errors. The loop walks the whole cause
        // chain, so a wrapped BehindLiveWindowException is still found.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void clearResumePosition() {
        // These sentinels make initializePlayer skip the seek and prepare with a reset position.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public void onPause() {
        // The observer is only stopped here and its reference is kept. onResume replaces it with a
        // new thread.
        if(null!=mObserver)
            mObserver.stop();
    }

    @Override
    public void onResume() {
        // Stops any existing poller first, so that exactly one observer thread is live after
        // resuming.
        if(null!=mObserver){
            mObserver.stop();
            mObserver = null;
        }
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    /**
     * All three runnables are cancelled before completion so that none fires later for an item
     * that has already ended.
     */
    private void removeObserverAndPlayNext(boolean isError) {
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mStateCheckRunnable);
        mHandler.removeCallbacks(mPlayerErrorRunnable);
        onCompletion(isError);
    }

    @Override
    public void onDestroyView() {
        // Teardown stops the poller, cancels the three runnables, then releases the player, so
        // nothing posted can touch a released player or a hidden view.
        if(null!=mObserver){
            mObserver.stop();
            mObserver = null;
        }
        mHandler.removeCallbacks(mStateCheckRunnable);
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mPlayerErrorRunnable);
        releasePlayer();
        try {
            // Unregistering is guarded because failing to unregister from the bus must not stop
            // the view from being hidden.
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e){
            L.v("Error in unregistering bus: " + e.getMessage());
        }
        if(null!=simpleExoPlayerView)
            simpleExoPlayerView.setVisibility(View.GONE);

    }
    // DrmSessionManager
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                              String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        // Builds a Widevine-style session manager around a DBHttpMediaDrmCallback keyed by the
        // media ID, and keeps the callback in the drmCallback field for buildMediaSource.
        drmCallback = new DBHttpMediaDrmCallback(buildHttpDataSourceFactory(false), PlayerApp.getInstance().getImsContentServer(),
                this,(int)mMediaInfo.getMediaID());
        if (keyRequestPropertiesArray != null) {
            // Properties come as flat name and value pairs, and a trailing unpaired entry is
            // ignored. For example, a length-5 array yields pairs (0,1) and (2,3), and entry 4 is
            // skipped.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null,
                mainHandler, dbEventLogger);
    }

    private void initializePlayer() {
        String url;
        // An NRK item with no stream URL only shows the item's NRK error message and returns
        // without a player. The item then ends only when the fallback timer fires.
        if (mMediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM) {
            url=(mMediaInfo.getStreamURL());
            if (TextUtils.isEmpty(url)){
                ciCPlayerSettings.getCiCPlayerPopUpWindow().showMessageView(mMediaInfo.getNrkError());
                return;
            }
        }
        else if(mMediaInfo.getMediaType() == MediaInfo.MediaType.VG_TV_VIDEO ){
            // A VG item with no file name ends at once as an error.
            url=(mMediaInfo.getISMFileName());
            if (TextUtils.isEmpty(url)){
                removeObserverAndPlayNext(true);
                return;
            }
        }
        else{
            // DB_ISM and DB_BROADCAST items play their ISM name, and every other type plays its
            // file name. Either name is turned into a DASH manifest URL when it ends in ism, ism/
            // or manifest.
            url = getManifestFormattedURL(mMediaInfo.getMediaType() == MediaInfo.MediaType.DB_ISM
                    || mMediaInfo.getMediaType() == MediaInfo.MediaType.DB_BROADCAST
                    ? mMediaInfo.getISMFileName()
                    : mMediaInfo.getFileName());
        }

        L.d("Url:"+url);
        L.d("duration: "+mMediaInfo.getDuration());
        Uri uri = Uri.parse(url);

        // The player, track selector and logger are built only when no player exists. After
        // releasePlayer this block builds a fresh set.
        if (player == null) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(mActivity, trackSelector);
            player.addListener(this);

            dbEventLogger = new DBEventLogger(trackSelector);
            player.addListener(dbEventLogger);
            player.setAudioDebugListener(dbEventLogger);
            player.setVideoDebugListener(dbEventLogger);
            player.setMetadataOutput(dbEventLogger);

            simpleExoPlayerView.setPlayer(player);
            player.setPlayWhenReady(shouldAutoPlay);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {

            // The extension override forces HLS for NRK and VG items and DASH for every other
            // type, so this caller never gets the SmoothStreaming or extractor branches of
            // buildMediaSource.
            String extension = mMediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM
                    || mMediaInfo.getMediaType() == MediaInfo.MediaType.VG_TV_VIDEO ? "m3u8" : "mpd";

            // When a storage permission request is started, preparation is skipped and
            // playerNeedsSource stays true.
            if (Util.maybeRequestReadExternalStoragePermission(mActivity, uri)) {
                return;
            }
            MediaSource mediaSource = buildMediaSource(uri,  extension, drmCallback);

            // The seek must happen before prepare, and prepare then resets the position only when
            // there was no saved resume point.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }

            if(mMediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM){
                ciCPlayerSettings.getCiCPlayerPopUpWindow().showMessageView("Please wait while channel is loading..");

            }

            player.prepare(mediaSource, !haveResumePosition, false);
            playerNeedsSource = false;
        }

        // Publishes the current player to the shared settings. releasePlayer sets it back to null.
        if(null!=ciCPlayerSettings){
            ciCPlayerSettings.setCicPlayer(player);
        }
    }

    private String getManifestFormattedURL(String ismFileName) {
        String manifestFileName = ismFileName;
        // Examples: "x.ism" and "x.ism/" both become "x.ism/manifest(format=mpd-time-csf)", and
        // "x.ism/manifest" gains "(format=mpd-time-csf)". Any other name is returned unchanged.
        // Because "ism/" does not end in "ism", the branches never overlap.
        if(ismFileName.endsWith("ism")){
            manifestFileName = manifestFileName+"/manifest(format=mpd-time-csf)";
        }else if(ismFileName.endsWith("ism/")){
            manifestFileName = manifestFileName+"manifest(format=mpd-time-csf)";
        }else if(ismFileName.endsWith("manifest")){
            manifestFileName = manifestFileName+"(format=mpd-time-csf)";
        }
        return manifestFileName;
    }

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // A non-seekable window, such as a live stream, stores TIME_UNSET, and a negative position
        // is clamped to 0. The player must not be null here.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
    }

    private void releasePlayer() {
        if (player != null) {
            // State is captured before release, because the player's values cannot be read
            // afterwards. Calling this method again with no player does nothing.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            if(null!=ciCPlayerSettings){
                ciCPlayerSettings.setCicPlayer(null);
            }
            player = null;
            trackSelector = null;
            dbEventLogger = null;
        }
    }
    private MediaSource buildMediaSource(Uri uri,
                                         String overrideExtension, DBHttpMediaDrmCallback drmCallback) {
        // A non-empty override wins over the URI's last path segment. For example, "mpd" is
        // inferred from ".mpd" as TYPE_DASH.
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_SS:
                // Manifests load through a factory without the bandwidth meter, while chunks load
                // through the metered mediaDataSourceFactory, so only media segments affect the
                // bandwidth estimate.
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, dbEventLogger);
            case C.TYPE_DASH:
                return new DBDashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, dbEventLogger,drmCallback);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, dbEventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, dbEventLogger);
            default: {
                // A type that cannot be played is thrown. The catch in onCreateView turns it into
                // an error completion only when the call comes from there.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    // ExoPlayer.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    /**
     * Refetches the configured NRK channel off the UI thread, rebuilds a one-item media plan with
     * the result or an error message, and saves it into the settings of the matching widget.
     * onPostExecute then runs on the UI thread to release the player and trigger a media plan
     * check.
     */
    private class UpdateNRKChannel extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void nrkChannelManifest) {
            super.onPostExecute(nrkChannelManifest);
            releasePlayer();
            ciCPlayerSettings.getCiCPlayerPopUpWindow().checkMediaPlan(true,true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(String... params) {
            NRKChannelManifest nrkChannelManifest = PlayerApp.getInstance().getNRKTVApi().getChannelManifest(ciCPlayerSettings.getNrkChannelID());
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setFileName(ciCPlayerSettings.getNrkChannelID());
            mediaInfo.setMediaType(MediaInfo.MediaType.NRK_TV_STREAM);
            // Playable only when the manifest has a non-empty asset list whose first element is
            // present. That first asset's URL becomes the item's ISM file name.
            if(null!=nrkChannelManifest && null!=nrkChannelManifest.getPlayable() && null!=nrkChannelManifest.getPlayable().getAssets() && nrkChannelManifest.getPlayable().getAssets().size() > 0 && null!= nrkChannelManifest.getPlayable().getAssets().get(0)){
                ciCPlayerSettings.setNRKError(false);
                mediaInfo.setISMFileName(nrkChannelManifest.getPlayable().getAssets().get(0).getUrl());
            }else if(null!=nrkChannelManifest && null!=nrkChannelManifest.getNonPlayable()){
                if(null!=nrkChannelManifest.getNonPlayable().getMessageType() && nrkChannelManifest.getNonPlayable().getMessageType().equalsIgnoreCase("channelisgeoblocked"))
                    mediaInfo.setNrkError("This channel is not available outside Norway.");
                else if(null!=nrkChannelManifest.getNonPlayable().getMessageType() && nrkChannelManifest.getNonPlayable().getMessageType().equalsIgnoreCase("channelunavailable"))
                    mediaInfo.setNrkError("This channel is not available currently.");

                ciCPlayerSettings.setNRKError(true);
            } else {
                mediaInfo.setNrkError("This channel is not available currently.");
                ciCPlayerSettings.setNRKError(true);
            }
            ArrayList<MediaInfo> mediaPlan = new ArrayList<MediaInfo>();
            mediaPlan.add(mediaInfo);

            ArrayList<CiCWidgetSettings> ciCWidgetsSettings = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings();
            ArrayList<CiCWidgetSettings> newCiCWidgetsSettings = new ArrayList<>();
            // Every widget setting is copied into the new list. Only the ones whose widget ID
            // matches are changed, and they are changed in place before the list is saved.
            for(CiCWidgetSettings ciCWidgetSettings: ciCWidgetsSettings){
                if(ciCWidgetSettings.getWidgetID()==ciCPlayerSettings.getWidgetID()){
                    ciCWidgetSettings.setCiCMediaPlan(mediaPlan);
                    ciCWidgetSettings.setNRKChannelChangedByUser(true);
                    ciCWidgetSettings.setCiCChannelID(ciCPlayerSettings.getCiCChannelID());
                    ciCWidgetSettings.setNrkChannelLogoURL(ciCPlayerSettings.getNrkChannelLogoURL());
                    ciCWidgetSettings.setNRKError(ciCPlayerSettings.isNRKError());
                }
                newCiCWidgetsSettings.add(ciCWidgetSettings);
            }
            ciCPlayerSettings.setCiCMediaPlan(mediaPlan);
            ciCPlayerSettings.getCiCPlayerPopUpWindow().updateCiCPlayerSettings(ciCPlayerSettings);
            CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(newCiCWidgetsSettings);
            return null;
        }
    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ENDED stops the poller and completes normally, cancelling the fallback and error
        // runnables along the way.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            L.d("onCompletion");
            if(null!=mObserver)
                mObserver.stop();
            removeObserverAndPlayNext(false);
        }else if(playbackState == ExoPlayer.STATE_READY){
            // READY can arrive more than once, for example after buffering. Each time, it hides
            // the loading message, reports the duration and restarts the progress poller.
            ciCPlayerSettings.getCiCPlayerPopUpWindow().hideMessageView();
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            onStarted(player.getDuration());
            if(null!=mObserver){
                mObserver.stop();
                mObserver = null;
            }
            mObserver = new MediaObserver();
            new Thread(mObserver).start();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        L.v("onPlaybackParametersChanged: playback parameters have been changed");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        L.w("onError: " + e.getMessage());
        String errorString = null;
        // Only decoder initialization failures get a specific message: no decoder name means
        // querying failed or no suitable or secure decoder exists, and a name means that decoder
        // failed to start. The message is only logged.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = mActivity.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = mActivity.getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = mActivity.getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = mActivity.getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            L.e(errorString);
        }

        // Marking a source as needed lets initializePlayer prepare again. The behind-live-window
        // case re-prepares at once from the live edge, and every other error re-arms a single 10 s
        // error runnable, so repeated errors only postpone it.
        playerNeedsSource = true;
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            mHandler.removeCallbacks(mPlayerErrorRunnable);
            mHandler.postDelayed(mPlayerErrorRunnable, TimeUnit.SECONDS.toMillis(10));
        }
    }

    @Override
    @SuppressWarnings("ReferenceEquality")
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Logs when the chosen video or audio tracks exist but no renderer supports them. Playback
        // is not otherwise changed.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(mActivity.getString(R.string.error_unsupported_video));
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(mActivity.getString(R.string.error_unsupported_audio));
            }
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        // The player calls this when its position jumps, such as on a seek or a period change.
        if (playerNeedsSource) {
            // Keep the resume position current while a new source is pending.
            updateResumePosition();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing.
    }


    // PlaybackControlView.VisibilityListener
    @Override
    public void onVisibilityChange(int visibility) {
    }


    /**
     * Runs on its own thread and calls onProgress with the player position about once per second
     * until stopped. The AtomicBoolean makes stop, called from the UI thread, visible to this
     * loop, which exits within about a second. Exceptions are logged and polling continues.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    if (null != player) {
                        onProgress(player.getCurrentPosition());
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                    L.v("Error in media observer: " + e.getMessage());
                }
            }
        }
    }

}
