/*
 * Plays one YouTube video in a full-size player view and reports its start, progress and end to
 * the base media fragment. onCreateView builds the view and starts asynchronous initialization.
 * onInitializationSuccess stores the player, registers this fragment as its state and playback
 * listener, and loads the video id from the media info. After loading, two things run until the
 * item ends: a handler timer set to the video's duration, and a polling thread that reports the
 * position about once a second. A 15 second stall timer also ends the item if playback stays
 * paused, stopped or buffering. Each ending path stops the observer and cancels the pending
 * handler timers before completion is reported.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class YoutubeFragment extends BaseMediaFragment
        implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {

    /**
     * Preview image address. getPreview puts the video id into the single %s slot.
     */
    private static final String YOU_TUBE_PREVIEW_URL = "http://img.youtube.com/vi/%s/maxresdefault.jpg";
    /**
     * Stall timeout in milliseconds. 15000 ms is 15 seconds of pause, stop or buffering before
     * mForceCompleteRunnable ends the item.
     */
    private static final long TIMEOUT_DELAY = 15000;
    /**
     * Set in onInitializationSuccess and cleared in onStop. It is also read from the observer
     * thread.
     */
    private YouTubePlayer mYouTubePlayer;
     private YouTubePlayerView mYouTubePlayerView;
    /**
     * True after onStop has released the player, so onStart knows the view must be initialized
     * again.
     */
    private boolean mReleasedOnStop;
    /**
     * Bound to the looper of the thread that creates the fragment, so both runnables run on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Current progress-polling task. onResume and onLoaded replace it, stopping the old one first.
     */
    private MediaObserver mObserver = null;
    /**
     * Duration timer, posted in onLoaded for the video's full length. If no end event has arrived
     * by then, it ends the item itself and cancels the stall timer so that timer cannot end it
     * again.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {

            // stop the observer
            if (mObserver != null) {
                mObserver.stop();
            }
            if (mForceCompleteRunnable != null) {
                mHandler.removeCallbacks(mForceCompleteRunnable);
            }
            onCompletion(false);
        }
    };

    /**
     * Stall timer. onPaused, onStopped and onBuffering(true) post it; onPlaying and
     * onBuffering(false) cancel it. When it fires, the duration timer is cancelled and the item
     * ends.
     */
    private final Runnable mForceCompleteRunnable = new Runnable() {
        @Override
        public void run() {

            // stop the observer
            if (mObserver != null) {
                mObserver.stop();
            }
            if (mPlayNextMediaRunnable != null) {
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
            }
            onCompletion(false);
        }
    };

    /**
     * The media info goes into the arguments bundle, which is kept when the system recreates the
     * fragment.
     */
    public static YoutubeFragment newInstance(MediaInfo mediaInfo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        YoutubeFragment fragment = new YoutubeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        L.d("YouTube video id: "+mMediaInfo.getYouTubeVideoId());
        L.d("duration: "+mMediaInfo.getDuration());
        // Start is reported before the player exists, so the base class hears of the item even if
        // initialization later fails.
        onMediaPlaybackStarted(mMediaInfo);

        try {
            // The view fills its parent. initialize returns at once and answers later through
            // onInitializationSuccess or onInitializationFailure.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mYouTubePlayerView = new YouTubePlayerView(getActivity());
            mYouTubePlayerView.setLayoutParams(relativeParams);
            mYouTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
            return mYouTubePlayerView;
        } catch (Exception e) {
            // If the view cannot be built, no view is returned and mYouTubePlayerView stays null,
            // so onResume and onStart skip their player work.
            L.e("Error", e);

            if (mObserver != null) {
                mObserver.stop();
            }
            removeObserverAndPlayNext(true);
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Play is tried one second after resume. The player is null until initialization succeeds
        // and after onStop, so the call is skipped then. No view means the item has already ended.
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
        // onPause stopped the previous poller, so each resume starts a new thread.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both timers are cancelled so neither fires after the fragment is gone. The player may
        // already be null if onStop released it.
        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
        }
        if (mPlayNextMediaRunnable != null) {
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
        }
        if (mForceCompleteRunnable != null) {
            mHandler.removeCallbacks(mForceCompleteRunnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A player released by onStop is initialized again, and its video loads anew.
        if (mReleasedOnStop && mYouTubePlayerView != null) {
            // The flag is cleared before initialize, so a second onStart without an onStop does
            // not initialize again.
            mReleasedOnStop = false;
            mYouTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The reference is cleared after release so the observer thread and the resume runnable
        // see null instead of a released player. The duration timer goes too: the reload in
        // onStart sets it again.
        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
            mReleasedOnStop = true;
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
        }
        mYouTubePlayer = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mYouTubePlayer != null) {
            mYouTubePlayer.pause();
        }

        // The poller is stopped but not dropped; onResume replaces it.
        if (mObserver != null) {
            mObserver.stop();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                        boolean wasRestored) {

        mYouTubePlayer = youTubePlayer;

        //Set the player style default
        mYouTubePlayer.setPlayerStateChangeListener(this);
        // Chromeless style and no fullscreen button leave the player without its own controls.
        youTubePlayer.setShowFullscreenButton(false);
        mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        youTubePlayer.setPlaybackEventListener(this);

        // wasRestored is true when the player brings back its earlier state itself, so the video
        // is loaded only on a fresh initialization.
        if (!wasRestored) {
            //cue the 1st video by default
            mYouTubePlayer.loadVideo(mMediaInfo.getYouTubeVideoId());

        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Initialization failure ends the item through removeObserverAndPlayNext with true, the
        // same value onError passes; only onVideoEnded passes false.
        L.d("onInitializationFailure: "+result.name());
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
        // Example: a 180000 ms video posts mPlayNextMediaRunnable 180 seconds after loading.
        // Reporting the duration through onStarted comes first.
        if (mYouTubePlayer != null) {
            onStarted(mYouTubePlayer.getDurationMillis());
            mHandler.postDelayed(mPlayNextMediaRunnable, mYouTubePlayer.getDurationMillis());
        }

        // Polling restarts on each load and replaces the poller started in onResume.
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
        // Natural end: the observer is stopped and dropped, then both timers are cancelled before
        // completion is reported.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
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
        // Playback is running again, so the stall timer is disarmed.
        mHandler.removeCallbacks(mForceCompleteRunnable);
    }

    @Override
    public void onPaused() {
        L.d("onPaused");
        mHandler.removeCallbacks(mForceCompleteRunnable);
        // Removing before posting keeps a single pending stall timer. A new pause restarts the 15
        // second count instead of adding a second timer.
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
        L.d("onBuffering: "+b);
        if (b) {
            // Buffering arms the stall timer. The item ends only if 15 seconds pass with no
            // onBuffering(false) and no onPlaying.
            mHandler.postDelayed(mForceCompleteRunnable, TIMEOUT_DELAY);
        } else {
            // removeCallbacks drops every pending post of the runnable, including ones left by
            // onPaused or onStopped.
            mHandler.removeCallbacks(mForceCompleteRunnable);
        }
    }

    @Override
    public void onSeekTo(int i) {
        L.d("onSeekTo: "+i);
    }

    /**
     * Shared end path for initialization failure, playback error and natural end. It cancels both
     * timers and passes the flag to the base class's two-argument onCompletion. Each caller stops
     * the observer first.
     */
    private void removeObserverAndPlayNext(boolean successfully) {
        if(mForceCompleteRunnable != null) {
            mHandler.removeCallbacks(mForceCompleteRunnable);
        }
        if(mPlayNextMediaRunnable != null) {
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
        }
        onCompletion(false, successfully);
    }

    private class MediaObserver implements Runnable {
        /**
         * Atomic so that a stop set on the handler's thread is seen by the polling thread.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            // A stop takes effect only after the current one second sleep. Any exception,
            // interruption included, is swallowed and the loop goes on.
            while (!stop.get()) {
                try {
                    // the player may not be initialized yet; still wait before polling again
                    YouTubePlayer player = mYouTubePlayer;
                    if (player != null) {
                        onProgress(player.getCurrentTimeMillis());
                    }
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    @Override
    public Bitmap getPreview() {
        // loadImageSync blocks the calling thread until the image has been fetched or has failed.
        return ImageLoader.getInstance().loadImageSync(String.format(YOU_TUBE_PREVIEW_URL, mMediaInfo.getYouTubeVideoId()));
    }
}
