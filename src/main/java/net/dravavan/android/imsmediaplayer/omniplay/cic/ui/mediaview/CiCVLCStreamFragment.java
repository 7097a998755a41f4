/*
 * Plays a network stream with LibVLC into a TextureView as one timed item of the player's
 * sequence. onCreateView arms a timeout of the media's duration plus five seconds. One second
 * later, initializePlayer builds a fresh LibVLC instance and MediaPlayer for the URI held in the
 * media's file name. MyPlayerListener ends the item when VLC reports the end or an error, while a
 * background MediaObserver polls the playback time once a second, started in onResume and stopped
 * in onPause. The handler and the observer are static and shared by all instances, and
 * releasePlayer detaches and frees the VLC objects on the end, error, timeout and teardown paths.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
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
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class CiCVLCStreamFragment extends CiCBaseMedia implements IVLCVout.Callback {

    private TextureView mSurface;
    private SurfaceHolder holder;
    /**
     * Static, shared across instances and replaced by each newInstance call; every timer of this
     * class is posted to it.
     */
    private static Handler mHandler;
    private final Handler mHandlerPixelShift = new Handler();
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    private View view;
    private Activity mActivity;
    private MediaPlayer mMediaPlayer = null;
    private LibVLC libvlc;
    /**
     * Static, so one observer is tracked for all instances; onResume stops any earlier one before
     * starting a new thread.
     */
    private static MediaObserver mObserver;

    private int mVideoWidth;

    private int mVideoHeight;

    /**
     * Timeout set in onCreateView: stops polling, frees VLC and ends the item normally even if VLC
     * never reports the end.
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
     * Media info and settings go into the arguments bundle, while the handler is kept in the
     * static field.
     */
    public static CiCVLCStreamFragment newInstance(MediaInfo mediaInfo, CiCPlayerSettings ciCPlayerSettings,
                                                   Handler handler) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        args.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", ciCPlayerSettings);
        CiCVLCStreamFragment fragment = new CiCVLCStreamFragment();
        fragment.setArguments(args);
        mHandler = handler;
        return fragment;
    }

    /**
     * Only records a missing local file in the cache and does not end the item, because playback
     * later parses the file name as a URI rather than opening the local file.
     */
    public void onCreate(Bundle savedInstanceState) {

        if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
        }
    }

    /**
     * Holds this fragment only weakly, so the VLC player's listener does not keep a destroyed
     * fragment reachable.
     */
    private final MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    /**
     * Posted with a one-second delay from onCreateView and removed in onDestroyView.
     */
    private final Runnable mInitPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            initializePlayer();
        }
    };

    @Override
    public void onCreateView(View view, Activity activity) {
        mActivity = activity;
        mView = view;
        try {
            PlayerApp.getInstance().getBus().register(this);

            // Very short durations are clamped. Example: 3 becomes 10, and the timer fires after
            // 10 + 5000 = 5010 ms; 60000 gives 65000 ms. Any earlier timer is removed first.
            long duration = mMediaInfo.getDuration();
            if (duration < 10) {
                duration = 10;
            }
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.postDelayed(mPlayNextMediaRunnable, duration + TimeUnit.SECONDS.toMillis(5));
            progressBar = (ProgressBar) view.findViewById(R.id.rtpUdpProgressBar);
            rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            // Start is reported before VLC exists; the Playing event later calls onStarted.
            onMediaPlaybackStarted(mMediaInfo);
            mSurface = (TextureView) view.findViewById(R.id.surface);
            mSurface.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mInitPlayerRunnable, TimeUnit.SECONDS.toMillis(1));
        } catch (Exception e) {
            // A setup failure stops any running observer and ends the item as an error.
            L.e("Error", e);
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(true);
        }

    }

    @Override
    public void onPause() {
        // Only the polling thread stops; the VLC player is not paused here.
        if (mObserver != null) {
            mObserver.stop();
        }
    }

    @Override
    public void onResume() {
        // Each resume starts a new observer thread, so the earlier one is stopped first and only
        // the latest keeps polling.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {

        // All three pending runnables are cancelled before VLC is released, so none can fire
        // against a torn-down fragment.
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mInitPlayerRunnable);
        mHandler.removeCallbacks(mErrorCompletionRunnable);
        releasePlayer();
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }
    }

    /**
     * Frees VLC at once but delays the error completion by 10 seconds; onDestroyView removes that
     * runnable if teardown comes first.
     */
    private void releasePlayerAndComplete() {
        releasePlayer();
        mHandler.postDelayed(mErrorCompletionRunnable, TimeUnit.SECONDS.toMillis(10));
    }

    /** Ends the item as an error after stopping the observer. */
    private final Runnable mErrorCompletionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(true);
        }
    };

    private class MediaObserver implements Runnable {

        /**
         * An atomic flag, so a stop() from the main thread is seen by the polling thread; the loop
         * ends at its next check, up to one second later.
         */
        private final AtomicBoolean stop = new AtomicBoolean(false);
        int zeroProgressCount = 0;
        float lastProgress = 0f;

        public void stop() {
            this.stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {

                try {
                    // Reads VLC's playback time each second and passes it to onProgress; any
                    // exception, including an interrupted sleep, is logged and the loop continues.
                    if (mMediaPlayer != null) {
                        long progress = mMediaPlayer.getTime();
                        onProgress(progress);
                        L.v("player.getCurrentPosition() : " + progress);
                        System.runFinalization();
                        Runtime.getRuntime().gc();
                        System.gc();
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                    L.v("Error in media observer: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Starts from a clean state by freeing any earlier VLC objects first.
     */
    private void initializePlayer() {
        releasePlayer();
        // The media's file name holds the stream address, which is parsed as a URI.
        String url = mMediaInfo.getFileName();
        L.d("Url:" + url);
        L.d("duration: " + mMediaInfo.getDuration());
        Uri uri = Uri.parse(url);
        try {

            final ArrayList<String> options = new ArrayList<>();
            options.add("--audio-time-stretch"); // time stretching

            libvlc = new LibVLC(PlayerApp.getInstance().getApplicationContext(), options);

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            // The VLC window size comes from the configured CiC width and height, truncated to
            // int.
            int height = (int) ciCPlayerSettings.getCiCHeight();
            int width = (int) ciCPlayerSettings.getCiCWidth();
            vout.setWindowSize(width, height);
            // Registers this fragment for surface callbacks; releasePlayer removes it before
            // detaching the views.
            vout.addCallback(this);
            vout.attachViews(new IVLCVout.OnNewVideoLayoutListener() {
                @Override
                public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                                             int visibleHeight, int sarNum, int sarDen) {
                    L.v("onNewVideoLayout");
                }
            });

            Media m = new Media(libvlc, uri);
            mMediaPlayer.setMedia(m);
            // Drops this method's reference to the Media once it has been handed to the player.
            m.release();
            mMediaPlayer.play();
            // Stores the live player in the settings object; releasePlayer later sets it back to
            // null.
            if (ciCPlayerSettings != null) {
                ciCPlayerSettings.setCicVLCPlayer(mMediaPlayer);
            }
        } catch (Exception e) {
            L.v("Error in playing stream: " + e.getMessage());
            releasePlayerAndComplete();
        }
    }

    private void releasePlayer() {

        // With libvlc null nothing is released, so repeated calls return at once; the video size
        // fields then stay unchanged.
        if (libvlc == null) {
            return;
        }
        // The surface callback and views are detached first, then the player and finally the
        // LibVLC instance are released.
        if (mMediaPlayer != null && !mMediaPlayer.isReleased()) {
            L.i("Media player has been released..");

            final IVLCVout vout = mMediaPlayer.getVLCVout();
            if (vout != null) {
                vout.removeCallback(this);
                vout.detachViews();
            }

            holder = null;
            mMediaPlayer.release();
            if (!libvlc.isReleased()) {
                libvlc.release();
            }

            libvlc = null;
            mMediaPlayer = null;
            // mMediaPlayer is null by now, so this clears the reference stored in
            // initializePlayer.
            if (ciCPlayerSettings != null) {
                ciCPlayerSettings.setCicVLCPlayer(mMediaPlayer);
            }
        }

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
        L.v("onSurfacesCreated");
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
        L.v("onSurfacesDestroyed");
    }

    private void displaySurface() {
        if (mSurface != null) {
            mSurface.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reaches the fragment through a weak reference; events that arrive after the fragment is gone
     * still stop the static observer but skip release and completion.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {

        private final WeakReference<CiCVLCStreamFragment> mOwner;

        public MyPlayerListener(CiCVLCStreamFragment owner) {
            mOwner = new WeakReference<CiCVLCStreamFragment>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            CiCVLCStreamFragment player = mOwner.get();

            switch (event.type) {
                // End and error both stop polling, free VLC and complete the item with false.
                case MediaPlayer.Event.EndReached:
                    L.d("MediaPlayerEndReached");
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    if (player != null) {
                        player.releasePlayer();
                        player.onCompletion(false);
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:EncounteredError");
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    if (player != null) {
                        player.releasePlayer();
                        player.onCompletion(false);
                    }
                    break;
                // Playing makes the surface visible and reports the start at position 0.
                case MediaPlayer.Event.Playing:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Playing");
                    if (player != null) {
                        player.displaySurface();
                        player.onStarted(0);
                    }
                    break;
                // Paused, Stopped and Buffering are only logged.
                case MediaPlayer.Event.Paused:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Paused");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Stopped");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.v("Mediaplayer event: ", "Mediaplayer event:Buffering");
                    break;
                default:
                    break;
            }
        }
    }

}
