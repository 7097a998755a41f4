/*
 * Shows one local image file as a timed media item and reports its progress and end to the base
 * media fragment. onCreateView checks the file, picks a scale type and hands the file URI to the
 * image loader; the loader's listener then either starts the display period or ends the item with
 * onCompletion(false, true). A successful load arms mPlayNextMediaRunnable on mHandler for the
 * item's duration and starts a MediaObserver thread that reports progress each second. When that
 * runnable fires, it stops the thread and calls onCompletion(false). The mDestroyed flag, set in
 * onDestroy, keeps late loader callbacks from starting work after teardown.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class ImageFragment extends BaseMediaFragment {
    private ImageView imageView;

    private Bitmap mediaBitmap;

    private RelativeLayout rootLayout;

    /**
     * Holds only mPlayNextMediaRunnable; that runnable is removed before each re-arm and again in
     * onDestroy.
     */
    private final Handler mHandler = new Handler();
    /**
     * Runs mPixelShiftRunnable every 300000 ms (5 minutes) once pixel shift is enabled; pixelShift
     * re-posts itself each time.
     */
    private final Handler mHandlerPixelShift = new Handler();

    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };

    /**
     * Current progress thread; onLoadingComplete stops any earlier one before starting a new one,
     * and every failure path and onDestroy stop it.
     */
    private MediaObserver mObserver = null;

    /**
     * Set in onDestroy; the loader callbacks check it because the image can finish loading after
     * the fragment is gone.
     */
    private boolean mDestroyed = false;

    /**
     * Fires after the item's duration; progress reporting stops first so no onProgress follows the
     * completion, then the item ends normally with onCompletion(false).
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(false);
        }
    };

    /**
     * Milliseconds reported to onProgress; MediaObserver adds 1000 per tick, so starting from 0 it
     * reports 1000, 2000 and 3000 over about three seconds.
     */
    private long mCurrentPosition = 0;

    /**
     * Stores the MediaInfo in the arguments Bundle, which the framework keeps when it re-creates
     * the fragment.
     */
    public static ImageFragment newInstance(MediaInfo mediaInfo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);

        ImageFragment imageFragment = new ImageFragment();
        imageFragment.setArguments(arguments);

        return imageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // Registration happens before the file check, so even the paths that return null are
        // registered; onDestroy unregisters.
        PlayerApp.getInstance().getBus().register(this);

        try {
            // A missing or deleted local file skips loading entirely; the else branch ends the
            // item and returns no view.
            if (mMediaInfo.getLocalFile() != null && mMediaInfo.getLocalFile().exists()) {
                final String mediaUrl = Uri.fromFile(mMediaInfo.getLocalFile()).toString();
                onMediaPlaybackStarted(mMediaInfo);
                L.d("Url: " + mediaUrl);
                imageView = (ImageView) view.findViewById(R.id.imageView);

                rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
                // Pixel shift starts only when a player config exists and enables it; the first
                // shift comes 300000 ms after the view is created.
                if (PlayerConfigBackFile.getInstance().getPlayerConfig() != null) {
                    if (PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
                    }
                }

                imageView.setAdjustViewBounds(true);
                // KEEP scales the image down to fit while keeping its aspect ratio and never
                // enlarges it; CROP centres it unscaled, so a larger image is cut at the edges;
                // any other mode stretches it to fill the view.
                switch (mMediaInfo.getStretchMode()) {
                    case KEEP:
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        break;
                    case CROP:
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        break;
                    default:
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
                ImageLoader.getInstance().displayImage(mediaUrl, imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (mDestroyed) {
                            return;
                        }
                        mediaBitmap = loadedImage;
                        final long duration = mMediaInfo.getDuration();
                        L.d("onLoadingComplete duration:>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + duration);
                        onStarted(duration);
                        // Clearing first keeps a single pending advance if completion is reported
                        // again; with a duration of 10000 the item ends 10 seconds after this
                        // point.
                        mHandler.removeCallbacks(mPlayNextMediaRunnable);
                        mHandler.postDelayed(mPlayNextMediaRunnable, duration);
                        // The earlier progress thread is stopped before the new one starts so that
                        // two threads do not both advance mCurrentPosition.
                        if (mObserver != null) {
                            mObserver.stop();
                            mObserver = null;
                        }
                        mObserver = new MediaObserver();
                        new Thread(mObserver).start();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        L.w("onLoadingFailed: " + reason.getType());
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        // An out-of-memory failure requests finalization and GC before the item
                        // ends; a decoding error deletes the local file, so a later creation for
                        // this media finds no file and takes the missing-file branch.
                        if (reason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                            reclaimMemory();
                        }
                        if (reason.getType() == FailReason.FailType.DECODING_ERROR) {
                            if (mMediaInfo != null && mMediaInfo.getLocalFile() != null) {
                                FileUtils.deleteFile(mMediaInfo.getLocalFile());
                            }
                        }
                        // Every failure path ends the item with onCompletion(false, true), unlike
                        // the timed advance; after teardown the call is skipped.
                        if (!mDestroyed) {
                            onCompletion(false, true);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        L.w("onLoadingCancelled");
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        if (!mDestroyed) {
                            onCompletion(false, true);
                        }
                    }
                });
                // Only while attached: if a previous widget WebView is still held and
                // isSDAvailable() is false, its page is replaced by about:blank with JavaScript
                // off, the app's reference is cleared and mInfoScreenListener becomes its click
                // handler.
                if (isAdded()) {
                    WebView previousWebView2 = PlayerApp.getInstance().getPreviousWidgetWebView();
                    if (previousWebView2 != null && !PlayerApp.getInstance().isSDAvailable()) {
                        previousWebView2.getSettings().setJavaScriptEnabled(false);
                        previousWebView2.loadUrl("about:blank");
                        PlayerApp.getInstance().setPreviousWidgetWebView(null);
                        UIUtils.setWebViewClick(previousWebView2, mInfoScreenListener);
                    }
                }
            } else {
                L.w("Local file not found: " + mMediaInfo.getFileName());
                // The media is marked as not local and the cache is updated only if it was flagged
                // as present, so an entry already cleared is not rewritten.
                if (mMediaInfo.isExistsLocal()) {
                    mMediaInfo.setExistsLocal(false);
                    updateMediaInfoLocalCache(mMediaInfo);
                }
                onCompletion(false, true);
                return null;
            }
        } catch (Exception e) {
            L.e("Error", e);
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(false, true);
            return null;
        }

        return view;
    }

    /**
     * Called only for an OUT_OF_MEMORY load failure; it asks for finalization and collection,
     * which the runtime may ignore, and logs any error instead of rethrowing it.
     */
    void reclaimMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            L.e("Error in reclaiming memory");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that loader callbacks arriving after this point return early or skip
        // onCompletion.
        mDestroyed = true;
        if (imageView != null) {
            // Releases the view's reference to the displayed bitmap.
            imageView.setImageBitmap(null);
        }
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        if (mHandlerPixelShift != null) {
            mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
        }
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + e.getMessage());
        }
    }

    /**
     * Moves the whole layout by 2 px in a four-step cycle, one step per 300000 ms. All-zero
     * padding goes to left 2. In a left-to-right layout, left 2 goes to right 2, right 2 goes to
     * top 2, top 2 goes to bottom 2, and bottom 2 goes back to left 2. A null rootLayout only
     * re-arms the timer.
     */
    private void pixelShift() {
        if (rootLayout == null) {
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
            return;
        }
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
        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
    }

    /**
     * Progress ticker on its own thread: each second it adds 1000 to mCurrentPosition and calls
     * onProgress until stop() is called; the flag is checked before each tick, so at most one more
     * tick follows a stop.
     */
    private class MediaObserver implements Runnable {
        /**
         * AtomicBoolean because stop() is called from the main thread while run() reads the flag
         * on the worker thread.
         */
        private final AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {

            while (!stop.get()) {
                try {
                    mCurrentPosition += 1000;
                    onProgress(mCurrentPosition);
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Chooses between the UIUtils capture helper and FileUtils.getScreenCap() according to
     * PlayerApp's device flag; it returns a screen capture rather than mediaBitmap.
     */
    @Override
    public Bitmap getPreview() {
        if (PlayerApp.getInstance().isAppRunInPhilips()) {
            L.v("screenshot in philips");
            return UIUtils.getScreenCapPhilips();
        } else
            return FileUtils.getScreenCap();
    }

}
