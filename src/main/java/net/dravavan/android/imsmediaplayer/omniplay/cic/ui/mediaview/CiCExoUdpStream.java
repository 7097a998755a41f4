/*
 * Plays a live MPEG-TS stream received over UDP with ExoPlayer, inside the media-view lifecycle
 * that CiCBaseMedia supplies. onCreateView sets up the view, may schedule an advance to the next
 * queue item, and calls initializePlayer. initializePlayer builds the player once and prepares a
 * UDP-backed extractor source whenever playerNeedsSource is set. Player events then drive
 * completion: STATE_READY reports the duration and starts a MediaObserver thread that reports the
 * position every second, STATE_ENDED and most errors end the item through onCompletion, and a
 * behind-live-window error re-prepares the source in place. The static mHandler set by newInstance
 * schedules the next-item and error runnables, and onDestroyView cancels them.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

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
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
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

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBEventLogger;

public class CiCExoUdpStream extends CiCBaseMedia implements View.OnClickListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener {
    /**
     * Static, so each newInstance call replaces it for every instance; onCreateView,
     * onPlayerError, the observer and onDestroyView all post to it or cancel on it, so it must be
     * set through newInstance before any of them run.
     */
    private static Handler mHandler;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Installed in onCreateView as the process-wide default CookieHandler; ACCEPT_ORIGINAL_SERVER
     * accepts cookies only from the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    private Handler mainHandler;
    private SimpleExoPlayerView simpleExoPlayerView;
    private View view;
    private DBEventLogger dbEventLogger;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private final Handler mHandlerPixelShift = new Handler();
    /**
     * Saved from getPlayWhenReady in releasePlayer and applied to the next player that
     * initializePlayer builds.
     */
    private boolean shouldAutoPlay;
    /**
     * Set when a player is created or after an error; initializePlayer prepares a new source only
     * while it is true.
     */
    private boolean playerNeedsSource;
    /**
     * C.INDEX_UNSET means there is no saved window, so initializePlayer prepares with a position
     * reset instead of seeking.
     */
    private int resumeWindow;
    private long resumePosition;
    ProgressBar progressBar;
    private MediaObserver mObserver = null;

    /**
     * Media info and settings go into the fragment arguments; the handler goes into the static
     * field instead, so a later call also changes it for fragments that already exist.
     */
    public static CiCExoUdpStream newInstance(MediaInfo currentMediaInfo,  CiCPlayerSettings ciCPlayerSettings, Handler mHandlerCiCMain) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", currentMediaInfo);
        args.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", ciCPlayerSettings);
        CiCExoUdpStream fragment = new CiCExoUdpStream();
        fragment.setArguments(args);
        mHandler = mHandlerCiCMain;
        return fragment;
    }

    /**
     * Only source errors can qualify; the cause chain is walked from the source exception, so a
     * BehindLiveWindowException wrapped at any depth is found, and the method returns false once
     * the chain runs out.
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
    public void onCreateView(View view, Activity activity) {
        this.mActivity =activity;
        this.mView = view;
        try {
            PlayerApp.getInstance().getBus().register(this);
            // An advance is scheduled only when the queue holds more than one item; a single item
            // ends only through player state or errors.
            if (ciCPlayerSettings != null && ciCPlayerSettings.getMediaQueue().size() > 1) {
                long mMillisInFuture = mMediaInfo.getDuration(); // total time for timer
                // Duration is clamped to at least 10 ms and 50 000 ms of slack is added, so a 30
                // 000 ms item advances after 80 000 ms even if the stream never ends.
                if (mMillisInFuture < 10) {
                    mMillisInFuture = 10;
                }
                // Any pending advance is removed first, so recreating the view never leaves two of
                // them scheduled.
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                mHandler.postDelayed(mPlayNextMediaRunnable, 50000 + mMillisInFuture);
            }

            // A new view starts playing automatically, with no saved resume position.
            shouldAutoPlay = true;
            clearResumePosition();
            mainHandler = new Handler();

            // The default is replaced only when it differs, so repeated view creation does not
            // reset it.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            progressBar = (ProgressBar) view.findViewById(R.id.rtpUdpProgressBar);
            simpleExoPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.playerViewStream);
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setControllerVisibilityListener(this);
            simpleExoPlayerView.requestFocus();
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.hideController();
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            // Playback start is reported before the player exists; onStarted follows later, from
            // STATE_READY.
            onMediaPlaybackStarted(mMediaInfo);
            initializePlayer();
        } catch (Exception e) {
            L.e("Error", e);
            // Any setup failure ends the item as errored at once, stopping the observer if one is
            // running.
            if (mObserver!=null)
                mObserver.stop();
            onCompletion(true);
        }
    }


    private void clearResumePosition() {
        // Clearing both values makes the next prepare start at the default position rather than
        // seek.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Only the progress thread stops; the player keeps playing.
     */
    @Override
    public void onPause() {
        if (mObserver!=null)
            mObserver.stop();
    }

    @Override
    public void onResume() {
        // The old observer is replaced by a new polling thread; STATE_READY does the same, so
        // whichever runs last owns mObserver.
        if (mObserver!=null) {
            mObserver.stop();
            mObserver = null;
        }
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {
        // Polling stops and both pending runnables are cancelled before the player is released, so
        // neither scheduled runnable calls onCompletion after the view is gone.
        if (mObserver!=null) {
            mObserver.stop();
            mObserver = null;
        }
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mErrorCompletionRunnable);
        releasePlayer();
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }

        if (simpleExoPlayerView !=null)
            simpleExoPlayerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {}

    private void initializePlayer() {
        // The media info's file name is parsed as the stream URI.
        String url = mMediaInfo.getFileName();
        L.d("Url:" + url);
        L.d("duration: " + mMediaInfo.getDuration());
        Uri uri = Uri.parse(url);

        // The player is built only when none exists; releasePlayer nulls it, so the next call
        // rebuilds it with the saved shouldAutoPlay.
        if (player == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(mActivity, trackSelector);
            player.addListener(this);

            // The logger shares the track selector and receives player events plus audio, video
            // and metadata debug output.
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
            // If a storage-permission request was started for this URI, preparation stops and
            // playerNeedsSource stays true, so a later call can retry.
            if (Util.maybeRequestReadExternalStoragePermission(mActivity, uri)) {
                return;
            }

            DataSource.Factory mediaDataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    // Each load opens a UdpDataSource with no transfer listener, a 3000-byte
                    // maximum packet size and a 100000 ms socket timeout.
                    return new UdpDataSource(null, 3000, 100000);
                }
            };
            ExtractorsFactory extractorsFactory = new ExtractorsFactory() {
                @Override
                public Extractor[] createExtractors() {
                    // Only a TS extractor is offered, so the stream must be MPEG-TS; it gets
                    // extractor mode 1 and a TimestampAdjuster whose first-sample offset is 0.
                    return new TsExtractor[] {new TsExtractor(1,
                            new TimestampAdjuster(0), new DefaultTsPayloadReaderFactory())};
                }
            };

            // With a null event handler and listener, load errors reach this class only through
            // onPlayerError.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, mediaDataSourceFactory,
                    extractorsFactory, null, null);

            // If a window was saved, the player seeks there and prepares without resetting
            // position; otherwise resetPosition is true and playback starts at the default
            // position.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(mediaSource, !haveResumePosition, false);
            playerNeedsSource = false;
        }

        // The settings receive the current player; releasePlayer later hands them null.
        if(ciCPlayerSettings != null)
            ciCPlayerSettings.setCicPlayer(player);
    }

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // Unseekable windows save TIME_UNSET; a negative position is clamped to 0.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    /**
     * Play state and position are captured before release so initializePlayer can restore them; a
     * second call does nothing because player is already null.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            if(ciCPlayerSettings != null)
                ciCPlayerSettings.setCicPlayer(player);
            trackSelector = null;
            dbEventLogger = null;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Unsupported video or audio tracks are only logged; playback continues.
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
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The end of the stream hides the spinner, stops polling and completes normally.
        if(playbackState == ExoPlayer.STATE_ENDED) {
            if(progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
            L.d("onCompletion");
            if (mObserver!=null)
                mObserver.stop();
            onCompletion(false);
        } else if (playbackState == ExoPlayer.STATE_READY) {
            if(progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
            onStarted(player.getDuration());
            if (mObserver!=null) {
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
        // Decoder-initialisation failures are turned into a message that is only logged.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoder name means no decoder was obtained, whether from a query failure,
                // a missing secure decoder or no decoder for the mime type; a non-null name means
                // that decoder failed to instantiate.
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
        // Every error marks the source for re-preparation, whichever branch follows.
        playerNeedsSource = true;
        // Falling behind the live window clears the resume position and re-prepares the existing
        // player at once; any other error ends the item as errored after 10 000 ms.
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            mHandler.postDelayed(mErrorCompletionRunnable, TimeUnit.SECONDS.toMillis(10));
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        if (playerNeedsSource) {
            // Keep the resume position current while the player waits for a new source.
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
     * Runs on its own thread: once per second it reports the player's position through onProgress
     * and counts polls at or below zero.
     */
    private class MediaObserver implements Runnable
    {
        /**
         * A positive position never resets this count, so it builds up over the whole item; the
         * 11th zero poll posts error completion 5 s later and starts the count again.
         */
        int zeroProgressCount = 0;
        /**
         * Atomic, so a stop set on the main thread is seen by the polling thread.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop(){
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    if(player != null) {
                        onProgress(player.getCurrentPosition());
                        if(player.getCurrentPosition() <=0)
                            zeroProgressCount++;
                        if(zeroProgressCount > 10) {
                            zeroProgressCount = 0;
                            if (mActivity != null) {
                                mHandler.postDelayed(mErrorCompletionRunnable, TimeUnit.SECONDS.toMillis(5));
                            }
                        }
                    }

                    // Exceptions, including interruption of the sleep, are logged and the loop
                    // carries on until stop is set.
                    Thread.sleep(1000);
                }
                catch (Exception e) {
                    L.v("Error in media observer: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Ends the item as errored after stopping the observer.
     */
    private final Runnable mErrorCompletionRunnable = new Runnable()
    {
        public void run() {
            if (mObserver != null)
                mObserver.stop();
            onCompletion(true);
        }
    };

    /**
     * Posted by the queue timer in onCreateView; unlike the error path it releases the player
     * itself before completing normally.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable()
    {
        public void run() {
            if (mObserver!=null)
                mObserver.stop();
            releasePlayer();
            onCompletion(false);
        }
    };
}
