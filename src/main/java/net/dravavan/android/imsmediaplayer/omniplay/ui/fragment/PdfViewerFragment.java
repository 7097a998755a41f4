/*
 * Shows a locally stored PDF for a set time, then hands control to the next media item.
 * onCreateView checks that the local file exists, reports that playback started and loads the
 * document into the PDF view. When loading finishes, loadComplete puts two callbacks on one shared
 * handler: a pager that turns one page every ten seconds and wraps back to the first page, and a
 * completion callback that fires after the media's duration. An optional pixel shift moves the
 * root layout's padding every five minutes. onDestroyView removes every pending callback, so a
 * destroyed fragment stops paging and cannot complete late.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class PdfViewerFragment extends BaseMediaFragment implements OnPageChangeListener,
        OnLoadCompleteListener, OnPageErrorListener {

    private PDFView mPdfView;
    private View view;

    private RelativeLayout rootLayout;
    /**
     * Ten seconds, held as 10000 milliseconds; used both as the delay before the first page turn
     * and as the gap between later turns.
     */
    private final long mSwipeDelay = TimeUnit.SECONDS.toMillis(10);
    /**
     * Both the completion runnable and the pager post to this handler, so one removeCallbacks per
     * runnable cancels them.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            onCompletion(false);
        }
    };

    private final Handler mHandlerPixelShift = new Handler();
    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };

    private WebView webView;

    /**
     * Reposts itself after each turn. For example, with 3 pages and current page 2, nextPage
     * becomes 3, which equals the page count, so it wraps to 0. It keeps running until
     * loadComplete or onDestroyView removes it.
     */
    private final Runnable mPagerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPdfView == null) {
                // if pdfview is null, move to next media
                onCompletion(false);
                return;
            }

            int nextPage = (mPdfView.getCurrentPage() + 1);
            if (nextPage >= mPdfView.getPageCount()) {
                nextPage = 0;
            }
            mPdfView.jumpTo(nextPage);
            mHandler.postDelayed(this, mSwipeDelay);
        }
    };

    /**
     * The media info goes into the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static PdfViewerFragment newInstance(MediaInfo mediaInfo) {
        Bundle b = new Bundle();
        b.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);

        PdfViewerFragment pdfFragment = new PdfViewerFragment();
        pdfFragment.setArguments(b);

        return pdfFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pdfview, container, false);

        PlayerApp.getInstance().getBus().register(this);

        // A missing local file takes the else branch and ends the item with the error flag set.
        if (mMediaInfo.getLocalFile() != null && mMediaInfo.getLocalFile().exists()) {

            // Start is reported before loading succeeds, so a later load error still closes the
            // item through onCompletion(false, true).
            onMediaPlaybackStarted(mMediaInfo);

            try {

                L.d("Url: " + Uri.fromFile(mMediaInfo.getLocalFile()).toString());

                RelativeLayout.LayoutParams pdfParams = new RelativeLayout.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pdfParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                mPdfView = view.findViewById(R.id.pdfView);
                rootLayout = view.findViewById(R.id.mainLayout);

                // Pixel shift runs only when a player config exists and enables it; the first
                // shift comes five minutes after the view is created.
                if (PlayerConfigBackFile.getInstance().getPlayerConfig() != null
                        && PlayerConfigBackFile.getInstance().getPlayerConfig()
                                .isPixelShift()) {
                    mHandlerPixelShift.postDelayed(mPixelShiftRunnable, TimeUnit.MINUTES.toMillis(5));
                }

                mPdfView.setLayoutParams(pdfParams);

                // instantiating scroll handler
                DefaultScrollHandler scrollHandler = new DefaultScrollHandler(getActivity());
                // With gestures off, page changes come from mPagerRunnable.
                mPdfView.setAllowGestureDetector(false);
                // load() returns before the document is ready; the library then calls
                // loadComplete, onPageError or the error listener below.
                mPdfView.fromUri(Uri.fromFile(mMediaInfo.getLocalFile())).defaultPage(0).onPageChange(this)
                        .enableAnnotationRendering(true).onLoad(this)
                        .scrollHandle(scrollHandler).spacing(10)
                        .onPageError(this).onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                L.e("Cannot load document: " + t.getMessage());
                                // A document that cannot be opened ends the item at once with the
                                // error flag, and the duration timer never starts.
                                onCompletion(false, true);
                            }
                        }).load();

                mPdfView.setShowPageNumber(false);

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

            } catch (Exception e) {
                L.e("Error", e);
                onCompletion(false, true);
                return null;
            }

        } else {
            L.w("Local file not found: " + mMediaInfo.getFileName());

            // The cached existence flag is cleared, so the local cache stops listing the file as
            // present.
            if (mMediaInfo.isExistsLocal()) {
                // update flag
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }

            onCompletion(false, true);
            return null;
        }

        return view;
    }

    @Override
    public Bitmap getPreview() {
        // if main window is philips, then take screen shot of main window
        if(PlayerApp.getInstance().isAppRunInPhilips()){
            L.v("screenshot in philips");
            return UIUtils.getScreenCapPhilips();
        }

        return null;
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

        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.postDelayed(mPlayNextMediaRunnable, duration);

        mHandler.removeCallbacks(mPagerRunnable);
        mHandler.postDelayed(mPagerRunnable, mSwipeDelay);
    }

    @Override
    public void onPageError(int page, Throwable t) {
        L.e("Cannot load page " + page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mPdfView != null) {
            mPdfView.recycle();
        }

        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }

        // The pager would otherwise keep reposting itself, and completion could fire after the
        // view is gone.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mPagerRunnable);

        if (mHandlerPixelShift != null){
            mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
        }

    }

    /**
     * Adds no behavior; setPageNum passes straight through to the library's handle.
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

    /**
     * Moves a 2-pixel padding around the sides so the content shifts a little on each run. In a
     * left-to-right layout it starts at no padding, then goes left, then right (seen as end), then
     * top, then bottom, then back to left.
     */
    private void pixelShift(){

        // If there is no layout, this shift is skipped but the five-minute cycle keeps going.
        if (rootLayout == null){
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, TimeUnit.MINUTES.toMillis(5));
            return;
        }

        //Move some pixels
        if (rootLayout.getPaddingBottom() > 0){
            rootLayout.setPadding(2,0,0,0);
        }else if (rootLayout.getPaddingTop() > 0){
            rootLayout.setPadding(0,0,0,2);
        }else if (rootLayout.getPaddingStart() > 0){
            rootLayout.setPadding(0,0,2,0);
        }else if (rootLayout.getPaddingEnd() > 0){
            rootLayout.setPadding(0,2,0,0);
        }else {
            rootLayout.setPadding(2,0,0,0);
        }

        // Reposts itself until onDestroyView removes it.
        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, TimeUnit.MINUTES.toMillis(5));

    }


}
