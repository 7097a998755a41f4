/*
 * Contract for a playback controller: queries for connection, playing and stream position; a
 * current media id and an integer state; and commands to play a session queue item, pause, start,
 * seek and stop, with optional listener notification.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.listener;

import android.support.v4.media.session.MediaSessionCompat;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public interface PlaybackControls {
    boolean isConnected();
    boolean isPlaying();
    long getCurrentStreamPosition();
    void setCurrentMediaId(String currentMediaId);
    String getCurrentMediaId();
    void setState(int state);
    int getState();
    void stop(boolean notifyListeners);
    void play(MediaSessionCompat.QueueItem item);
    void pause();
    void start();
    void seekTo(long position);
    void setCurrentMediaInfo(MediaInfo infoWithCurrentlyPlayingMedia);
    void updateLastKnownStreamPosition();
}
