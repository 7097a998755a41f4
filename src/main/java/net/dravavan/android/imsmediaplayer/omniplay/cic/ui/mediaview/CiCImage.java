/*
 * Shows a locally cached image for the item's duration, then completes. onCreateView completes as
 * errored at once if the local file is missing; otherwise it sets the scale type from the stretch
 * mode and loads the file URI asynchronously with Universal Image Loader. When the load succeeds,
 * onStarted is reported, a timer for the duration is posted on the static mHandler, and a
 * MediaObserver thread reports a position that grows by 1000 ms each second. Load failure and
 * cancellation end the item as errored, and mDestroyed makes late callbacks and completions do
 * nothing.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;

public class CiCImage extends CiCBaseMedia {
    /**
     * Static and set by newInstance, so the latest call replaces it for every instance.
     */
    private static Handler mHandler;

    private View view;
    private WebView webView;
    private ImageView imageView;
    private Bitmap mediaBitmap;
    private MediaObserver mObserver = null;
    /**
     * Grown only by the observer and never reset, so a restarted observer continues from the
     * previous count.
     */
    private long mCurrentPosition = 0;
    /**
     * Set once in onDestroyView; it stops the load callback and onComplete from acting after
     * teardown.
     */
    private boolean mDestroyed = false;

    public static CiCImage newInstance(MediaInfo currentMediaInfo,  CiCPlayerSettings ciCPlayerSettings, Handler _mHandler) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", currentMediaInfo);
        args.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", ciCPlayerSettings);
        CiCImage fragment = new CiCImage();
        fragment.setArguments(args);
        mHandler = _mHandler;
        return fragment;
    }

    @Override
    public void onCreateView(View view, Activity activity) {
        this.mActivity =activity;
        this.mView = view;
        PlayerApp.getInstance().getBus().register(this);
        try {
            String filePath;
            // Only an existing local file is shown; the image is never fetched by its file name.
            if (mMediaInfo.getLocalFile() != null && mMediaInfo.getLocalFile().exists()) {
                Uri fileUri = Uri.fromFile(mMediaInfo.getLocalFile());
                filePath = fileUri.toString();
            } else {
                L.w("Local file not found: " + mMediaInfo.getFileName());
                // A stale "exists locally" flag is cleared and written back through
                // updateMediaInfoLocalCache before the item completes as errored, without
                // onMediaPlaybackStarted being called.
                if (mMediaInfo.isExistsLocal()){
                    mMediaInfo.setExistsLocal(false);
                    updateMediaInfoLocalCache(mMediaInfo);
                }
                onCompletion(true);
                return;
            }

            onMediaPlaybackStarted(mMediaInfo);

            String imageUrl = filePath;
            L.d("Url: " + imageUrl);

            imageView = (ImageView) view.findViewById(R.id.cicImageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setAdjustViewBounds(true);

            // KEEP fits the whole image inside the view, CROP centres it at its own size, and any
            // other mode stretches it to fill.
            switch (mMediaInfo.getStretchMode()){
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

            ImageLoader.getInstance().displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A load that finishes after teardown must not post a timer or start a thread.
                    if (mDestroyed) {
                        return;
                    }
                    mediaBitmap = loadedImage;
                    // The duration is used directly as the delay, counted from load completion:
                    // 8000 ms completes the item 8 s after the image appears.
                    long mMillisInFuture = mMediaInfo.getDuration();

                    L.d("duration: " + mMillisInFuture);
                    onStarted(mMillisInFuture);
                    mHandler.removeCallbacks(mPlayNextMediaRunnable);
                    mHandler.postDelayed(mPlayNextMediaRunnable, mMillisInFuture);
                    if (mObserver!=null) {
                        mObserver.stop();
                        mObserver = null;
                    }
                    mObserver = new MediaObserver();
                    new Thread(mObserver).start();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    L.w("onLoadingFailed: " + failReason.getType());
                    FailReason.FailType type = failReason.getType();
                    if (type.equals(FailReason.FailType.OUT_OF_MEMORY)) {
                    }
                    // A decoding error deletes the local file, so the next attempt finds it
                    // missing and takes the not-found path.
                    if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
                        if (mMediaInfo != null && mMediaInfo.getLocalFile() != null)
                            FileUtils.deleteFile(mMediaInfo.getLocalFile());
                    }
                    onComplete(true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    L.w("onLoadingCancelled");
                    onComplete(true);
                }
            });
        } catch (Exception e) {
            L.e("Error", e);
            onComplete(true);
        }
    }

    private void onComplete() {
        onComplete(false);
    }

    /**
     * Completion after setup goes through here: it does nothing after teardown, and otherwise
     * stops the observer before reporting.
     */
    private void onComplete(boolean isErrored) {
        if (mDestroyed) {
            return;
        }
        if (mObserver!=null)
            mObserver.stop();
        onCompletion(isErrored);
    }

    @Override
    public void onDestroyView() {
        // The flag is set first, so a load callback racing with teardown sees it; then the bitmap
        // is recycled and detached, polling stops and the timer is cancelled.
        mDestroyed = true;
        if (mediaBitmap!= null && !mediaBitmap.isRecycled()){
            mediaBitmap.recycle();
            mediaBitmap = null;
        }
        if (imageView !=null) {
            imageView.setImageBitmap(null);
        }
        if (mObserver!=null) {
            mObserver.stop();
            mObserver = null;
        }
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }

        if (imageView !=null)
            imageView.setVisibility(View.GONE);
    }

    /**
     * Pause and resume change nothing, so the display timer and the observer keep running.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private class MediaObserver implements Runnable
    {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop(){
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    {
                        // The position is synthetic and grows 1000 ms per tick whatever is on
                        // screen, so the first report is 1000.
                        mCurrentPosition += 1000;
                        onProgress(mCurrentPosition);
                        Thread.sleep(1000);
                    }
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * Posted for the item's duration once the image loads; it completes normally through
     * onComplete, which does nothing after teardown.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable()
    {
        public void run()
        {
            onComplete();
        }
    };

}
