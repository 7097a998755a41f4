/*
 * Plays one YouTube video as a media item in a chromeless YouTubePlayerView. The item ends when
 * the video ends, when its duration elapses, or when it stays paused, stopped or buffering for
 * TIMEOUT_DELAY. onCreateView builds and initializes the view, and on success the player loads the
 * video id. onLoaded then reports the start, schedules mPlayNextMediaRunnable for the video's
 * length and starts a MediaObserver that polls the play position every second. Playback events arm
 * or cancel mForceCompleteRunnable on the static handler, and every completion path cancels both
 * runnables. onPause and onResume stop and restart the observer, and onDestroyView releases the
 * player.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;

public class CiCYoutube extends CiCBaseMedia implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {

    /**
     * 1000 * 15 = 15000 ms, the fifteen seconds a stall may last before the item is completed.
     */
    private static final long TIMEOUT_DELAY = 1000 * 15;

    /**
     * Static, so every CiCYoutube instance shares it, and each newInstance call replaces it.
     */
    private static Handler mHandler;
    private YouTubePlayerView mYouTubePlayerView;
    private YouTubePlayer mYouTubePlayer;

    private MediaObserver mObserver = null;

    private static final String YOU_TUBE_PREVIEW_URL = "http://img.youtube.com/vi/%s/maxresdefault.jpg";

    /**
     * Fires when the reported duration has elapsed after loading. It cancels the force-complete
     * timer so that timer cannot complete the item as well.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }

            if (mForceCompleteRunnable != null) {
                mHandler.removeCallbacks(mForceCompleteRunnable);
            }

            onCompletion();
        }
    };

    /**
     * Completes the media when playback stays paused, stopped or buffering longer than the timeout.
     */
    private final Runnable mForceCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }

            // Cancels the duration timer so it does not complete the item a second time later.
            if (mPlayNextMediaRunnable != null) {
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
            }

            onCompletion();
        }
    };

    /**
     * Puts the media info and settings into the arguments bundle and keeps the handler in the
     * static field, replacing any handler stored earlier.
     */
    public static CiCYoutube newInstance(MediaInfo _mediaInfo, CiCPlayerSettings _ciCPlayerSettings, Handler _mHandler) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_MEDIA_INFO", _mediaInfo);
        bundle.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", _ciCPlayerSettings);
        CiCYoutube fragment = new CiCYoutube();
        fragment.setArguments(bundle);

        mHandler = _mHandler;
        return fragment;
    }

    /**
     * Cancels both timers, then reports completion. It does not stop the observer, so every caller
     * stops it first.
     */
    private void removeObserverAndPlayNext(boolean hasError) {

        if (mForceCompleteRunnable != null) {
            mHandler.removeCallbacks(mForceCompleteRunnable);
        }

        if (mPlayNextMediaRunnable != null) {
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
        }

        onCompletion(hasError);
    }

    @Override
    public void onCreateView(View view, Activity _content) {

        mActivity = _content;

        String id = mMediaInfo.getYouTubeVideoId();
        L.d("YouTube video id: " + id);
        L.d("duration: " + mMediaInfo.getDuration());

        // Reported before the player exists. The start with a real duration follows in onLoaded.
        onMediaPlaybackStarted(mMediaInfo);

        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            mYouTubePlayerView = new YouTubePlayerView(this.mActivity);
            mYouTubePlayerView.setLayoutParams(params);

            // Initialization answers later, through onInitializationSuccess or
            // onInitializationFailure on this object.
            mYouTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
            mYouTubePlayerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            L.e("Error", e);

            if (mObserver != null) {
                mObserver.stop();
            }

            // A setup failure completes the item at once with the error flag set.
            removeObserverAndPlayNext(true);
        }
    }

    @Override
    public void onResume() {

        // If the player is still uninitialized after one second, nothing plays. No view means
        // onCreateView failed and the item has already ended.
        if (mYouTubePlayerView != null) {
            mYouTubePlayerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mYouTubePlayer != null) {
                        mYouTubePlayer.play();
                    }
                }
            }, 1000);
        }

        // Restarts progress polling, since onPause stopped the previous observer.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }


    @Override
    public void onPause() {
        if (mYouTubePlayer != null) {
            // Pausing here leaves the duration timer pending, so the item can still complete while
            // the view is paused.
            mYouTubePlayer.pause();
        }

        if (mObserver != null) {
            mObserver.stop();
        }
    }

    @Override
    public void onDestroyView() {

        if (mObserver != null) {
            mObserver.stop();
        }

        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
            // Nulled after release so that later callbacks, such as the delayed play in onResume,
            // skip the released player.
            mYouTubePlayer = null;
        }

        if (mPlayNextMediaRunnable != null) {
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
        }

        if (mForceCompleteRunnable != null) {
            mHandler.removeCallbacks(mForceCompleteRunnable);
        }

        if (mYouTubePlayerView != null) {
            mYouTubePlayerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                        boolean wasRestored) {
        mYouTubePlayer = youTubePlayer;
        youTubePlayer.setPlayerStateChangeListener(this);
        youTubePlayer.setShowFullscreenButton(false);
        // CHROMELESS shows no player controls, and the full-screen button is also hidden, so the
        // player offers no on-screen controls.
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        youTubePlayer.setPlaybackEventListener(this);

        // A restored player keeps its current video, so the video is loaded only on a fresh
        // initialization.
        if (!wasRestored) {
            youTubePlayer.loadVideo(mMediaInfo.getYouTubeVideoId());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        L.d("onInitializationFailure: " + youTubeInitializationResult.name());

        if (mObserver != null) {
            mObserver.stop();
        }

        removeObserverAndPlayNext(true);
    }

    @Override
    public void onLoading() {
        L.d("onLoading");
    }

    @Override
    public void onLoaded(String s) {
        L.d("onLoaded");

        if (mYouTubePlayer != null) {
            // The same duration drives both the start report and the completion delay. For
            // example, a 212000 ms video completes 212 seconds after loading, unless onVideoEnded
            // comes first.
            onStarted(mYouTubePlayer.getDurationMillis());
            mHandler.postDelayed(mPlayNextMediaRunnable, mYouTubePlayer.getDurationMillis());
        }

        // Replaces any running observer so that only one thread polls the position.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {
        L.d("onVideoStarted");
    }

    @Override
    public void onVideoEnded() {

        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        // Move to the next media
        removeObserverAndPlayNext(false);
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {

        if (mObserver != null) {
            mObserver.stop();
        }

        L.v("errorReason:" + errorReason);
        removeObserverAndPlayNext(true);
    }


    @Override
    public void onPlaying() {
        L.d("onPlaying");
        // Once playback resumes, any pending stall timeout is cancelled.
        mHandler.removeCallbacks(mForceCompleteRunnable);
    }

    @Override
    public void onPaused() {
        L.d("onPaused");
        mHandler.removeCallbacks(mForceCompleteRunnable);
        // Removing before posting keeps a single timer, so a second pause restarts the 15-second
        // count instead of adding another.
        mHandler.postDelayed(mForceCompleteRunnable, TIMEOUT_DELAY);
    }

    @Override
    public void onStopped() {
        L.d("onStopped");
        mHandler.removeCallbacks(mForceCompleteRunnable);
        mHandler.postDelayed(mForceCompleteRunnable, TIMEOUT_DELAY);
    }

    @Override
    public void onBuffering(boolean b) {
        L.d("onBuffering: " + b);

        if (b) {
            // When buffering starts the timeout is armed without first removing an older one, and
            // when buffering ends every pending force-complete is cancelled.
            mHandler.postDelayed(mForceCompleteRunnable, TIMEOUT_DELAY);
        } else {
            mHandler.removeCallbacks(mForceCompleteRunnable);
        }
    }

    @Override
    public void onSeekTo(int i) {
        L.d("onSeekTo: " + i);
    }

    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    // Reads the real play position from the player each second, unlike the counted
                    // position in the web view.
                    onProgress(mYouTubePlayer.getCurrentTimeMillis());
                    Thread.sleep(1000);
                } catch (Exception e) {
                    L.v("Error in media observer: " + e.getMessage());
                }
            }
        }
    }
}
