/*
 * Plays one network stream received over UDP as an MPEG transport stream with ExoPlayer, as one
 * item in the player's media rotation. onCreateView schedules an advance to the next media when
 * the plan table holds more than one row, sets up the view and calls initializePlayer.
 * initializePlayer builds the player once and prepares a UDP source whenever playerNeedsSource is
 * set. After that, player callbacks drive the flow: READY starts a MediaObserver polling thread
 * and optional pixel shifting, while ENDED and errors lead to onCompletion. The observer, both
 * handlers and the player are shared across these paths; onDestroyView stops the observer, cancels
 * the pixel-shift and next-media runnables and releases the player.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Activity;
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

/**
 * Listens to its own player's events as ExoPlayer.EventListener; the click and
 * controller-visibility callbacks are empty, and the controller is switched off in onCreateView.
 */
public class ExoUdpStreamFragment extends BaseMediaFragment implements
        View.OnClickListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener {

    private View view;
    /**
     * Runs only mPixelShiftRunnable. Both handlers bind to the looper of the thread that
     * constructs the fragment, so their posted runnables run there.
     */
    private final Handler mHandlerPixelShift = new Handler();
    private final Handler mHandler = new Handler();
    /**
     * Body of the polling thread. Each resume and each READY state replaces it with a new instance
     * after telling the old one to stop, and every path that ends playback stops it so its loop
     * exits.
     */
    private MediaObserver mObserver = null;
    /**
     * Advances the rotation when this media's scheduled time runs out: it stops polling, releases
     * the player, then reports completion.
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
    /**
     * Shared by every instance; AdaptiveTrackSelection reads its bandwidth estimates.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide CookieHandler default in onCreateView; ACCEPT_ORIGINAL_SERVER
     * keeps only cookies whose domain matches the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Set only when the host is a PlayerActivity, which is why later code casts it without a
     * check. When it is null, the stall and error paths skip the widget cleanup.
     */
    private Activity activity;

    ProgressBar progressBar;

    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    /**
     * True when the player exists but has no prepared source. It is set when the player is built
     * and after any playback error, and cleared once prepare is called.
     */
    private boolean playerNeedsSource;

    /**
     * Carries the play-when-ready flag across releasePlayer and the next initializePlayer.
     */
    private boolean shouldAutoPlay;
    private DefaultTrackSelector trackSelector;
    private DBEventLogger dbEventLogger;
    private Handler mainHandler;


    /**
     * Window index and position to seek to when a new source is prepared; C.INDEX_UNSET means
     * start from the default position.
     */
    private int resumeWindow;
    private long resumePosition;

    private RelativeLayout rootLayout;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Passes mediaInfo through the fragment arguments so it survives the system recreating the
     * fragment.
     */
    public static ExoUdpStreamFragment newInstance(MediaInfo mediaInfo) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        ExoUdpStreamFragment fragment = new ExoUdpStreamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Walks the whole cause chain of a source error because the BehindLiveWindowException can be
     * wrapped; renderer and other error types return false at once.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing cached copy does not stop the stream from playing. Only a stale exists-local
        // flag is cleared and written back, and only when it was set.
        if (!(mMediaInfo.getLocalFile() != null
                && mMediaInfo.getLocalFile().exists())) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
        }
        if ((getActivity() != null) && (getActivity() instanceof PlayerActivity)) {
            activity = getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_network_exo_video, container, false);
        try {
            PlayerApp.getInstance().getBus().register(this);
            // getFilesCount also returns 0 when the fragment is detached or the query fails, so no
            // advance timer is set in those cases either.
            if (getFilesCount() > 1) {
                //If this is the only video file/stream, do not bother to set
                // a timer to move on. Just go ahead and keep streaming it
                long mediaDuration = mMediaInfo.getDuration();
                //Always use a minimum duration of 10
                if (mediaDuration < 10) {
                    mediaDuration = 10;
                }
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                // Removing first keeps at most one pending advance. The delay is the duration plus
                // 5000, taken as milliseconds: a duration of 3 is raised to 10 and gives a 5010 ms
                // delay.
                mHandler.postDelayed(mPlayNextMediaRunnable, mediaDuration + 5000);
            }
            shouldAutoPlay = true;
            clearResumePosition();
            mainHandler = new Handler();
            // Sets the process-wide default only when it differs, so repeated views reuse the one
            // static manager.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            progressBar = (ProgressBar) view.findViewById(R.id.rtpUdpProgressBar);
            rootLayout = (RelativeLayout)view.findViewById(R.id.mainLayout);
            simpleExoPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
            simpleExoPlayerView.setControllerVisibilityListener(this);
            simpleExoPlayerView.requestFocus();
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.hideController();
            // Reports the start before the player is built; onStarted follows later, once the
            // player reaches READY.
            onMediaPlaybackStarted(mMediaInfo);

            initializePlayer();

        } catch (Exception e) {
            L.e("Error", e);
            //If there is an error, finish playback of this media
            if (mObserver != null) {
                mObserver.stop();
            }
            // The same onCompletion(false, true) call also ends the stall and player-error paths.
            onCompletion(false, true);
        }
        //Disable the previous widget's WebView, to avoid
        // impact of JavaScript when not needed
        if (isAdded()) {

            WebView previousWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
            // Runs only when isSDAvailable is false. Loading about:blank replaces the old page,
            // and clearing the reference means it is done once.
            if (previousWebView != null && !PlayerApp.getInstance().isSDAvailable()) {
                previousWebView.getSettings().setJavaScriptEnabled(false);
                previousWebView.loadUrl("about:blank");
                PlayerApp.getInstance().setPreviousWidgetWebView(null);
            }
        }
        return view;
    }

    /**
     * Makes the next prepare start at the default position with resetPosition true.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops polling but keeps the instance; onResume replaces it with a fresh one.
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
        // A new instance is needed because a stopped observer's flag is never reset.
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Stops polling and removes the pixel-shift and advance runnables before the player is
        // released.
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
            // Unregistering is wrapped because it can throw; a failure is only logged.
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception ex) {
            L.v("Error in unregistering bus: " + ex.getMessage());
        }
    }

    @Override
    public Bitmap getPreview() {
        // Returns null before the player is built and after release. The cast expects the view to
        // render into a TextureView; getBitmap copies the current frame.
        if (player == null) {
            return null;
        }
        TextureView surfaceView = (TextureView)simpleExoPlayerView.getVideoSurfaceView();

        return surfaceView.getBitmap();
    }

    /**
     * Row count of the media plan table, used only to decide whether to schedule an advance. It is
     * 0 when detached, when the query returns null or when it throws, and the cursor is closed in
     * every case.
     */
    public int getFilesCount() {
        if (getActivity() == null) {
            return 0;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = getActivity().getContentResolver().query(
                    MediaPlanTable.CONTENT_URI, null,
                    null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            } else {
                count = 0;
            }
        } catch (Exception ex) {
            //Do not stop anything if exception occurred. If the files
            // are playing, we should continue to play
            L.e("Error in getting files count : " + ex.getMessage());
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Polls the player once per second on its own thread, reports the position through onProgress
     * and detects a stream that never starts.
     */
    private class MediaObserver implements Runnable {

        /**
         * An AtomicBoolean lets the polling thread see a stop set on the main thread; the loop may
         * still finish its current sleep first.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);
        /**
         * Counts every poll whose position is at or below zero, not only consecutive ones, and is
         * reset only when it passes 10.
         */
        int zeroProgressCount = 0;
        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    if (player != null) {
                        onProgress(player.getCurrentPosition());
                        //If the position of the media stays at zero for more
                        // than 10 checks, treat this as a stalled stream and
                        //switch to new media
                        if (player.getCurrentPosition() <= 0) {
                            zeroProgressCount++;
                        }
                        // The 11th zero reading triggers the stall path; with polls one second
                        // apart, a stream stuck at zero from the start is given up after about 11
                        // seconds. The message is shown on the UI thread and completion follows 5
                        // seconds later, and polling continues until that runnable stops the
                        // observer.
                        if (zeroProgressCount > 10) {
                            zeroProgressCount = 0;
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((PlayerActivity)activity).removeAllWidgets();
                                        UIUtils.displayScreenMessage(
                                                R.drawable.bnr_downloading, R.drawable.ic_flag,
                                                R.string.message_network_stream_not_available,
                                                "",
                                                true, activity, false,
                                                R.id.mediaContentView, true);
                                    }
                                });
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mObserver != null) {
                                        mObserver.stop();
                                    }
                                    onCompletion(false, true);
                                }
                            }, TimeUnit.SECONDS.toMillis(5));
                        }
                    }
                    // The sleep is inside the try, so an interrupt is only logged and the loop
                    // goes on until stop is set.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    L.v("Error in media observer: "
                            + ex.getMessage());
                }
            }
        }
    }

    /**
     * pixelShift reposts this runnable every 5 minutes until onDestroyView removes it.
     */
    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };

    /**
     * Moves the content by 2 pixels toward one side, rotating through the sides on each call. In a
     * left-to-right layout, (2,0,0,0) has a positive start and gives (0,0,2,0); a positive end
     * then gives (0,2,0,0); top gives (0,0,0,2); bottom gives (2,0,0,0) again. Zero padding starts
     * at left.
     */
    private void pixelShift() {
        // Without the layout it only reschedules, so shifting can begin once the view exists.
        if (rootLayout == null) {
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);
            return;
        }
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
        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);
    }

    private void initializePlayer() {
        String file = mMediaInfo.getFileName();
        L.d("Url:" + file);
        L.d("duration: " + mMediaInfo.getDuration());
        Uri uri = Uri.parse(file);

        // Built only when absent. An existing player is reused, as when the behind-live-window
        // path calls back in, and only a new source is prepared for it.
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);

            player.addListener(this);

            // One DBEventLogger receives player, audio, video and metadata events; releasePlayer
            // drops it together with the player.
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
            // Returns without preparing when a storage permission request was started;
            // playerNeedsSource stays true, so a later call to this method can still prepare the
            // source.
            if (Util.maybeRequestReadExternalStoragePermission(getActivity(), uri)) {
                return;
            }
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    // Each source opens a UDP socket with a 3000-byte maximum packet size and a
                    // 100000 ms socket timeout, with no transfer listener.
                    return new UdpDataSource(null, 3000, 100000);
                }
            };

            ExtractorsFactory extractorsFactory = new ExtractorsFactory() {
                @Override
                public Extractor[] createExtractors() {
                    // Only a transport stream extractor is offered. MODE_SINGLE_PMT follows a
                    // single program, and TimestampAdjuster(0) shifts the first sample timestamp
                    // to zero.
                    Extractor[] extractors = {new TsExtractor(TsExtractor.MODE_SINGLE_PMT, new TimestampAdjuster(0),
                            new DefaultTsPayloadReaderFactory())};
                    return extractors;
                }
            };

            // No event handler or listener is attached to the source itself.
            MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

            // With a saved window the player seeks there and prepare keeps that position
            // (resetPosition false); otherwise it resets to the default position. resetState is
            // false in both cases.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(mediaSource, !haveResumePosition, false);
            playerNeedsSource = false;

        }
    }

    /**
     * A position is saved only for a seekable window, clamped at 0. For an unseekable live window
     * it is C.TIME_UNSET, which makes the seek use the window's default position.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    private void releasePlayer() {
        if (player != null) {
            // Saves autoplay and the resume position before release so the next initializePlayer
            // restores them; does nothing when no player exists.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            dbEventLogger = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPositionDiscontinuity() {
        if (playerNeedsSource) {
            // Keep the resume position current while the player waits for a new source.
            updateResumePosition();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // Only logs unsupported video or audio; no playback change is made here.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(getString(R.string.error_unsupported_video));
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(getString(R.string.error_unsupported_audio));
            }
        }

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {
        L.v("onPlaybackParametersChanged: playback parameters have been changed");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ENDED hides the progress bar, stops polling and hands control back through
        // onCompletion().
        if (playbackState == ExoPlayer.STATE_ENDED) {
            progressBar.setVisibility(View.GONE);
            L.d("onCompletion");
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion();
        } else if (playbackState == ExoPlayer.STATE_READY) {
            // Each READY posts the pixel-shift runnable when the config enables it, and replaces
            // the observer with a fresh one, which also resets its zero-position count.
            if ((PlayerConfigBackFile.getInstance().getPlayerConfig() != null) &&
                    PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);
            }
            progressBar.setVisibility(View.GONE);
            // Passes the duration the player knows at READY; ExoPlayer gives C.TIME_UNSET when the
            // duration is unknown, as for a live stream.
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
    public void onPlayerError(ExoPlaybackException e) {
        L.w("onError: " + e.getMessage());
        String errorString = null;
        // Builds a readable message only for decoder initialization failures, and that message is
        // only logged.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for device decoders.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // With no decoder name, none could be chosen: either the decoder query failed, a
                // secure decoder was required, or no decoder handles the MIME type. With a name,
                // that decoder failed to start.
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
        // Set before either branch so that initializePlayer below prepares a new source on the
        // same player.
        playerNeedsSource = true;
        // Falling behind the live window is recovered in place: the resume position is cleared so
        // the new source starts at the window's default position.
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            // Any other error shows a message, removes widgets on the UI thread and ends this
            // media 10 seconds later through onCompletion(false, true).
            UIUtils.displayScreenMessage(
                    R.drawable.bnr_downloading, R.drawable.ic_flag,
                    R.string.message_error_playing_network_stream,
                    e.getCause().getMessage(),
                    false, activity, false,
                    R.id.mediaContentView, true);
            if (activity != null) {
                L.v("step error 1");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PlayerActivity)activity).removeAllWidgets();
                    }

                });
            }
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
    public void onVisibilityChange(int visibility) {
    }

}
