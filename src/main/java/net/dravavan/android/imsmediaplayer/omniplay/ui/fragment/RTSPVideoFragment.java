/*
 * Plays a stream whose address is the media's file name, parsed as a URI, in a VideoView, and ends
 * the item on completion, on error or when the stream stalls. onCreateView sets up the player
 * listeners and starts playback. When the player is prepared, onPrepared sizes the view by stretch
 * mode, reports the duration and starts a MediaObserver thread that reports the position once a
 * second. onResume also schedules a stall check every 15 seconds, which ends the item if the
 * position has not moved. onPause stops reporting and saves the position, and onResume seeks back
 * to it. getPreview tries several capture methods in turn.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class RTSPVideoFragment extends BaseMediaFragment {
    private View view;
    private WebView webView;

    private VideoView mVideoView;
    /**
     * Saved in onPause and used by onResume to seek back; it is 0 on the first resume.
     */
    private int mCurrentPosition;
    private FrameLayout rootLayout;
    private RelativeLayout mainLayout;
    private MediaMetadataRetriever mMediaMetadataRetriever;
    /**
     * The field holds at most one observer reference; onPrepared and onResume stop the old
     * observer before starting a new one.
     */
    private MediaObserver mObserver = null;
    /**
     * Position seen at the last stall check; starts at 0.
     */
    private int mProgress = 0;
    private Handler mHandler = new Handler();

    public static RTSPVideoFragment newInstance(MediaInfo mediaInfo) {
        Bundle b = new Bundle();
        b.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);

        RTSPVideoFragment rtspVideoFragment = new RTSPVideoFragment();
        rtspVideoFragment.setArguments(b);

        return rtspVideoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_video, container, false);

        // Paired with the unregister in onDestroyView.
        PlayerApp.getInstance().getBus().register(this);

        rootLayout = view.findViewById(R.id.mainLayout);

        onMediaPlaybackStarted(mMediaInfo);

        String url = mMediaInfo.getFileName();

        L.d( "Url: " + url);
        L.d( "duration: " + mMediaInfo.getDuration());

        Uri videoUri = Uri.parse(url);

        try {
            mVideoView = view.findViewById(R.id.videoView);
            // Runs once preparation completes, after setVideoURI and start below.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    L.d("onPrepared");

                    // create layout based on stretch mode
                    ViewGroup.LayoutParams lp = null;
                    RelativeLayout.LayoutParams relativeLayoutParams;
                    // KEEP fits the video inside the screen and keeps its aspect ratio; every
                    // other mode fills the parent.
                    switch (mMediaInfo.getStretchMode()) {
                        case KEEP:
                            lp = getLayoutParamsForKeep(mp);
                            break;
                        default:
                            lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            break;
                    }

                    // The cast holds because both branches build RelativeLayout.LayoutParams.
                    relativeLayoutParams = (RelativeLayout.LayoutParams) lp;
                    relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    mVideoView.setLayoutParams(relativeLayoutParams);
                    onStarted(mVideoView.getDuration());

                    // The old observer is stopped first, so two threads do not report progress at
                    // once.
                    if (mObserver != null) {
                        mObserver.stop();
                        mObserver = null;
                    }

                    mObserver = new MediaObserver();
                    new Thread(mObserver).start();
                }
            });

            // Normal end of stream: stop progress reporting and the stall check, then complete
            // without the error flag.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    L.d( "onCompletion");
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mCheckProgressRunnable);
                    }

                    // The qualified call reaches the fragment's onCompletion and not this
                    // listener's method of the same name.
                    RTSPVideoFragment.this.onCompletion(false);
                }
            });

            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // ignore as logic is now based on video progress
                    return false;
                }
            });

            // Returning true tells VideoView the error is handled, so it shows no error dialog of
            // its own; the item ends with the error flag.
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    L.w("onError: "+what+", extra: "+extra);
                    // proceed ahead
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mCheckProgressRunnable);
                    }
                    RTSPVideoFragment.this.onCompletion(false, true);
                    return true;
                }
            });

            // VideoView prepares the stream in the background, so onPrepared fires some time after
            // start.
            mVideoView.setVideoURI(videoUri);
            mVideoView.requestFocus();
            mVideoView.start();

            try {
                // if not a system app, then create media metadata retriever
                if (!SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay", getActivity())) {
                    mMediaMetadataRetriever = new MediaMetadataRetriever();
                    mMediaMetadataRetriever.setDataSource(getActivity(), videoUri);
                }

            } catch (Exception e) {
                L.w("Can't create media metadata retriever", e);

            }

        } catch (Exception e) {
            L.e("Error", e);
            if (mObserver != null) {
                mObserver.stop();
            }
            if (mHandler != null) {
                mHandler.removeCallbacks(mCheckProgressRunnable);
            }

            onCompletion(false, true);
        }

        // close old web view in case of widget
        if (isAdded()) {
            WebView prevWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
            if (prevWebView != null
                    && !PlayerApp.getInstance().isSDAvailable()) {
                prevWebView.getSettings().setJavaScriptEnabled(false);
                prevWebView.loadUrl("about:blank");
                PlayerApp.getInstance().setPreviousWidgetWebView(null);
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mObserver != null) {
            mObserver.stop();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mCheckProgressRunnable);
        }

        mVideoView.pause();
        mCurrentPosition = mVideoView.getCurrentPosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mHandler != null) {
            mHandler.removeCallbacks(mCheckProgressRunnable);
            mHandler.postDelayed(mCheckProgressRunnable, 15000);
        }

        mVideoView.seekTo(mCurrentPosition);
        mVideoView.start();

        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        if (mMediaMetadataRetriever != null) {
            try {
                mMediaMetadataRetriever.release();
            } catch (Exception e) {
                L.w("Can't release media metadata retriever", e);
            }
            mMediaMetadataRetriever = null;
        }

        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + e.getMessage());
        }
    }

    @Override
    public Bitmap getPreview() {
        Bitmap bitmap = null;

        // if video view is not ready, then preview is not supported
        if (mVideoView == null) {
            return bitmap;
        }

        int currentPositionInMillis = mVideoView.getCurrentPosition();
        // Milliseconds to microseconds, the unit getFrameAtTime takes; 12345 ms becomes 12345000
        // µs.
        long timeInMicroSec = currentPositionInMillis * 1000;

        if(PlayerApp.getInstance().isAppRunInPhilips()){
            //no processing
            L.v("screenshot in philips");
            return UIUtils.getScreenCapPhilips();

        } else {

            // first, try a screen capture
            bitmap = FileUtils.getScreenCap();

            // if still null, get screenshot
            if (bitmap == null) {
                // ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888.
                bitmap = UIUtils.generateScaledScreenshot(rootLayout, 0, Bitmap.Config.ARGB_4444);
            }

            // if still null, try using retriever
            if (bitmap == null && mMediaMetadataRetriever != null) {
                // OPTION_CLOSEST takes the frame nearest the time, not just the nearest sync
                // frame.
                bitmap = mMediaMetadataRetriever.getFrameAtTime(timeInMicroSec,
                        MediaMetadataRetriever.OPTION_CLOSEST);
            }
        }

        return bitmap;
    }

    /*
     * if keeping aspect ratio, maximize view within window
     */
    private RelativeLayout.LayoutParams getLayoutParamsForKeep(MediaPlayer mp) {

        // width/height for video view
        RelativeLayout.LayoutParams lp = null;
        float ratioVid = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();

        Point point= Utils.getScreenSize(getActivity());
        int wImg= point.x;
        int hImg= point.y;

        float ratioImg = (float) wImg / (float) hImg;

        // if video is wider, constrain by window width
        if (ratioVid > ratioImg) {
            hImg = (int) ((float) wImg / ratioVid);

            // else constrain by window height
        } else {
            wImg = (int) ((float) hImg * ratioVid);
        }

        lp = new RelativeLayout.LayoutParams(wImg, hImg);

        return lp;
    }

    /**
     * Compares the position with the value stored 15 seconds earlier. For example, 30000 then
     * 30000 counts as a stall, and the item ends with the error flag; 30000 then 45000 stores
     * 45000 and checks again in 15 seconds.
     */
    private void checkMediaStreamProgress() {

        if (Math.abs(mProgress - mVideoView.getCurrentPosition()) == 0) {

            mHandler.removeCallbacks(mCheckProgressRunnable);

            // stop media observer
            if (mObserver != null) {
                mObserver.stop();
            }

            // send notification
            onCompletion(false, true);

        } else {
            if (mHandler != null) {
                mProgress = mVideoView.getCurrentPosition();
                mHandler.removeCallbacks(mCheckProgressRunnable);
                mHandler.postDelayed(mCheckProgressRunnable, 15000);
            }
        }
    }

    private Runnable mCheckProgressRunnable = new Runnable() {
        @Override
        public void run() {
            checkMediaStreamProgress();
        }
    };

    /**
     * Loops on its own thread, passing the current position to onProgress about once a second. Any
     * exception, interruption included, is swallowed and the loop goes on. The atomic flag makes
     * sure a stop set on the main thread is seen, and the loop ends after at most one more sleep.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    onProgress(mVideoView.getCurrentPosition());
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

}
