/*
 * Plays one Widevine-protected media item in a player view and reports its lifecycle to the base
 * media class through onMediaPlaybackStarted, onStarted, onProgress and onCompletion. onCreateView
 * starts the flow: it schedules a fallback completion, sets up the view and calls
 * initializePlayer, which builds the DRM session manager and the player and then prepares a DASH
 * media source from the manifest URL. Player events drive the rest: STATE_READY starts a
 * MediaObserver thread that reports the position once a second, STATE_ENDED completes the item,
 * and errors either re-prepare the source or schedule a delayed error completion. The resume
 * window and position, the autoplay flag and playerNeedsSource carry state between releasePlayer,
 * initializePlayer and the error path, and onDestroyView cancels pending jobs and frees the
 * player.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBDashMediaSource;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBEventLogger;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBHttpMediaDrmCallback;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBTrackSelectionHelper;

public class CiCExoDBDRMVideo extends CiCBaseMedia implements ExoPlayer.EventListener, PlaybackControlView.VisibilityListener {
    // Intent extras.
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String EXTENSION_EXTRA = "extension";
    public static final String ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";
    // Bandwidth Meter used for media buffering
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Process-wide cookie store that onCreateView installs as the default CookieHandler;
     * ACCEPT_ORIGINAL_SERVER accepts a cookie only when its domain matches the server that sent
     * it.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    // Packaged Objects
    private static Handler mHandler;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    // State Indicators
    private int mCurrentPosition;
    private final Handler mHandlerPixelShift = new Handler();
    // Packaged Objects - Media Observer
    private MediaObserver mObserver = null;
    private MediaMetadataRetriever mMediaMetadataRetriever;
    /**
     * Passes the media info and settings through the fragment arguments, but stores the handler in
     * the static mHandler, so every instance shares the handler from the latest newInstance call.
     * All delayed completion jobs in this class are posted to that handler.
     */
    public static CiCExoDBDRMVideo newInstance(MediaInfo mediaInfo, CiCPlayerSettings psInfo,
                                               Handler handler) {

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        args.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", psInfo);
        CiCExoDBDRMVideo cicExoBaseVideoView = new CiCExoDBDRMVideo();
        cicExoBaseVideoView.setArguments(args);
        mHandler = handler;
        return cicExoBaseVideoView;
    }
    /**
     * Returns true only for source errors whose cause chain, followed from the source exception
     * through getCause until null, contains a BehindLiveWindowException. Renderer and unexpected
     * errors return false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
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
    /**
     * Fallback completion: onCreateView posts it to run after the item's duration plus 5 seconds,
     * so an item still ends even when STATE_ENDED is never reported. It stops progress polling and
     * frees the player before completing normally.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            releasePlayer();
            onCompletion();
        }
    };
    /**
     * Runs 10 seconds after a player error: stops progress polling and signals completion with
     * an error.
     */
    private final Runnable mErrorCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            isErrorMessageDisplaying = false;
            onCompletion(true);
        }
    };
    private SimpleExoPlayerView simpleExoPlayerView;
    /* Adding support for DBDRM */
    // Global instances
    private DefaultTrackSelector trackSelector;
    private DBTrackSelectionHelper dbTrackSelectionHelper;
    private DebugTextViewHelper debugViewHelper;
    private DBEventLogger dbEventLogger;
    /**
     * Set by onPlayerError on the non-recoverable path and cleared by mErrorCloseRunnable when the
     * delayed error completion runs.
     */
    private boolean isErrorMessageDisplaying;
    // Local Instances
    private boolean shouldAutoPlay;
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DBHttpMediaDrmCallback drmCallback;
    private Handler mainHandler;
    /**
     * True while the player has no prepared source; initializePlayer prepares one only when this
     * is set, and onPlayerError sets it again so the next initializePlayer call re-prepares.
     */
    private boolean playerNeedsSource;
    /**
     * Resume window and position saved by releasePlayer; C.INDEX_UNSET in resumeWindow means there
     * is no saved position to seek to.
     */
    private int resumeWindow;
    private long resumePosition;
    private View view;

    /**
     * Order matters: the fallback job is scheduled first, the data source factory, main handler
     * and cookie handler are set before initializePlayer uses them, and the view must be found
     * before the player is attached to it. Any exception stops the observer and ends the item with
     * an error instead of leaving it hanging.
     */
    @Override
    public void onCreateView(View view, Activity activity) {
        mActivity = activity;
        mView = view;
        try {
            PlayerApp.getInstance().getBus().register(this);
            long mediaPlayingTimeFromServer = mMediaInfo.getDuration();
            long runtime = mediaPlayingTimeFromServer;
            // The duration goes straight into postDelayed, so it is treated as milliseconds, with
            // a floor of 10. For example, a duration of 3 becomes 10 and the fallback fires after
            // 5010 ms, while 60000 gives 65000 ms.
            if (runtime < 10) runtime = 10L;

            // Removes any pending fallback first, so two scheduled completions cannot coexist on
            // the shared handler.
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.postDelayed(mPlayNextMediaRunnable, (runtime) + 5000);
            shouldAutoPlay = true;
            clearResumePosition();
            mediaDataSourceFactory = buildDataSourceFactory(true);
            mainHandler = new Handler();
            // The identity check installs the shared cookie manager only when another handler, or
            // none, is the current default.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            simpleExoPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.playerViewDRMStream);
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setControllerVisibilityListener(this);
            simpleExoPlayerView.requestFocus();
            // Controls are disabled and hidden, so the user cannot control playback from this
            // view; RESIZE_MODE_FILL stretches the video to the view bounds and ignores the aspect
            // ratio.
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.hideController();
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            onMediaPlaybackStarted(mMediaInfo);
            initializePlayer();
        } catch (Exception ex) {
            L.e("Error", ex);
            if (mObserver != null) mObserver.stop();
            onCompletion(true);
        }
    }

    /**
     * With true, the shared bandwidth meter watches the transfers made through the factory, which
     * feeds the adaptive track selection that uses the same meter; with false, null is passed and
     * transfers are not measured.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return PlayerApp.getInstance().buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Only the DRM license callback uses this, always without the bandwidth meter, so license
     * requests do not affect bandwidth estimates.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return PlayerApp.getInstance().buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Resets to the sentinel values that initializePlayer reads as "no resume position", so the
     * next prepare starts at the default position.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public void onPause() {
        if (mObserver != null) mObserver.stop();
        // Saves the position before pausing; the long position is narrowed to int here.
        if (player != null) mCurrentPosition = (int) player.getCurrentPosition();
    }

    /**
     * Stops any running observer before starting a new polling thread, so only one observer
     * reports progress after a resume.
     */
    @Override
    public void onResume() {
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        // Cancels the fallback and the error close job so that they cannot complete a media item
        // whose view is already gone.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mErrorCloseRunnable);
        // Runs after both jobs are cancelled, so neither job can touch the player after it is
        // released.
        releasePlayer();
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception ex) {
            L.v("Error in unregistering bus: " + ex.getMessage());
        }
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setVisibility(View.GONE);
        }
    }

    @TargetApi(18)
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid)
            throws UnsupportedDrmException {
        // The callback is kept in a field because buildMediaSource also passes it to
        // DBDashMediaSource; it carries the content server, this view and the media id narrowed to
        // int.
        drmCallback = new DBHttpMediaDrmCallback(buildHttpDataSourceFactory(false), PlayerApp.getInstance().getImsContentServer(), this, (int) mMediaInfo.getMediaID());
        return new DefaultDrmSessionManager<FrameworkMediaCrypto>(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, dbEventLogger);
    }

    /**
     * Works in two phases. It creates the player only when none exists, then prepares a source
     * only while playerNeedsSource is set. So the error path, which keeps the player, re-prepares
     * the source without rebuilding the DRM session or renderers. The content type is fixed to
     * "mpd", so buildMediaSource always takes the DASH branch whatever the URL looks like.
     */
    private void initializePlayer() {
        String ismFileNameUrl = getManifestFormattedURL(mMediaInfo.getISMFileName());
        L.d("Url:" + ismFileNameUrl);
        L.d("duration: " + mMediaInfo.getDuration());
        Uri contentUri = Uri.parse(ismFileNameUrl);
        String contentType = "mpd";

        if (player == null) {
            // Only the Widevine scheme is requested; no other DRM system is tried if it is
            // unsupported.
            UUID drmSchemeUuid = C.WIDEVINE_UUID;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
            try {
                drmSessionManager = buildDrmSessionManagerV18(drmSchemeUuid);
            } catch (UnsupportedDrmException e) {
                // Picks the message: below API 18 the DRM framework is missing,
                // REASON_UNSUPPORTED_SCHEME means the device lacks the scheme, and any other
                // reason gets the generic message.
                int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                L.e(mActivity.getString(errorStringId));

                // A job to close the player when error appears
                mHandler.postDelayed(mErrorCloseRunnable, TimeUnit.SECONDS.toMillis(10));

                // Returns with player still null and nothing prepared; the only way the item ends
                // from here is the delayed error close or the fallback job.
                return;
            }
            boolean preferExtensionDecoders = PlayerApp.getInstance().useExtensionRenderers();
            // 1: extension renderers on, 0: off
            int extensionRendererMode = preferExtensionDecoders ? 1 : 0;
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            dbTrackSelectionHelper = new DBTrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(mActivity, trackSelector, new DefaultLoadControl(),
                    drmSessionManager, extensionRendererMode);
            player.addListener(this);
            // Created before any media source is built, so the sources built later in this method
            // receive this logger as their event listener.
            dbEventLogger = new DBEventLogger(trackSelector);
            player.addListener(dbEventLogger);
            player.setAudioDebugListener(dbEventLogger);
            player.setVideoDebugListener(dbEventLogger);
            player.setMetadataOutput(dbEventLogger);
            simpleExoPlayerView.setPlayer(player);
            // shouldAutoPlay is true on first creation and is later whatever releasePlayer saved
            // from the previous player.
            player.setPlayWhenReady(shouldAutoPlay);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            // When the library has to request storage permission for a local URI, it returns
            // without preparing; playerNeedsSource stays true, so a later call can prepare.
            if (Util.maybeRequestReadExternalStoragePermission(mActivity, contentUri)) {
                return;
            }
            MediaSource mediaSource = buildMediaSource(contentUri, contentType, drmCallback);
            // With a saved position the player seeks first and prepare is told not to reset, so
            // playback continues there; otherwise prepare resets to the default start position.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(mediaSource, !haveResumePosition, false);
            playerNeedsSource = false;
        }

        // Hands the new player to the shared settings object; releasePlayer later hands it null.
        if (ciCPlayerSettings != null)
            ciCPlayerSettings.setCicPlayer(player);
    }

    /**
     * Appends the DASH/CENC manifest suffix according to how the name ends. For example "a.ism"
     * becomes "a.ism/manifest(format=mpd-time-csf,encryption=cenc)", "a.ism/" and "a.ism/manifest"
     * give the same result, and any other name is returned unchanged. A null name throws at the
     * first endsWith.
     */
    private String getManifestFormattedURL(String ismFileName) {
        String url = ismFileName;
        url = ismFileName.endsWith("ism") ? (ismFileName + "/manifest(format=mpd-time-csf,encryption=cenc)") :
                ismFileName.endsWith("ism/") ? (ismFileName + "manifest(format=mpd-time-csf,encryption=cenc)") :
                        ismFileName.endsWith("manifest") ? (ismFileName + "(format=mpd-time-csf,encryption=cenc)") : ismFileName;
        return url;
    }

    /**
     * Requires a non-null player. A negative position is clamped to 0, and a non-seekable window
     * stores C.TIME_UNSET, so only the window index is kept.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    /**
     * Does nothing when no player exists, so repeated calls are harmless. The autoplay flag and
     * resume position are read before release, because the player cannot be queried afterwards.
     */
    private void releasePlayer() {
        if (player != null) {
            if (debugViewHelper != null) {
                debugViewHelper.stop();
            }
            debugViewHelper = null;
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            // player is null at this point, so this clears the reference held by the settings
            // object.
            if (ciCPlayerSettings != null)
                ciCPlayerSettings.setCicPlayer(player);
            trackSelector = null;
            dbTrackSelectionHelper = null;
            dbEventLogger = null;
        }
    }

    /**
     * An empty extension makes the type come from the URI's last path segment; otherwise it comes
     * from the extension with a dot in front, so the "mpd" passed by initializePlayer yields
     * TYPE_DASH. Manifest loading uses an unmetered factory, while chunk loading uses the metered
     * mediaDataSourceFactory. Only the DASH branch receives the DRM callback, and a type outside
     * the four cases throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension, DBHttpMediaDrmCallback callback) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri.getLastPathSegment())
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, dbEventLogger);
            case C.TYPE_DASH:
                return new DBDashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, dbEventLogger, callback);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, dbEventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, dbEventLogger);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    // Player.EventListener implementation

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing.
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    @SuppressWarnings("ReferenceEquality")
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Only logs when the device has renderers for video or audio but none can play the offered
        // tracks; playback is neither stopped nor changed.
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

    /**
     * STATE_ENDED stops polling and completes the item. STATE_READY can be reported more than
     * once, for example after buffering, and each time onStarted is called again and the observer
     * is replaced by a new thread, so only one observer polls at a time.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            L.d("onCompletion");
            if (mObserver != null) mObserver.stop();
            onCompletion();
        }
        if (playbackState == ExoPlayer.STATE_READY) {
            onStarted(player.getDuration());
            if (mObserver != null) {
                mObserver.stop();
                mObserver = null;
            }

            mObserver = new MediaObserver();
            new Thread(mObserver).start();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    /**
     * Only renderer errors caused by a decoder initialization failure get a detailed message:
     * failing to query the decoders, no secure decoder, or no decoder for the mime type when no
     * decoder name is known, otherwise failing to instantiate the named decoder. Other errors are
     * logged through the first warning only.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        L.w("onError: " + e.getMessage());
        String errorString = null;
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
        // Set before branching so that the initializePlayer call below, which finds the player
        // still present, re-prepares the source.
        playerNeedsSource = true;
        // Falling behind a live window is recoverable: the saved position is discarded and the
        // source is re-prepared at the default position. Every other error ends the item with an
        // error after 10 seconds.
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            isErrorMessageDisplaying = true;
            if (e != null && e.getCause() != null && e.getCause().getMessage() != null) {
                // Known license server errors; no special handling.
                if (e.getCause().getMessage().equalsIgnoreCase("No information is available for this media")) {
                } else if (e.getCause().getMessage().equalsIgnoreCase("KID is not available for this media")) {
                }
            }

            // A job to close the player when error appears
            mHandler.postDelayed(mErrorCloseRunnable, TimeUnit.SECONDS.toMillis(10));
        }
    }

    @Override
    @SuppressWarnings("ReferenceEquality")
    public void onPositionDiscontinuity() {
        // While a new source is pending, each discontinuity refreshes the saved resume window and
        // position.
        if (playerNeedsSource) {
            // Keep the resume position current while the player is waiting for a new source.
            updateResumePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        L.v("onPlaybackParametersChanged: playback parameters have been changed");
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Reports the player position to onProgress about once a second on its own thread until stop
     * is called. The flag is an AtomicBoolean so that a stop call from the main thread is seen by
     * the polling thread.
     */
    private class MediaObserver implements Runnable {

        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            this.stop.set(true);
        }

        @Override
        public void run() {
            // A stopped observer finishes the current sleep before the loop ends, so one more
            // onProgress call can happen after stop when the player is still set.
            while (!stop.get()) {
                try {
                    if (player != null)
                        onProgress(player.getCurrentPosition());
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    L.v("Error in media observer :" + ex.getMessage());
                }
            }
        }
    }

}
