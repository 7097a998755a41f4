/*
 * Hosts one ExoPlayback in the fragment's view. onCreateView hides the unused controls, reports
 * the start of the item, then builds the playback with the DRM type from getDrmType and starts it;
 * onDestroyView releases it. Playback callbacks are forwarded to the base fragment's onStarted,
 * onProgress and onCompletion. ExoPlayback builds the player, an optional Widevine session manager
 * and a local or DASH source. Every way of finishing goes through end(), which releases the player
 * before it reports.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.conax.HttpMediaConaxDrmCallback;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBDashMediaSource;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBEventLogger;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBHttpMediaDrmCallback;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

/**
 * Full-screen DB_DRM video: the DASH manifest of the media's ISM file name played through
 * ExoPlayer with Widevine keys fetched by DBHttpMediaDrmCallback (the full-screen form of
 * CiCExoDBDRMVideo). The item ends when the stream ends, 5 s after its planned duration at the
 * latest, or 10 s after an error, which is shown as a screen message.
 */
public class ExoDBDRMVideoFragment extends BaseMediaFragment {

    /**
     * How long the error message stays before the item is completed: 10000 ms.
     */
    private static final long ERROR_DISPLAY_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Created in onCreateView and released in onDestroyView; null while no view has been created.
     */
    private ExoPlayback playback;

    public static ExoDBDRMVideoFragment newInstance(MediaInfo info) {
        return withMedia(new ExoDBDRMVideoFragment(), info);
    }

