/*
 * Shows a locally stored PDF as a timed slide show within the player's media sequence.
 * onCreateView checks the local file, then loads it into the PDFView and registers this class for
 * page, load and page-error callbacks. loadComplete starts two timers on the shared static
 * handler: one ends the item after the media's duration, the other turns a page every ten seconds.
 * A missing file, a load failure or a setup exception ends the item as an error through
 * onCompletion, and onDestroyView recycles the view and cancels both timers.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;

public class CiCPdfViewer extends CiCBaseMedia implements OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener {

    /**
     * Static, so every instance shares it and each newInstance call replaces it; all timers of
     * this class run on whichever handler was passed last.
     */
    private static Handler mHandler;
    private PDFView mPdfView;
    /**
     * Interval between automatic page turns: 10 seconds, i.e. 10000 ms.
     */
    private final long mSwipeDelay = TimeUnit.SECONDS.toMillis(10);

    /**
     * Ends the item normally once the media's duration has elapsed; loadComplete schedules it.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            playNext();
        }
    };

    // Advances one page per swipe delay, wrapping back to the first page
    private final Runnable mPagerRunnable = new Runnable() {

        @Override
        public void run() {
            // Without a view the slide show cannot go on, so the item ends normally instead of
            // rescheduling.
            if (mPdfView == null) {
                playNext();
                return;
            }
            // Example: with 3 pages and current page 2, nextPage is 3, which is not below the
            // count, so it resets to 0.
            int nextPage = mPdfView.getCurrentPage() + 1;
            if (nextPage >= mPdfView.getPageCount()) {
                nextPage = 0;
            }
            mPdfView.jumpTo(nextPage);
            // Reposts itself, so paging continues until loadComplete or onDestroyView removes this
            // callback.
            mHandler.postDelayed(this, mSwipeDelay);
        }
    };

    /**
     * Media info and settings travel in the arguments bundle, while the handler goes into the
     * static field rather than the bundle.
     */
    public static CiCPdfViewer newInstance(MediaInfo mediaInfo, CiCPlayerSettings ciCPlayerSettings, Handler handler) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        args.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", ciCPlayerSettings);
        CiCPdfViewer fragment = new CiCPdfViewer();
        fragment.setArguments(args);
        mHandler = handler;
        return fragment;
    }

    @Override
    public void onCreateView(View view, Activity activity) {
        mActivity = activity;
        mView = view;
        // Registration happens before the file check, so the unregister in onDestroyView also
        // pairs with it when the item is skipped.
        PlayerApp.getInstance().getBus().register(this);
        // A missing local file ends the item as an error before any view is built; the cached
        // exists flag is cleared only if it was set, so the cache is written only on a change.
        if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
            playNext(true);
            return;
        }
        // Start is reported before the document loads, so a later load error still follows a start
        // notification.
        onMediaPlaybackStarted(mMediaInfo);
        try {
            L.d("Url: " + Uri.fromFile(mMediaInfo.getLocalFile()).toString());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPdfView = (PDFView) view.findViewById(R.id.cicPdfView);
            mPdfView.setVisibility(View.VISIBLE);
            mPdfView.setLayoutParams(params);
            DefaultScrollHandler scrollHandler = new DefaultScrollHandler(mActivity);
            // Gesture detection is turned off; page changes come from the jumpTo calls in
            // mPagerRunnable.
            mPdfView.setAllowGestureDetector(false);
            // Loading finishes later through loadComplete or the error listener, and only
            // loadComplete starts the timers.
            mPdfView
                    .fromUri(Uri.fromFile(mMediaInfo.getLocalFile()))
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(scrollHandler)
                    .spacing(10)
                    .onPageError(this)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            L.e("Cannot load document: " + t.getMessage());
                            playNext(true);
                        }
                    })
                    .load();
            mPdfView.setShowPageNumber(false);
            // Fades the view in over 2000 ms.
            Animation anim = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), android.R.anim.fade_in);
            anim.setDuration(2000);
            mPdfView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        } catch (Exception e) {
            // Any exception while setting up the view is logged and ends the item as an error.
            L.e("Error", e);
            playNext(true);
        }

    }

    /**
     * Both overloads end the item through onCompletion; the flag tells whether it ended on an
     * error.
     */
    private void playNext(boolean error) {
        onCompletion(error);
    }

    private void playNext() {
        playNext(false);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        L.v("onPageChanged");
    }

    @Override
    public void loadComplete(int nbPages) {
        L.d("loadComplete: " + nbPages);
        long duration = mMediaInfo.getDuration();
        L.d("duration: " + duration);
        // Earlier posts of both runnables are removed first, so a repeated load callback does not
        // leave two pending timers. The MediaInfo duration is used directly as a millisecond
        // delay.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.postDelayed(mPlayNextMediaRunnable, duration);
        mHandler.removeCallbacks(mPagerRunnable);
        mHandler.postDelayed(mPagerRunnable, mSwipeDelay);
    }

    /**
     * A bad page is only logged; the slide show keeps running and the item is not ended.
     */
    @Override
    public void onPageError(int page, Throwable thrown) {
        L.e("Cannot load page " + page);
    }

    @Override
    public void onDestroyView() {
        // mPdfView stays null when the file was missing or setup threw before the lookup.
        if (mPdfView != null)
            mPdfView.recycle();
        // An exception from unregistering is caught and logged, so teardown still goes on to
        // cancel the timers.
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }
        // Removes only this instance's runnables from the shared handler, so no duration timer or
        // page turn fires after the view is gone.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mPagerRunnable);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Scroll handle attached to the PDF view; setPageNum only delegates to the library's
     * DefaultScrollHandle.
     */
    class DefaultScrollHandler extends DefaultScrollHandle {

        public DefaultScrollHandler(Context context) {
            super(context);
        }

        @Override
        public void setPageNum(int pageNum) {
            super.setPageNum(pageNum);
        }
    }
}
