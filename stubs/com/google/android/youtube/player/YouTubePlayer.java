// Stand-in for YouTube Android Player API YouTubePlayer: the player interface, its listeners and
// enums, with the members the project calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void play();

    void pause();

    void release();

    void loadVideo(String videoId);

    void setShowFullscreenButton(boolean show);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    int getDurationMillis();

    int getCurrentTimeMillis();

    /**
     * Declares no initialize, unlike the real Provider, so callers reach
     * YouTubePlayerView.initialize directly.
     */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    /**
     * Only four values; the real ErrorReason has many more, such as EMBEDDING_DISABLED.
     */
    enum ErrorReason {
        NETWORK_ERROR,
        NOT_PLAYABLE,
        INTERNAL_ERROR,
        UNKNOWN
    }
}
