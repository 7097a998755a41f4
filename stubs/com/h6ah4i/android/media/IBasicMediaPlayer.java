// Stand-in for OpenSL media player IBasicMediaPlayer: the player interface and listener types,
// with the members the project calls (its shape follows android.media.MediaPlayer).
package com.h6ah4i.android.media;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface IBasicMediaPlayer {

    void setDataSource(Context context, Uri uri) throws IOException;

    void prepare() throws IOException;

    void prepareAsync();

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    void setLooping(boolean looping);

    void setVolume(float leftVolume, float rightVolume);

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IBasicMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IBasicMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IBasicMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IBasicMediaPlayer mp, int percent);
    }

    interface OnInfoListener {
        boolean onInfo(IBasicMediaPlayer mp, int what, int extra);
    }
}
