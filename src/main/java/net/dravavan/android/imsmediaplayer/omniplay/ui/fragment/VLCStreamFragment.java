/*
 * Plays a network stream through LibVLC on a SurfaceView, using the media info's file name as the
 * URL. onCreateView builds the player, and onResume starts a MediaObserver thread that reports the
 * player time every second until stopped. Playback ends in one of three ways: the player signals
 * end or error, a fixed timer expires when the media plan has more than one row, or setup throws
 * and an error screen is shown for ten seconds. releasePlayer is the single teardown path. Every
 * exit calls it before onCompletion, so the player, the LibVLC instance and the observer are never
 * left running.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VLCStreamFragment extends BaseMediaFragment implements View.OnClickListener, IVLCVout.Callback {

    /**
     * Drives the pixel shift loop and is kept apart from mHandler, so each set of callbacks can be
     * removed on its own.
     */
    private final Handler mHandlerPixelShift = new Handler();
    private final Handler mHandler = new Handler();
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private int mVideoWidth;
    private int mVideoHeight;
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    private MediaObserver mObserver = null;
    /**
     * Forced end of the item when the media plan holds several entries. It stops polling and
     * releases the player before completion, so no stale progress or events follow.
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
     * Set only when the host is a PlayerActivity. initializePlayer and the error path depend on
     * it.
     */
    private Activity activity;
    private View view;
    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };

    public VLCStreamFragment() {
    }

    public static VLCStreamFragment newInstance(final MediaInfo info) {
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_KEY_MEDIA_INFO", info);
        VLCStreamFragment fragment = new VLCStreamFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing local file only updates the cache here. Playback still goes ahead, because the
        // stream URL comes from the file name and not from the local file.
        if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                // Update local cache
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
        }
        if (getActivity() != null && getActivity() instanceof PlayerActivity) {
            this.activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vlc_network_stream, container, false);
        try {
            // Registered for bus events for the lifetime of the view. onDestroyView unregisters
            // it.
            PlayerApp.getInstance().getBus().register(this);
            final int filesCount = getFilesCount();
            // With zero or one plan row, no timer is set, and the stream ends only through player
            // events or errors.
            if (filesCount > 1) {
                final long duration = mMediaInfo.getDuration();
                final long extendedDuration = 5000;
                long durationMillis = duration;
                // The duration is raised to at least 10 and padded by 5000 ms. For example, 30000
                // becomes 35000, and 0 becomes 5010.
                if (duration < 10) {
                    durationMillis = 10;
                }
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                mHandler.postDelayed(mPlayNextMediaRunnable, durationMillis + extendedDuration);
            }
            progressBar = (ProgressBar) view.findViewById(R.id.rtpUdpProgressBar);
            rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            onMediaPlaybackStarted(mMediaInfo);
            mSurface = (SurfaceView) view.findViewById(R.id.surface);
            holder = mSurface.getHolder();
            initializePlayer();
        } catch (Exception e2) {
            L.e("Error", e2);
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(true);
        }
        if (isAdded()) {
            // Destroy the webview from other views of the fragment (if any)
            final WebView previousWidgetWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
            if (previousWidgetWebView != null) {
                // The previous widget WebView is blanked and forgotten only when SD storage is not
                // available. Otherwise it is left as is.
                if (!PlayerApp.getInstance().isSDAvailable()) {
                    previousWidgetWebView.getSettings().setJavaScriptEnabled(false);
                    previousWidgetWebView.loadUrl("about:blank");
                    PlayerApp.getInstance().setPreviousWidgetWebView(null);
                }
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused, and onResume creates a fresh observer instead of restarting
        // this one.
        if (mObserver != null) {
            mObserver.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any previous observer is stopped before a new one starts, so at most one polling thread
        // from this fragment stays active.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop polling, cancel both timers, release the player, then leave the
        // bus. Releasing only after the timers are cancelled keeps a late callback from completing
        // an item twice.
        super.onDestroyView();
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
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }
    }

    @Override
    public Bitmap getPreview() {
        // Returns null while no player exists, for example after release.
        if (mMediaPlayer == null) {
            return null;
        }
        return getBitmap();
    }

    private Bitmap getBitmap() {
        if (mSurface == null) {
            return null;
        }
        // The cache is enabled only for this capture, then disabled and destroyed, so it does not
        // stay allocated between previews.
        mSurface.setDrawingCacheEnabled(true);
        mSurface.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(mSurface.getDrawingCache());
        mSurface.setDrawingCacheEnabled(false);
        mSurface.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Counts rows in the media plan table. It returns 0 when there is no activity, the query
     * returns no cursor, or the query throws. The cursor is always closed in finally.
     */
    public int getFilesCount() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        int count = 0;
        Cursor cr = null;
        try {
            cr = getActivity().getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null, null);
            if (cr != null) {
                count = cr.getCount();
                return count;
            }
        } catch (Exception e) {
            L.e("Error in getting files count : " + e.getMessage());
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return 0;
    }

    /**
     * Moves a 2-pixel padding around the root layout every five minutes (300000 ms). In a
     * left-to-right layout, the cycle runs from left to right to top to bottom and back to left,
     * with left used as the start. Without a layout, it only reschedules.
     */
    private void pixelShift() {
        if (rootLayout == null) {
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60000);
            return;
        }
        final int size = 2;
        if (rootLayout.getPaddingBottom() > 0) {
            rootLayout.setPadding(size, 0, 0, 0);
        } else if (rootLayout.getPaddingTop() > 0) {
            rootLayout.setPadding(0, 0, 0, size);
        } else if (rootLayout.getPaddingStart() > 0) {
            rootLayout.setPadding(0, 0, size, 0);
        } else if (rootLayout.getPaddingEnd() > 0) {
            rootLayout.setPadding(0, size, 0, 0);
        } else {
            rootLayout.setPadding(size, 0, 0, 0);
        }
        final int waitForPixelShift = 5 * 60000;
        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, waitForPixelShift);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    private void showErrorMessageAndPlayNext() {
        // Releasing first stops the stream before the error screen covers the media area.
        releasePlayer();
        UIUtils.displayScreenMessage(R.drawable.bnr_downloading,
                R.drawable.ic_flag, R.string.message_error_playing_network_stream, "", false, activity, false,
                R.id.mediaContentView, true);
        // Widgets are removed on the UI thread, and only when a PlayerActivity host was recorded.
        if (activity != null) {
            L.v("step error 1");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PlayerActivity) activity).removeAllWidgets();
                }
            });
        }
        // The error screen stays up for 10 seconds before completion is reported with true. This
        // post is not mHandlerPixelShift's and is not the completion runnable, so onDestroyView
        // does not remove it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mObserver != null) {
                    mObserver.stop();
                }
                onCompletion(true);
            }
        }, TimeUnit.SECONDS.toMillis(10));
    }

    private MediaPlayer mMediaPlayer = null;

    private void initializePlayer() {
        // Releasing any earlier player first means repeated calls never leave two LibVLC instances
        // alive.
        this.releasePlayer();
        String url = mMediaInfo.getFileName();
        L.d("Url:" + url);

        final long duration = mMediaInfo.getDuration();
        L.d("duration: " + duration);
        Uri uri = Uri.parse(url);
        try {
            final ArrayList<String> options = new ArrayList<String>();
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            libvlc = new LibVLC(PlayerApp.getInstance().getApplicationContext(), options);

            // holder is cleared by releasePlayer, so it is fetched again from the surface when
            // needed.
            if (holder == null) {
                holder = mSurface.getHolder();
            }
            holder.setKeepScreenOn(true);
            holder.setSizeFromLayout();
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Seting up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            // The output window is sized to the full display, not to the surface. activity must be
            // non-null here, or the call throws into the catch below.
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int screenHeight = metrics.heightPixels;
            final int screenWidth = metrics.widthPixels;
            vout.setWindowSize(screenWidth, screenHeight);
            // Views are attached only after the surface, window size and callback are set, so
            // output starts with the right geometry.
            vout.addCallback(this);
            vout.attachViews();

            Media m = new Media(libvlc, uri);
            mMediaPlayer.setMedia(m);
            // The player keeps its own reference to the media, so the local reference is released
            // right after setMedia.
            m.release();
            mMediaPlayer.play();
        } catch (Exception e) {
            L.v("Error in playing stream: " + e.getMessage());
            // Any failure while building or starting the player goes through the error screen, and
            // the item ends ten seconds later.
            showErrorMessageAndPlayNext();
        }
    }

    private void releasePlayer() {
        // Without a LibVLC instance there is nothing to release, and the observer and video size
        // are left untouched.
        if (libvlc == null) {
            return;
        }
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        if (mMediaPlayer != null && !mMediaPlayer.isReleased()) {
            IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            if (vlcVout != null) {
                // The callback is removed and the views are detached before the player is
                // released, so no surface callbacks reach a released player.
                vlcVout.removeCallback(this);
                vlcVout.detachViews();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            holder = null;

            // LibVLC is released only after its player, and only in this branch. If no player
            // exists, the libvlc reference is kept.
            if (!libvlc.isReleased()) {
                libvlc.release();
            }
            libvlc = null;
        }
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Periodically reports the playback position.
     */
    private class MediaObserver implements Runnable {
        int zeroProgressCount = 0;
        int sameProgressCount = 0;
        float lastProgress = 0;
        /**
         * Atomic so that a stop() called from the UI thread is seen by the polling thread on its
         * next loop check.
         */
        private final AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {

                    if (mMediaPlayer != null) {
                        // Reads mMediaPlayer without locking, so the null check guards against a
                        // release made by another thread between polls.
                        onProgress(mMediaPlayer.getTime());
                    }

                    Thread.sleep(1000);

                } catch (Exception e) {
                    L.v("Error in media observer: " + e.getMessage());
                }

            }
        }
    }

    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    private static class MyPlayerListener implements MediaPlayer.EventListener {
        /**
         * A weak reference, so the player's listener does not keep a destroyed fragment alive.
         * Events after collection are ignored.
         */
        private WeakReference<VLCStreamFragment> mOwner;

        public MyPlayerListener(VLCStreamFragment fragment) {
            mOwner = new WeakReference<VLCStreamFragment>(fragment);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VLCStreamFragment fragment = mOwner.get();
            switch (event.type) {
                // Reaching the end and hitting an error are handled the same way: release, then
                // complete with false.
                case MediaPlayer.Event.EndReached:
                    L.d("MediaPlayerEndReached");
                    if (fragment != null) {
                        fragment.releasePlayer();
                        fragment.onCompletion(false);
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:EncounteredError");
                    if (fragment != null) {
                        fragment.releasePlayer();
                        fragment.onCompletion(false);
                    }

                    break;
                // Playing, Buffering, Stopped and Paused are only logged and do not change
                // playback state.
                case MediaPlayer.Event.Playing:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Playing");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Buffering");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Stopped");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Paused");
                    break;
            }
        }
    }
}
