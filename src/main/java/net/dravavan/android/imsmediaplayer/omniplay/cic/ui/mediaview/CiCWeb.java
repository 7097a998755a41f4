/*
 * Shows one web page or local HTML file as a timed media item in a full-size WebView, and ends the
 * item after the duration set in its media info. onCreateView sets up the WebView and starts the
 * load. When the page finishes, IMSWebViewClient reports the start, schedules
 * mPlayNextMediaRunnable on the static handler and starts a MediaObserver thread that reports
 * progress once a second. A load or certificate error instead stops the observer and completes the
 * item with the error flag set. newInstance must run first, because it stores the handler that
 * every later step posts to.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;

public class CiCWeb extends CiCBaseMedia {

    /**
     * Static, so every CiCWeb instance shares it, and each newInstance call replaces it. All
     * completion scheduling goes through this handler.
     */
    private static Handler mHandler;
    private WebView webView;

    /**
     * The progress thread for the page now shown. It is replaced on each page-finished callback
     * and stopped on completion, on error and in onDestroyView.
     */
    private MediaObserver mObserver = null;

    /**
     * Posted with the media duration as its delay once the page finishes loading. It stops the
     * progress thread before completing, so no progress is reported after the item ends.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion();
        }
    };

    /**
     * Elapsed milliseconds reported as progress. Only MediaObserver advances it, in whole seconds,
     * so after three ticks it reads 3000.
     */
    private long mCurrentPosition = 0;

    /**
     * Set once a load or certificate error has completed the item, so a later page-finished
     * callback does not start the timer again.
     */
    private boolean mLoadFailed = false;

    /**
     * Puts the media info and player settings into the arguments bundle, and keeps the given
     * handler in the static field, replacing any handler stored earlier.
     */
    public static CiCWeb newInstance(MediaInfo _mediaInfo, CiCPlayerSettings _ciCPlayerSettings, Handler _mHandler) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_MEDIA_INFO", _mediaInfo);
        bundle.putSerializable("EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO", _ciCPlayerSettings);
        CiCWeb fragment = new CiCWeb();
        fragment.setArguments(bundle);

        mHandler = _mHandler;
        return fragment;
    }

    @Override
    public void onCreateView(final View rootView, Activity _content) {
        mActivity = _content;

        // Registered on the app bus here and unregistered in onDestroyView.
        PlayerApp.getInstance().getBus().register(this);
        onMediaPlaybackStarted(mMediaInfo);

        try {
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView = (WebView) rootView.findViewById(R.id.webView);
            webView.setVisibility(View.VISIBLE);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setLayoutParams(webViewParams);
            webView.setClickable(true);

            webView.setWebViewClient(new IMSWebViewClient());
            webView.clearCache(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setDomStorageEnabled(true);

            // With no player config, the cache mode stays at the WebView default and only the
            // clear above applies.
            PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if (playerConfig != null) {
                if (playerConfig.isCache()) {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setAppCacheEnabled(true);
                    // Long.MAX_VALUE sets no practical size cap from the app side.
                    webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
                } else {
                    webSettings.setAppCacheEnabled(false);
                    webView.clearCache(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
            }

            String url;

            // A link is loaded with its file name used as the URL exactly as stored; otherwise the
            // string form of the local file is loaded.
            if (mMediaInfo.isLink()) {
                url = mMediaInfo.getFileName();
            } else {
                url = mMediaInfo.getLocalFile().toString();
            }

            L.d("Url: " + url);
            // Cleared before each load so that a successful finish of this load can start the
            // timer.
            mLoadFailed = false;
            webView.loadUrl(url);
            ciCPlayerSettings.setLastWebPageView(webView);

            // Returning false leaves every key event unhandled, so keys pass on to other handlers.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            // Returning true consumes every touch, so the page does not scroll or follow links by
            // touch. Only a finger lift opens the player pop-up, through onViewClick.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (ciCPlayerSettings != null && ciCPlayerSettings.getCiCPlayerPopUpWindow() != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ciCPlayerSettings.getCiCPlayerPopUpWindow().onViewClick();
                        }
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            // Any setup failure ends the item at once with the error flag set, so playback moves
            // on instead of leaving an empty view.
            L.e("Error", e);

            if (mObserver != null) {
                mObserver.stop();
            }

            onCompletion(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        // Cancels the pending completion, so the item is not completed after its view is gone.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
        }

        if (webView != null) {
            // A plain client replaces IMSWebViewClient before loading stops, so late page
            // callbacks no longer start timers or complete the item.
            webView.setWebViewClient(new WebViewClient());
            webView.stopLoading();
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private class IMSWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            L.d(url);
            // Resets the zoom to 100 percent at the start of every page load.
            view.setInitialScale(100);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            L.d(url);
            // An error earlier in this load has already completed the item, so nothing is
            // scheduled.
            if (mLoadFailed) {
                return;
            }

            // Used directly as the postDelayed delay in milliseconds. For example, 30000 completes
            // the item 30 seconds after the page finishes.
            long duration = mMediaInfo.getDuration();
            L.d("duration: " + duration);

            onStarted(duration);

            // Removing before posting keeps only one completion pending when page-finished fires
            // more than once.
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.postDelayed(mPlayNextMediaRunnable, duration);

            // Stops the previous observer so that only one thread reports progress.
            if (mObserver != null) {
                mObserver.stop();
                mObserver = null;
            }

            mObserver = new MediaObserver();
            new Thread(mObserver).start();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            L.d("code: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
            // Setting the flag stops a later page-finished callback for this load from starting
            // the timer again.
            mLoadFailed = true;
            mHandler.removeCallbacks(mPlayNextMediaRunnable);

            if (mObserver != null) {
                mObserver.stop();
            }

            onCompletion(true);
        }

        /**
         * Handled the same way as a load error: the item completes at once with the error flag
         * set.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            L.d(error.toString());
            mLoadFailed = true;
            mHandler.removeCallbacks(mPlayNextMediaRunnable);

            if (mObserver != null) {
                mObserver.stop();
            }

            onCompletion(true);
        }
    }

    /**
     * Background loop that counts elapsed time in one-second steps until stop is called.
     */
    private class MediaObserver implements Runnable {
        /**
         * Atomic, so a stop set from the main thread is seen by the loop on its own thread.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    // The position is counted, not read from the page, so it advances one second
                    // per tick whatever the page does.
                    mCurrentPosition += 1000;
                    onProgress(mCurrentPosition);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    L.v("Error in media observer: " + e.getMessage());
                }
            }
        }
    }
}
