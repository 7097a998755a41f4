/*
 * Plays a locally stored video for one MediaInfo in a VideoView and reports its lifecycle to
 * BaseMediaFragment. onCreate and onCreateView both check that the local file exists. When it
 * does, onCreateView wires the prepared, completion and error listeners and starts playback;
 * onPrepared then sizes the view, arms the optional pixel shift and starts a MediaObserver thread
 * that reports progress every second. onPause and onResume save and restore the position and
 * restart the observer, and onDestroyView stops the observer, the pixel-shift timer and the bus
 * subscription. Each failure path ends in onCompletion(false, true).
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class VideoFragment
        extends BaseMediaFragment
{
    //region Attributes
    private final Handler mHandlerPixelShift = new Handler();
    /**
     * Playback position in milliseconds, captured in onPause and restored in onResume; it stays 0
     * until the first pause, so the first resume seeks to the start.
     */
    private int mCurrentPosition;
    private RelativeLayout rootLayout;
    private View view;
    private VideoView mVideoView;
    private WebView webView;
    /**
     * At most one observer thread is meant to run: every place that creates a new one first stops
     * the previous one.
     */
    private MediaObserver mObserver = null;
    private MediaMetadataRetriever mMediaMetadataRetriever;
    //endregion

    //region Public static methods
    public static VideoFragment newInstance(MediaInfo mediaInfo)
    {
        // putSerializable requires MediaInfo to be Serializable; keeping it in the arguments lets
        // the framework recreate the fragment with the same media.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);

        VideoFragment myFragment = new VideoFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }
    //endregion

    //region Override methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Check if local file exist for this media.
        if ((mMediaInfo.getLocalFile() == null) || !mMediaInfo.getLocalFile().exists()) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.fragment_video, container, false);

        // register bus
        PlayerApp.getInstance().getBus().register(this);

        // The bus is registered before this check, so it is registered in both branches and
        // onDestroyView unregisters it either way.
        if ((mMediaInfo.getLocalFile() != null) && mMediaInfo.getLocalFile().exists()) {
            String url = mMediaInfo.getLocalFile().toString();
            // Returns false, so the touch is only logged and never consumed.
            this.view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent)
                {
                    L.v("");
                    return false;
                }
            });

            // Reported as soon as the file is confirmed, before the player has prepared or knows
            // the duration.
            onMediaPlaybackStarted(mMediaInfo);

            // path
            L.d("Url: " + url);

            L.d("duration: " + mMediaInfo.getDuration());

            Uri uri = Uri.parse(url);
            try {
                this.rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);

                mVideoView = (VideoView) view.findViewById(R.id.videoView);

                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    public void onPrepared(MediaPlayer mp)
                    {
                        L.d("onPrepared");

                        RelativeLayout.LayoutParams mRelativeParams = null;
                        // KEEP fits the video inside the screen with its aspect ratio; every other
                        // stretch mode fills the parent, which can distort the picture.
                        switch (mMediaInfo.getStretchMode()) {
                            case KEEP:
                                mRelativeParams = getLayoutParamsForKeep(mp);
                                break;
                            default:
                                mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                break;
                        }
                        // Centering matters for KEEP, where the view is smaller than the screen on
                        // one axis and is letterboxed evenly on both sides.
                        mRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mVideoView.setLayoutParams(mRelativeParams);

                        // 5 * 60 * 1000 = 300,000 ms, so the first shift happens five minutes
                        // after preparation, and only when a config exists with pixel shift on.
                        if ((PlayerConfigBackFile.getInstance().getPlayerConfig() != null) && PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);
                        }

                        // The duration is only known once prepared, so onStarted is reported here
                        // rather than in onCreateView.
                        onStarted(mVideoView.getDuration());

                        // onResume may already have started an observer before preparation
                        // finished; it is stopped here so only one thread reports progress.
                        if (mObserver != null) {
                            mObserver.stop();
                            mObserver = null;
                        }

                        mObserver = new MediaObserver();
                        new Thread(mObserver).start();
                    }
                });

                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    public void onCompletion(MediaPlayer mp)
                    {
                        L.d("onCompletion");
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        VideoFragment.this.onCompletion(false);
                    }
                });

                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                    {
                        L.w("onError: " + what + ", extra: " + extra);
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener afterwards.
                        VideoFragment.this.onCompletion(false, true);
                        return true;
                    }
                });
                // All listeners are attached before the URI is set, so none of the callbacks can
                // be missed.
                mVideoView.setVideoURI(uri);
                mVideoView.requestFocus();
                mVideoView.start();
            } catch (Exception ex) {
                // Any exception while finding views or starting playback ends the media with the
                // two-argument error form.
                L.e("Error", ex);
                if (mObserver != null) {
                    mObserver.stop();
                }
                this.onCompletion(false, true);
            }

            // If it exist her previous WebView loaded, remove this
            if (this.isAdded()) {
                // Only while attached: a widget WebView left by the previous media has JavaScript
                // disabled and is blanked so it stops running, then the shared slot is cleared.
                // This is skipped when isSDAvailable is true.
                WebView previousWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
                if ((previousWebView != null) && !PlayerApp.getInstance().isSDAvailable()) {
                    previousWebView.getSettings().setJavaScriptEnabled(false);
                    previousWebView.loadUrl("about:blank");

                    PlayerApp.getInstance().setPreviousWidgetWebView(null);
                }
            }

            return view;
        } else {
            // Missing file: no view is returned (null), the local cache flag is corrected and the
            // media ends at once.
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }

            this.onCompletion(false, true);
            return null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The observer stops before pausing; the position is read after pause so it matches the
        // frozen frame.
        if (mObserver != null) {
            mObserver.stop();
        }

        if (mVideoView == null) {
            return;
        }

        mVideoView.pause();
        this.mCurrentPosition = mVideoView.getCurrentPosition();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // mVideoView stays null when onCreateView took the missing-file branch or threw before
        // assigning it.
        if (mVideoView == null) {
            return;
        }

        // Restores the position saved by onPause and starts a fresh observer, because onPause
        // stopped the old one.
        mVideoView.seekTo(this.mCurrentPosition);
        mVideoView.start();

        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        // pixelShift reposts itself each time it runs, so the pending runnable must be removed
        // here or it keeps running after the view is gone.
        if (mHandlerPixelShift != null) {
            mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
        }

        // unregister bus
        try {
            // Any failure while unregistering is only logged so that teardown is not interrupted.
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception exc) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + exc.getMessage());
        }
    }
    //endregion

    //region BaseMediaFragment methods
    @Override
    public Bitmap getPreview()
    {
        if (mVideoView == null) {
            return null;
        }

        // getFrameAtTime takes microseconds, so the millisecond position is multiplied by 1000;
        // for example, 12,500 ms becomes 12,500,000 µs.
        long currentTime = mVideoView.getCurrentPosition() * 1000;
        // On this device branch the dedicated capture is returned directly and no fallback is
        // tried.
        if (PlayerApp.getInstance().isAppRunInPhilips()) {
            L.v("screenshot in philips");
            return UIUtils.getScreenCapPhilips();
        }

        // Fallback chain: a system screen capture, then a scaled ARGB_4444 screenshot of
        // rootLayout, then a decoded frame from the retriever. Each later step runs only if the
        // earlier ones returned null.
        Bitmap rawPicture = FileUtils.getScreenCap();
        if (rawPicture == null) {
            rawPicture = UIUtils.generateScaledScreenshot(this.rootLayout, 0, Bitmap.Config.ARGB_4444);
        }

        if ((rawPicture == null) && (mMediaMetadataRetriever != null)) {
            rawPicture = mMediaMetadataRetriever.getFrameAtTime(currentTime, MediaMetadataRetriever.OPTION_CLOSEST);
        }

        return rawPicture;
    }
    //endregion

    //region Private methods
    private RelativeLayout.LayoutParams getLayoutParamsForKeep(MediaPlayer mp)
    {
        // Fits the video inside the screen. For a 1920x1080 video (1.78) on a 1280x1024 screen
        // (1.25), the video is wider, so the view is 1280 wide and 1280 / 1.78 = 720 high. For a
        // 1440x1080 video (1.33) on a 1920x1080 screen (1.78), it is 1.33 * 1080 = 1440 wide and
        // 1080 high.
        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();

        // get screen size
        Point screenSize = Utils.getScreenSize(getActivity());
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        float screenProportion = (float) screenWidth / (float) screenHeight;

        RelativeLayout.LayoutParams lp;
        if (videoProportion > screenProportion) {
            lp = new RelativeLayout.LayoutParams(screenWidth, (int) ((float) screenWidth / videoProportion));
        } else {
            lp = new RelativeLayout.LayoutParams((int) (videoProportion * (float) screenHeight), screenHeight);
        }
        return lp;
    }

    /**
     * Kept as a single final instance so removeCallbacks in onDestroyView can match and cancel
     * exactly this runnable.
     */
    private final Runnable mPixelShiftRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            pixelShift();
        }
    };

    private void pixelShift()
    {
        // Without a root layout nothing is shifted yet; the check is simply retried in five
        // minutes.
        if (rootLayout == null) {
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);
            return;
        }

        // With a left-to-right layout, the 2-pixel padding moves left, then right, then top, then
        // bottom, then back to left, one step every five minutes. Starting from no padding, the
        // else branch puts it on the left.
        if (rootLayout.getPaddingBottom() > 0) {
            rootLayout.setPadding(2, 0, 0, 0);
        } else if (rootLayout.getPaddingTop() > 0) {
            rootLayout.setPadding(0, 0, 0, 2);
        } else if (rootLayout.getPaddingStart() > 0) {
            rootLayout.setPadding(0, 0, 2, 0);
        } else if (rootLayout.getPaddingEnd() > 0) {
            rootLayout.setPadding(0, 2, 0, 0);
        } else {
            rootLayout.setPadding(2, 0, 0, 0);
        }

        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);
    }
    //endregion

    //region Inner classes
    private class MediaObserver implements Runnable
    {
        /**
         * AtomicBoolean lets a stop() call from the UI thread be seen by the loop on the
         * background thread.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop()
        {
            stop.set(true);
        }

        @Override
        public void run()
        {
            // The flag is checked once per iteration, so after stop() the thread can still report
            // once more and ends within about one second; exceptions are ignored and the loop
            // continues.
            while (!stop.get()) {
                try {
                    // onProgress is called from this background thread, not from the main thread.
                    VideoFragment.this.onProgress(mVideoView.getCurrentPosition());
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }
    //endregion
}
