// Stand-in for OpenSL media player OpenSLMediaPlayer: outputs no sound. setDataSource checks the
// source exists, prepare checks it can be opened and takes its duration from
// MediaMetadataRetriever (0 when unknown). Once started, the position follows the clock
// (SystemClock.uptimeMillis) while playing, and completion comes when the duration has been played,
// or right after start when the duration is unknown. Listener calls arrive on the main looper.
package com.h6ah4i.android.media.opensl;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.h6ah4i.android.media.IBasicMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class OpenSLMediaPlayer implements IBasicMediaPlayer {

    private static final int ERROR_UNKNOWN = 1;
    private static final int ERROR_IO = -1004;

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };
    private volatile Uri mUri;
    private volatile boolean mPrepared;
    private volatile boolean mPlaying;
    private volatile boolean mReleased;
    private volatile int mDuration;
    private volatile long mPositionMs;
    private volatile long mPlayingSince;
    private boolean mLooping;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnBufferingUpdateListener mOnBufferingUpdate;
    private OnInfoListener mOnInfo;

    OpenSLMediaPlayer(Context context) {
        mContext = context;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            File f = new File(uri.getPath());
            if (!f.isFile() || !f.canRead()) {
                throw new FileNotFoundException(uri.toString());
            }
        } else if (!scheme.equals("http") && !scheme.equals("https")) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            in.close();
        }
        mUri = uri;
    }

    @Override
    public void prepare() throws IOException {
        mDuration = probe(mUri);
        mPrepared = true;
    }

    @Override
    public void prepareAsync() {
        final Uri uri = mUri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int duration = -1;
                try {
                    duration = probe(uri);
                } catch (Exception e) {
                    // reported below
                }
                final int result = duration;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            return;
                        }
                        if (result < 0) {
                            if (mOnError != null && mOnError.onError(OpenSLMediaPlayer.this, ERROR_UNKNOWN, ERROR_IO)) {
                                return;
                            }
                            if (mOnCompletion != null) {
                                mOnCompletion.onCompletion(OpenSLMediaPlayer.this);
                            }
                            return;
                        }
                        mDuration = result;
                        mPrepared = true;
                        if (mOnPrepared != null) {
                            mOnPrepared.onPrepared(OpenSLMediaPlayer.this);
                        }
                    }
                });
            }
        }, "opensl-stand-in").start();
    }

    /** Opens the source to see that it can be read; answers its duration in ms, or 0. */
    private int probe(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No data source");
        }
        String scheme = uri.getScheme();
        boolean http = "http".equals(scheme) || "https".equals(scheme);
        if (http) {
            URLConnection c = new URL(uri.toString()).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
                throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode());
            }
            c.getInputStream().close();
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            if (http) {
                r.setDataSource(uri.toString(), new HashMap<String, String>());
            } else if (scheme == null || scheme.equals("file")) {
                r.setDataSource(new File(uri.getPath()).getAbsolutePath());
            } else {
                r.setDataSource(mContext, uri);
            }
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Math.max(0, Integer.parseInt(d.trim()));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }

    @Override
    public void start() {
        if (mReleased || !mPrepared || mPlaying) {
            return;
        }
        if (mDuration > 0 && mPositionMs >= mDuration) {
            mPositionMs = 0;
        }
        mPlayingSince = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        mMain.removeCallbacks(mCompletion);
        if (mDuration > 0) {
            mMain.postDelayed(mCompletion, Math.max(0, mDuration - mPositionMs));
        } else {
            mMain.post(mCompletion);
        }
    }

    private void complete() {
        if (mReleased || !mPlaying) {
            return;
        }
        if (mLooping && mDuration > 0) {
            mPositionMs = 0;
            mPlayingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
            return;
        }
        mPositionMs = mDuration;
        mPlaying = false;
        if (mOnCompletion != null) {
            mOnCompletion.onCompletion(this);
        }
    }

    @Override
    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPositionMs = getCurrentPosition();
        mPlaying = false;
        mMain.removeCallbacks(mCompletion);
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void seekTo(int msec) {
        mPositionMs = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        if (mPlaying) {
            mPlayingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public int getCurrentPosition() {
        long pos = mPositionMs + (mPlaying ? SystemClock.uptimeMillis() - mPlayingSince : 0);
        return (int) (mDuration > 0 ? Math.min(pos, mDuration) : pos);
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    public float getLeftVolume() {
        return mLeftVolume;
    }

    public float getRightVolume() {
        return mRightVolume;
    }

    public Uri getDataSource() {
        return mUri;
    }

    public boolean isReleased() {
        return mReleased;
    }

    @Override
    public void release() {
        mReleased = true;
        mPlaying = false;
        mMain.removeCallbacks(mCompletion);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdate = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfo = listener;
    }
}
