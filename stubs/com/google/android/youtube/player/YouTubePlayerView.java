// Stand-in for YouTube Android Player API YouTubePlayerView: a FrameLayout that, on initialize,
// hands its listener (on the main looper) a player that shows nothing and knows no duration;
// loadVideo reports loading, loaded, started and playing; play/pause/release are tracked.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private StandInPlayer mPlayer;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    /**
     * apiKey is ignored and success always follows on the main looper with wasRestored false; the
     * real view connects to the YouTube service and may call onInitializationFailure.
     */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        final StandInPlayer player = new StandInPlayer();
        mPlayer = player;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    /** The player handed out by the last initialize, or null; for tests. */
    public StandInPlayer getStandInPlayer() {
        return mPlayer;
    }

    /** The player: plays nothing; its position is the clock time spent playing. */
    public final class StandInPlayer implements YouTubePlayer {
        private volatile String mVideoId;
        private volatile boolean mPlaying;
        private volatile boolean mReleased;
        private volatile long mPlayedMs;
        private volatile long mPlayingSince;
        private PlayerStateChangeListener mStateListener;
        private PlaybackEventListener mPlaybackListener;
        private PlayerStyle mStyle = PlayerStyle.DEFAULT;

        public String getVideoId() {
            return mVideoId;
        }

        public boolean isPlaying() {
            return mPlaying;
        }

        public boolean isReleased() {
            return mReleased;
        }

        public PlayerStyle getPlayerStyle() {
            return mStyle;
        }

        @Override
        public void loadVideo(final String videoId) {
            // A released player silently ignores loadVideo, play and pause here; the real player
            // throws IllegalStateException once released.
            if (mReleased) {
                return;
            }
            mVideoId = videoId;
            mPlayedMs = 0;
            mPlayingSince = SystemClock.uptimeMillis();
            mPlaying = true;
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    PlayerStateChangeListener s = mStateListener;
                    if (mReleased || s == null) {
                        return;
                    }
                    s.onLoading();
                    s.onLoaded(videoId);
                    if (mReleased) {
                        return;
                    }
                    s.onVideoStarted();
                    if (!mReleased && mPlaying && mPlaybackListener != null) {
                        mPlaybackListener.onPlaying();
                    }
                }
            });
        }

        @Override
        public void play() {
            if (mReleased || mVideoId == null || mPlaying) {
                return;
            }
            mPlayingSince = SystemClock.uptimeMillis();
            mPlaying = true;
            report(true);
        }

        @Override
        public void pause() {
            if (mReleased || !mPlaying) {
                return;
            }
            mPlayedMs += SystemClock.uptimeMillis() - mPlayingSince;
            mPlaying = false;
            report(false);
        }

        private void report(final boolean playing) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (mReleased || mPlaybackListener == null) {
                        return;
                    }
                    if (playing) {
                        mPlaybackListener.onPlaying();
                    } else {
                        mPlaybackListener.onPaused();
                    }
                }
            });
        }

        @Override
        public void release() {
            if (mPlaying) {
                mPlayedMs += SystemClock.uptimeMillis() - mPlayingSince;
            }
            mPlaying = false;
            mReleased = true;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            mStyle = style;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }

        @Override
        public int getDurationMillis() {
            return 0;
        }

        @Override
        public int getCurrentTimeMillis() {
            // Grows without limit while playing even though getDurationMillis stays 0, as
            // onVideoEnded, onStopped, onBuffering and onSeekTo are never called; loading at
            // uptime 1000, pausing at 4000, playing at 10000 and asking at 12000 gives 3000 + 2000
            // = 5000.
            long ms = mPlayedMs + (mPlaying ? SystemClock.uptimeMillis() - mPlayingSince : 0);
            return (int) ms;
        }
    }
}
