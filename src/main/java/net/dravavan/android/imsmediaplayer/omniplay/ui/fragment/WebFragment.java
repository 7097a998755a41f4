/*
 * Shows a web page or a local HTML file for one MediaInfo in a WebView and treats it as media that
 * lasts a set time. onCreateView configures the WebView and loads the URL.
 * IMSWebViewClient.onPageFinished then starts a completion timer of the media's duration and a
 * MediaObserver thread that reports counted progress every second. Releasing a touch restarts that
 * timer, and when it fires, mPlayNextMediaRunnable stops the observer and calls
 * onCompletion(false). A failed hookWebView, page load errors and setup exceptions end the media
 * through onCompletion(false, true), and onDestroy cancels the timer, observer, pixel shift and
 * bus subscription.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.AppUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class WebFragment
        extends BaseMediaFragment
{
    //region Attributes
    private final Handler mHandler = new Handler();
    private final Handler mHandlerPixelShift = new Handler();
    private RelativeLayout rootLayout;
    private View view;
    private WebView webView;
    private MediaObserver mObserver = null;
    /**
     * Milliseconds counted by the observer rather than read from the page; nothing here resets it,
     * so the count continues across page reloads.
     */
    private long mCurrentPosition = 0;
    //endregion

    //region Public static methods
    public static WebFragment newInstance(MediaInfo mediaInfo)
    {
        Bundle bundle = new Bundle();
        // putSerializable requires MediaInfo to be Serializable; keeping it in the arguments lets
        // the framework recreate the fragment with the same media.
        bundle.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);

        WebFragment myFragment = new WebFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }
    //endregion

    //region Override methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When installed as a system app on API 22 or later, hookWebView must return true or the
        // media ends with the error form. That early return comes before bus registration and
        // onMediaPlaybackStarted.
        if (SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay", PlayerApp.getInstance())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!PlayerApp.hookWebView()) {
                    this.onCompletion(false, true);
                    return null;
                }
            }
        }

        this.view = inflater.inflate(R.layout.fragment_web, container, false);

        // register bus
        PlayerApp.getInstance().getBus().register(this);

        // Reported before the page is loaded; the duration is only announced later through
        // onStarted in scheduleOnComplete.
        onMediaPlaybackStarted(mMediaInfo);

        try {
            // If it exist her previous WebView loaded, remove this
            if (this.isAdded()) {
                // Only while attached: a widget WebView left by the previous media has JavaScript
                // disabled, is blanked and gets mInfoScreenListener as its click handler, then the
                // shared slot is cleared. This is skipped when isSDAvailable is true.
                WebView previousWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
                if ((previousWebView != null) && !PlayerApp.getInstance().isSDAvailable()) {
                    previousWebView.getSettings().setJavaScriptEnabled(false);
                    previousWebView.loadUrl("about:blank");
                    UIUtils.setWebViewClick(previousWebView, mInfoScreenListener);

                    PlayerApp.getInstance().setPreviousWidgetWebView(null);
                }
            }

            this.rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);

            // Armed before the rest of setup, so it stays scheduled even if a later step throws;
            // onDestroy is what removes it.
            if ((PlayerConfigBackFile.getInstance().getPlayerConfig() != null) && PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            this.webView = (WebView) view.findViewById(R.id.webView);

            // Disable scroll bar, but still content could be scrolled
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);

            this.webView.setLayoutParams(params);
            this.webView.setWebChromeClient(new WebChromeClient());
            this.webView.setWebViewClient(new IMSWebViewClient());

            // Content and file URLs may be loaded, but scripts in a file URL cannot read other
            // files or other origins.
            this.webView.getSettings().setAllowContentAccess(true);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            WebSettings webViewSettings = this.webView.getSettings();
            webViewSettings.setJavaScriptEnabled(true);

            // Enable touch
            this.webView.setClickable(true);

            // Shows that the webview is zoomed out
            webViewSettings.setLoadWithOverviewMode(true);

            // Discards the other wrapping
            webViewSettings.setUseWideViewPort(false);

            // enable dom storage
            this.webView.getSettings().setDomStorageEnabled(true);

            // enable plugins
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            // open window option
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            PlayerConfig myPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
            // With no config, the WebView's default cache behaviour is left unchanged.
            if (myPlayerConfig != null) {
                if (myPlayerConfig.isCache()) {
                    // Serves cached copies even when they are stale and goes to the network only
                    // on a miss; Long.MAX_VALUE sets no size limit on the app cache.
                    webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webViewSettings.setAppCacheEnabled(true);
                    webViewSettings.setAppCacheMaxSize(Long.MAX_VALUE);
                } else {
                    webViewSettings.setAppCacheEnabled(false);
                    // clearCache(true) also deletes the cached files on disk, so the page is
                    // fetched fresh on every show.
                    this.webView.clearCache(true);
                    webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
            }

            String url;
            // Links use the file name as the URL; otherwise the local file path is loaded. A null
            // local file throws here and is handled by the catch below.
            if (mMediaInfo.isLink()) {
                url = mMediaInfo.getFileName();
            } else {
                url = mMediaInfo.getLocalFile().toString();
            }

            L.d("Url: " + url);
            this.webView.loadUrl(url);

            PlayerApp.getInstance().setLastWebPageView(this.webView);

            // This setting is static, so it applies to every WebView in the process, not only this
            // one.
            WebView.setWebContentsDebuggingEnabled(false);

            // the on complete timer is rescheduled on every touch release
            this.webView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    L.v("on every touch the on complete timer is rescheduled");
                    scheduleOnComplete();
                }
                return false;
            });

            return view;
        } catch (Exception ex) {
            // Any exception during setup ends the media with the error form and returns no view.
            L.e("Error", ex);
            if (mObserver != null) {
                mObserver.stop();
            }
            this.onCompletion(false, true);
            return null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        // Cancels a pending completion so onCompletion cannot fire after the fragment is
        // destroyed.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);

        if (mHandlerPixelShift != null) {
            mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
        }

        // unregister bus
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception exc) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + exc.getMessage());
        }
    }
    //endregion

    //region Private methods
    private void scheduleOnComplete()
    {
        try {
            if (mMediaInfo != null) {
                // Each call announces the duration again through onStarted and restarts the
                // countdown; the duration is used directly as the postDelayed delay in
                // milliseconds.
                long duration = mMediaInfo.getDuration();
                L.d("duration: " + duration);
                this.onStarted(duration);

                // Removing before posting keeps at most one completion pending, however many times
                // this runs.
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                mHandler.postDelayed(mPlayNextMediaRunnable, duration);
            } else {
                L.v("Media is null");
                Logging.log("Media is null", this.getClass().getName());
            }
        } catch (Exception exc) {
            // On failure every queued message on mHandler is dropped and the media ends at once.
            mHandler.removeCallbacksAndMessages(null);

            L.v("Error in scheduling on complete: " + exc.getMessage());
            Logging.log("Error in scheduling on complete: " + exc.getMessage(), this.getClass().getName());

            this.onCompletion(false);
        }
    }

    private class IMSWebViewClient
            extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon)
        {
            super.onPageStarted(webView, url, favicon);

            // path
            L.d(url);

            // zoom
            webView.setInitialScale(100);
        }

        @Override
        public void onPageFinished(WebView webView, String url)
        {
            super.onPageFinished(webView, url);

            L.d("onPageFinished " + url);

            // Runs on each finished load, so the navigation bar is hidden again after every page
            // or redirect.
            AppUtils.hideNavigationBar(getActivity());

            // schedule on complete event
            scheduleOnComplete();

            if (mObserver != null) {
                mObserver.stop();
                mObserver = null;
            }

            mObserver = new MediaObserver();
            new Thread(mObserver).start();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false makes the WebView follow navigations itself, so links open inside
            // this view.
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int code, String description, String failingUrl)
        {
            // Any load error reported through this callback stops the observer and ends the media
            // with the error form.
            super.onReceivedError(webView, code, description, failingUrl);

            L.d("code: " + code + ", description: " + description + ", failingUrl: " + failingUrl);

            if (mObserver != null) {
                mObserver.stop();
            }

            WebFragment.this.onCompletion(false, true);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error)
        {
            // The error kind is only logged; a null error skips logging, and the request is
            // cancelled in every case.
            if (error != null) {
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        L.d("The certificate is not yet valid.. Detailed message: " + error.toString());
                        break;
                    case SslError.SSL_EXPIRED:
                        L.d("SslError : The certificate has expired.. Detailed message: " + error.toString());
                        break;
                    case SslError.SSL_IDMISMATCH:
                        L.d("The certificate Hostname mismatch.. Detailed message: " + error.toString());
                        break;
                    case SslError.SSL_UNTRUSTED:
                        L.d("SslError : The certificate authority is not trusted. Detailed message: " + error.toString());
                        break;
                    default:
                        L.d("Webview error:" + error.toString());
                        break;
                }
            }

            // do not load pages with an invalid certificate
            handler.cancel();
        }
    }

    /**
     * This inner class shadows android.webkit.WebChromeClient, so the plain name used in
     * onCreateView refers to it.
     */
    private class WebChromeClient
            extends android.webkit.WebChromeClient
    {
        /**
         * The body is empty, so neither grant nor deny is called on the request.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request)
        {
        }
    }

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
            while (!stop.get()) {
                try {
                    // Progress is counted, not measured: the value is raised before reporting, so
                    // the first report is 1000 and after n ticks it is n * 1000. onProgress is
                    // called from this background thread.
                    mCurrentPosition += 1000;
                    WebFragment.this.onProgress(mCurrentPosition);
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Kept as a single final instance so removeCallbacks in onDestroy can match and cancel exactly
     * this runnable.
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
        // bottom, then back to left, one step every 300,000 ms.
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

    /**
     * Posted by scheduleOnComplete with the media's duration as the delay; it stops the observer
     * first so no progress is reported after completion.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(false);
        }
    };
    //endregion

    //region BaseMediaFragment methods
    @Override
    public Bitmap getPreview()
    {
        // Web media returns a preview only on this device branch; everywhere else the result is
        // null.
        if (PlayerApp.getInstance().isAppRunInPhilips()) {
            L.v("screenshot in philips");
            return UIUtils.getScreenCapPhilips();
        }

        return null;
    }
    //endregion
}