    /**
     * Shared with subclasses, so each newInstance stores the MediaInfo under EXTRA_KEY_MEDIA_INFO
     * the same way and returns its own fragment type.
     */
    static <F extends BaseMediaFragment> F withMedia(F fragment, MediaInfo info) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_MEDIA_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    /** The key source: ExoPlayback.DRM_DB here, DRM_CONAX in ExoDRMVideoFragment. */
    protected int getDrmType() {
        return ExoPlayback.DRM_DB;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_db_stream, container, false);
        // The null check skips views the layout lacks; the ones found are hidden because this
        // fragment shows no controls, debug text or retry button.
        for (int id : new int[]{R.id.controls_root, R.id.debug_text_view, R.id.retry_button}) {
            View unused = view.findViewById(id);
            if (unused != null) unused.setVisibility(View.GONE);
        }
        // Reported before the player is built, so it is sent even when start() fails.
        onMediaPlaybackStarted(mMediaInfo);
        // getDrmType is resolved here, so a subclass override picks the key source for the whole
        // playback.
        playback = new ExoPlayback(getActivity(), (SimpleExoPlayerView) view.findViewById(R.id.player_view),
                mMediaInfo, getDrmType(), new ExoPlayback.Listener() {
            @Override
            public void onPlaybackReady(long durationMs) {
                onStarted(durationMs);
            }

            @Override
            public void onPlaybackProgress(long positionMs) {
                onProgress(positionMs);
            }

            @Override
            public void onPlaybackEnded(boolean error) {
                if (!error) {
                    // A stream end or planned end completes the item at once.
                    onCompletion(false, false);
                    return;
                }
                // As DBStreamVideoFragment: show the error, then move on; the handler is not
                // this view's, so replacing the view by the message does not cancel it.
                if (getActivity() != null) {
                    UIUtils.displayScreenMessage(R.drawable.bnr_downloading, R.drawable.ic_flag,
                            R.string.message_error_playing_broadcast, R.string.label_empty, false,
                            getActivity(), false, R.id.mediaContentView, true);
                }
                // Uses a main-looper handler, not one tied to this fragment's view, and runs the
                // completion 10 s later.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onCompletion(false, true);
                    }
                }, ERROR_DISPLAY_MS);
            }
        });
        // A start failure comes back through onPlaybackEnded(true), so the returned player is not
        // checked here.
        playback.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no view was ever created.
        if (playback != null) {
            playback.release();
        }
    }

    /**
     * One ExoPlayer playing one MediaInfo into a SimpleExoPlayerView, shared by the full-screen DRM
     * fragments and the CiC video views. DRM_NONE plays the local file; DRM_DB and DRM_CONAX play
     * the DASH manifest of getISMFileName() or getFileName() with Widevine keys from
     * DBHttpMediaDrmCallback or HttpMediaConaxDrmCallback. Listener calls arrive on the main thread, and
     * onPlaybackEnded at most once and never after release().
     */
    public static class ExoPlayback implements ExoPlayer.EventListener {

        /**
         * Key sources. DRM_NONE plays the local file with no session manager and no planned-end
         * timer; the other two build a DASH source and a Widevine session.
         */
        public static final int DRM_NONE = 0;
        public static final int DRM_DB = 1;
        public static final int DRM_CONAX = 2;

        public interface Listener {
            void onPlaybackReady(long durationMs);

            void onPlaybackProgress(long positionMs);

            /** At the end of the media or of its planned time (false), or on an error (true). */
            void onPlaybackEnded(boolean error);
        }

        /**
         * Static, so all playbacks in the process share one bandwidth estimate for adaptive track
         * selection.
         */
        private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

        private final Activity activity;
        private final SimpleExoPlayerView playerView;
        private final MediaInfo mediaInfo;
        private final int drmType;
        private final Listener listener;
        /**
         * Main-looper handler. It runs the progress and planned-end timers, posted ends and error
         * handling, and it receives media source and DRM events.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SimpleExoPlayer player;
        private DBEventLogger eventLogger;
        private DBHttpMediaDrmCallback dbDrmCallback;
        /**
         * Makes onPlaybackReady fire only on the first READY state, not after each rebuffer.
         */
        private boolean ready;
        /**
         * Set by release(); end() and the posted error handler check it.
         */
        private boolean ended;

        /**
         * Reports the position every 1000 ms from the first READY state. It stops when release()
         * removes it or when it finds player null.
         */
        private final Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    listener.onPlaybackProgress(player.getCurrentPosition());
                    handler.postDelayed(this, 1000);
                }
            }
        };

        /**
         * Ends a DRM stream as a normal end once its planned time plus 5 s has passed.
         */
        private final Runnable plannedEndRunnable = new Runnable() {
            @Override
            public void run() {
                end(false);
            }
        };

        public ExoPlayback(Activity activity, SimpleExoPlayerView playerView, MediaInfo mediaInfo, int drmType,
                           Listener listener) {
            this.activity = activity;
            this.playerView = playerView;
            this.mediaInfo = mediaInfo;
            this.drmType = drmType;
            this.listener = listener;
        }

        /**
         * Returns the player, or null when it could not be made; the failure is then reported as
         * an error end, posted so that it never arrives inside this call.
         */
        public SimpleExoPlayer start() {
            try {
                // Installs a process-wide cookie manager only when none is set, so one that is
                // already installed is kept.
                if (CookieHandler.getDefault() == null) {
                    CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
                }
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));
                // The logger must exist before buildDrmSessionManager runs, because that method
                // hands it to the session manager as its event listener.
                eventLogger = new DBEventLogger(trackSelector);
                // buildDrmSessionManager must run before buildMediaSource because it sets
                // dbDrmCallback. The last argument is ExoPlayer's extension renderer mode: 1 is on
                // and 0 is off.
                player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, new DefaultLoadControl(),
                        buildDrmSessionManager(), PlayerApp.getInstance().useExtensionRenderers() ? 1 : 0);
                player.addListener(this);
                player.addListener(eventLogger);
                player.setAudioDebugListener(eventLogger);
                player.setVideoDebugListener(eventLogger);
                player.setMetadataOutput(eventLogger);
                playerView.setVisibility(View.VISIBLE);
                // No transport controls are shown; the item is driven only by its own timers and
                // player events.
                playerView.setUseController(false);
                playerView.hideController();
                // 0 is RESIZE_MODE_FIT, which keeps the aspect ratio.
                playerView.setResizeMode(mediaInfo.getStretchMode() == MediaInfo.StretchMode.KEEP
                        ? 0 : AspectRatioFrameLayout.RESIZE_MODE_FILL);
                playerView.setPlayer(player);
                // playWhenReady is set before prepare, so playback starts as soon as the first
                // READY state is reached.
                player.setPlayWhenReady(true);
                // Resets both position and state, so each start begins at the start with no
                // leftover timeline.
                player.prepare(buildMediaSource(), true, true);
                if (drmType != DRM_NONE) {
                    // Streams may never report their end, so they stop 5 s after the planned time.
                    handler.postDelayed(plannedEndRunnable, Math.max(10, mediaInfo.getDuration()) + 5000);
                }
            } catch (UnsupportedDrmException e) {
                L.e(activity.getString(e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown));
                postEnd(true);
            } catch (Exception e) {
                // If the exception came after the player was created, the player stays in place
                // until the posted end releases it, so the returned value may be non-null here.
                L.e("Cannot start playback of " + mediaInfo.getFileName(), e);
                postEnd(true);
            }
            return player;
        }

        /**
         * Can be called more than once: the timers are removed each time, but the player is
         * released and nulled only once. Setting ended also silences end() and any error handling
         * still queued.
         */
        public void release() {
            ended = true;
            handler.removeCallbacks(progressRunnable);
            handler.removeCallbacks(plannedEndRunnable);
            if (player != null) {
                player.release();
                player = null;
            }
            if (playerView != null) {
                playerView.setVisibility(View.GONE);
            }
        }

        /**
         * A null manager means the player gets no DRM session, which is what the clear local file
         * needs.
         */
        private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager() throws UnsupportedDrmException {
            if (drmType == DRM_NONE) {
                return null;
            }
            HttpDataSource.Factory httpFactory = PlayerApp.getInstance().buildHttpDataSourceFactory(null);
            MediaDrmCallback callback;
            if (drmType == DRM_DB) {
                // Kept in a field so buildMediaSource can pass it to DBDashMediaSource; it stays
                // null for Conax.
                callback = dbDrmCallback = new DBHttpMediaDrmCallback(httpFactory,
                        PlayerApp.getInstance().getImsContentServer(), this, (int) mediaInfo.getMediaID());
            } else {
                // No default licence URL: the key requests carry the one named in the manifest.
                callback = new HttpMediaConaxDrmCallback(null, httpFactory,
                        PlayerApp.getInstance().getImsContentServer(), this);
            }
            // Widevine through the platform MediaDrm, with no optional key request parameters; DRM
            // events are delivered on the main handler to eventLogger.
            return new DefaultDrmSessionManager<FrameworkMediaCrypto>(C.WIDEVINE_UUID,
                    FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID), callback, null, handler, eventLogger);
        }

        private MediaSource buildMediaSource() {
            // This factory is built with the shared bandwidth meter and feeds the chunk source, so
            // segment downloads inform adaptive selection; the manifest loader gets a factory
            // built with null instead.
            DataSource.Factory dataFactory = PlayerApp.getInstance().buildDataSourceFactory(BANDWIDTH_METER);
            if (drmType == DRM_NONE) {
                return new ExtractorMediaSource(Uri.fromFile(mediaInfo.getLocalFile()), dataFactory,
                        new DefaultExtractorsFactory(), handler, eventLogger);
            }
            // A DRM item is a link typed by its file name (.isml, .mpd); DB_DRM plays its ISM file name.
            Uri uri = Uri.parse(MediaInfo.getManifestFormattedURL(drmType == DRM_DB
                    ? mediaInfo.getISMFileName() : mediaInfo.getFileName()));
            // The Conax source gets no DB callback, as in DBStreamVideoFragment.
            return new DBDashMediaSource(uri, PlayerApp.getInstance().buildDataSourceFactory(null),
                    new DefaultDashChunkSource.Factory(dataFactory), handler, eventLogger, dbDrmCallback);
        }

        private void postEnd(final boolean error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    end(error);
                }
            });
        }

        private void end(boolean error) {
            // This check, together with release() setting ended, makes a second end a no-op.
            // STATE_ENDED, the planned-end timer and an error can each arrive.
            if (ended) return;
            release();
            listener.onPlaybackEnded(error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The player != null test drops state changes that arrive after release.
            if (playbackState == ExoPlayer.STATE_READY && !ready && player != null) {
                ready = true;
                // For a stream of unknown length ExoPlayer reports C.TIME_UNSET; the value is
                // passed on as it is.
                listener.onPlaybackReady(player.getDuration());
                handler.post(progressRunnable);
            } else if (playbackState == ExoPlayer.STATE_ENDED) {
                end(false);
            }
        }

        /**
         * The DRM callbacks report from their own thread, so the error is handled on the main
         * one. Falling behind a live window restarts at the live edge; anything else ends.
         */
        @Override
        public void onPlayerError(final ExoPlaybackException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because the playback may have ended or been
                    // released between the error and this run.
                    if (ended || player == null) return;
                    L.w("Playback error: " + e.getMessage());
                    // Only source errors are searched; the cause chain is walked until a
                    // BehindLiveWindowException is found or the chain ends.
                    Throwable cause = e.type == ExoPlaybackException.TYPE_SOURCE ? e.getSourceException() : null;
                    while (cause != null && !(cause instanceof BehindLiveWindowException)) {
                        cause = cause.getCause();
                    }
                    if (cause != null) {
                        // Rebuilds the source and prepares again with the position reset but the
                        // state kept, which restarts at the live edge. ready stays true, so
                        // onPlaybackReady is not sent again.
                        player.prepare(buildMediaSource(), true, false);
                    } else {
                        end(true);
                    }
                }
            });
        }

        /**
         * The remaining EventListener callbacks are required by the interface and do nothing.
         */
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    }
}
