/*
 * Plays one media item as an MPEG transport stream received over UDP, using an ExoPlayer inside a
 * fragment whose MediaInfo is stored under EXTRA_KEY_MEDIA_INFO in the arguments. onCreateView
 * registers on the app bus, schedules a forced advance when the media plan table holds more than
 * one row, and builds the player; player events then hide the progress bar, start pixel shifting
 * and a progress-polling thread, and report start, progress and completion to the base fragment.
 * Playback errors either rebuild the source or show a message and complete after ten seconds. The
 * player, resume position, observer thread and two handlers are shared state, and onDestroyView
 * tears all of them down.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBEventLogger;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class ExoRtspVideoFragment extends BaseMediaFragment implements View.OnClickListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener {
    /**
     * Static, so every instance feeds adaptive track selection from the same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Accepts cookies only from the server that set them; onCreateView installs it as the
     * process-wide default CookieHandler.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Reposts the pixel-shift runnable every 300000 ms (five minutes) once playback is ready.
     */
    private final Handler mHandlerPixelShift = new Handler();
    /**
     * Carries the forced-advance runnable and the delayed completion posted after a playback
     * error.
     */
    private final Handler mHandler = new Handler();
    private View view;
    /**
     * At most one observer is kept; onResume and STATE_READY stop the old one before starting a
     * new thread.
     */
    private MediaObserver mObserver = null;
    /**
     * Forced advance: stops progress polling, releases the player so its resume state is saved,
     * then reports completion.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            releasePlayer();
            onCompletion(false);
        }
    };
    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };
    ProgressBar progressBar;
    private SimpleExoPlayerView simpleExoPlayerView;
    private RelativeLayout rootLayout;
    private Handler mainHandler;
    /**
     * Set when a player is created or an error occurs, and cleared only once prepare() has been
     * called with a new source.
     */
    private boolean playerNeedsSource;
    private boolean shouldAutoPlay;
    /**
     * resumeWindow and resumePosition hold C.INDEX_UNSET and C.TIME_UNSET when playback should
     * start from the default position.
     */
    private int resumeWindow;
    private long resumePosition;
    private DefaultTrackSelector trackSelector;
    private DBEventLogger dbEventLogger;
    private SimpleExoPlayer player;

    public static ExoRtspVideoFragment newInstance(MediaInfo mediaInfo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        ExoRtspVideoFragment exoPlayerFragment = new ExoRtspVideoFragment();
        exoPlayerFragment.setArguments(arguments);
        return exoPlayerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing local file only updates the cache when the flag was still true, so repeated
        // misses cause no extra writes.
        if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_network_exo_video, container, false);

        try {
            PlayerApp.getInstance().getBus().register(this);

            // Duration is clamped to at least 10 and 5000 is added as a millisecond delay; for
            // example, a duration of 0 becomes 10 and posts at 5010 ms, and a duration of 30000
            // posts at 35000 ms.
            if (getFilesCount() > 1) {
                long duration = mMediaInfo.getDuration();
                if (duration < 10) {
                    duration = 10;
                }
                // Removing first leaves at most one pending forced advance.
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                mHandler.postDelayed(mPlayNextMediaRunnable, duration + 5000);
            }
            // A fresh view autoplays and starts at the default position rather than at any saved
            // one.
            shouldAutoPlay = true;
            clearResumePosition();
            mainHandler = new Handler();
            // The default is replaced only when it differs, so the shared manager is installed
            // once per process.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            simpleExoPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
            simpleExoPlayerView.setControllerVisibilityListener(this);
            simpleExoPlayerView.requestFocus();
            // The controller is disabled and hidden, so playback cannot be controlled from the
            // view.
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.hideController();

            // Playback start is reported before the player exists; any setup failure lands in the
            // catch below.
            onMediaPlaybackStarted(mMediaInfo);
            initializePlayer();
        } catch (Exception e) {
            L.e("Error", e);
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(false, true);
        }

        // The previous widget WebView is blanked, its JavaScript turned off and its reference
        // dropped only while this fragment is attached and isSDAvailable() is false.
        if (isAdded()) {
            WebView previousWV = PlayerApp.getInstance().getPreviousWidgetWebView();
            if (previousWV != null && !PlayerApp.getInstance().isSDAvailable()) {
                previousWV.getSettings().setJavaScriptEnabled(false);
                previousWV.loadUrl("about:blank");
                PlayerApp.getInstance().setPreviousWidgetWebView(null);
            }
        }
        return view;
    }

    /**
     * Only source errors qualify; the cause chain is walked to any depth until a
     * BehindLiveWindowException is found or it ends.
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

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is only stopped here, not cleared; onResume replaces it.
        if (mObserver != null) {
            mObserver.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        // Each resume starts a new polling thread after stopping the previous one.
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown order: stop polling, cancel pixel shift and the forced advance, release the
        // player, then unregister from the bus, where a failure is only logged.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        if (mHandlerPixelShift != null) {
            mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
        }

        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        releasePlayer();
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public Bitmap getPreview() {
        // Returns null without a player; the cast expects the player view to render through a
        // TextureView and throws ClassCastException for any other surface type.
        if (player == null) return null;
        TextureView textureView = (TextureView) simpleExoPlayerView.getVideoSurfaceView();
        return textureView.getBitmap();
    }

    /**
     * Counts every row of the media plan table; returns 0 when detached, when the query returns
     * null or when it throws, and closes the cursor in every case.
     */
    public int getFilesCount() {
        if (getActivity() == null) return 0;

        int osCount = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = getActivity().getContentResolver();

            cursor = cr.query(MediaPlanTable.CONTENT_URI, null, null, null, null, null);
            if (cursor != null) {
                osCount = cursor.getCount();
            }
        } catch (Exception e) {
            L.e("Error in getting files count : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return osCount;
    }

    // Cycles a 2px padding around the edges to avoid screen burn-in
    private void pixelShift() {
        // With no layout yet the shift is only rescheduled, so it retries every five minutes.
        if (rootLayout == null) {
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000L);
            return;
        }
        // Each call moves a 2 px padding to the next edge: none to left, left to right (padding
        // start in a left-to-right layout), right to top, top to bottom, and bottom back to left.
        if (rootLayout.getPaddingBottom() > 0) {
            rootLayout.setPadding(2, 0, 0, 0);
        } else if (rootLayout.getPaddingTop() > 0) {
            rootLayout.setPadding(0, 0, 0, 2);
        } else if (rootLayout.getPaddingStart() > 0) {
            rootLayout.setPadding(0, 0, 2, 0);
        } else if (rootLayout.getPaddingEnd() > 0) {
            rootLayout.setPadding(0, 2, 0, 0);
        } else {
            rootLayout.setPadding(2, 0, 0, 0);
        }
        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000L);
    }

    /**
     * Creates the player once and reuses it, then builds and prepares a new source only while
     * playerNeedsSource is true.
     */
    private void initializePlayer() {
        String filePath = mMediaInfo.getFileName();
        L.d("Url:" + filePath);
        L.d("duration: " + mMediaInfo.getDuration());

        Uri url = Uri.parse(filePath);
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
            player.addListener(this);

            // One DBEventLogger receives player, audio, video and metadata events, and is dropped
            // together with the player.
            dbEventLogger = new DBEventLogger(trackSelector);
            player.addListener(dbEventLogger);
            player.setAudioDebugListener(dbEventLogger);
            player.setVideoDebugListener(dbEventLogger);
            player.setMetadataOutput(dbEventLogger);

            simpleExoPlayerView.setPlayer(player);
            // shouldAutoPlay keeps the play-when-ready state saved by releasePlayer across player
            // instances.
            player.setPlayWhenReady(shouldAutoPlay);
            playerNeedsSource = true;
        }

        if (playerNeedsSource) {
            if (Util.maybeRequestReadExternalStoragePermission(getActivity(), url)) {
                // While the permission request is pending nothing is built; playerNeedsSource stays
                // true, so a later initializePlayer() still builds the source.
                return;
            } else {
                // Every load gets a new UdpDataSource with a 3000-byte maximum packet size and a
                // 100000 ms socket timeout.
                DataSource.Factory mediaDataSourceFactory = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return new UdpDataSource(null, 3000, 100000);
                    }
                };

                // Only a TsExtractor is offered, so the stream is parsed as MPEG-TS and nothing
                // else.
                ExtractorsFactory extractorsFactory = new ExtractorsFactory() {
                    @Override
                    public Extractor[] createExtractors() {
                        return new Extractor[]{new TsExtractor(1, new TimestampAdjuster(0),
                                new DefaultTsPayloadReaderFactory())};
                    }
                };

                // The null handler and listener mean no load events are reported from the source.
                MediaSource videoSource = new ExtractorMediaSource(url, mediaDataSourceFactory, extractorsFactory, null, null);
                // The seek must come before prepare(), and resetPosition is false when resuming,
                // so prepare keeps the seek instead of returning to the default position.
                boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
                player.prepare(videoSource, !haveResumePosition, false);
                playerNeedsSource = false;
            }
        }
    }

    /**
     * Clamps a negative position to 0; a non-seekable window stores C.TIME_UNSET, so a later
     * resume starts at that window's default position.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    /**
     * Saves play-when-ready and the resume position before release(); the nulled references make
     * initializePlayer build a new player and source.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            dbEventLogger = null;
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Unsupported video or audio tracks are only logged and do not stop playback.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(getString(R.string.error_unsupported_video));
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(getString(R.string.error_unsupported_audio));
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The end of the stream stops polling and reports normal completion.
        if (state == ExoPlayer.STATE_ENDED) {
            progressBar.setVisibility(View.GONE);
            L.d("onCompletion");
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(false);
        } else if (state == ExoPlayer.STATE_READY) {
            // Pixel shifting is scheduled only when a player config exists and enables it.
            if (PlayerConfigBackFile.getInstance().getPlayerConfig() != null && PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000L);
            }
            progressBar.setVisibility(View.GONE);
            // Reports the player's duration and restarts progress polling each time the player
            // reaches STATE_READY.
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

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        L.w("onError: " + e.getMessage());

        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoderName means no decoder was instantiated, so the cause is a failed
                // query, a missing secure decoder or a missing decoder for the MIME type.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            L.e(errorString);
        }
        playerNeedsSource = true;
        // Falling behind the live window clears the resume position and prepares a new source on
        // the same player at the live default position.
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            // Any other error shows an on-screen message, removes the activity's widgets on the UI
            // thread, replaces the forced advance and completes after 10 seconds.
            UIUtils.displayScreenMessage(R.drawable.bnr_downloading, R.drawable.ic_flag, R.string.message_error_playing_network_stream, e.getCause().getMessage(), false, getActivity(), false, R.id.mediaContentView, true);

            if (getActivity() != null && getActivity() instanceof PlayerActivity) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PlayerActivity) getActivity()).removeAllWidgets();
                    }
                });
            }
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    onCompletion(false, true);
                }
            }, TimeUnit.SECONDS.toMillis(10));
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        // The position is recorded only while a source is pending, so a rebuild after an error can
        // resume from it.
        if (playerNeedsSource) {
            updateResumePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        L.v("onPlaybackParametersChanged: playback parameters have been changed");
    }

    /**
     * Polls the player position once a second on its own thread and passes it to onProgress until
     * stop() is called; the AtomicBoolean makes the flag visible across threads, but a running
     * iteration may still report once more after stop(). Exceptions, interrupts included, are
     * ignored and polling continues.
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
                    if (player != null) {
                        onProgress(player.getCurrentPosition());
                    }
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }
            }
        }
    }


}
