/*
 * Plays the web and video views in the top activity's content area in place of the device engines.
 * play walks the view tree from the content view. load fetches a WebView's last loaded URL and
 * calls its WebViewClient, and video drives a started VideoView's listeners. DONE keeps the URL or
 * URI each view was last handled with, so calling play again acts on a view only when its source
 * has changed.
 */
package net.dravavan.android.imsmediaplayer.omniplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowVideoView;

/**
 * The device's web and video engines for the player's content area, which Robolectric does not run: a
 * WebView reads the page it loads and reports it finished, or an error when it can't be read; a VideoView
 * that starts opens its file and reports it prepared and, a second later, completed, or an error.
 */
final class MediaViews {

    /**
     * Weak keys let the views of finished activities be collected. put returns the previous value,
     * so a source seen a second time compares equal and the handler returns.
     */
    private static final Map<View, String> DONE = new WeakHashMap<>();

    static void play(Activity top) {
        // A null activity, or one without the content view, does nothing.
        View content = top == null ? null : top.findViewById(R.id.mediaContentView);
        if (content != null) visit(content);
    }

    private static void visit(View view) {
        if (view instanceof WebView) {
            load((WebView) view);
        } else if (view instanceof VideoView) {
            video((VideoView) view);
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first, in child order; views of other types are passed
            // over.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visit(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void load(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // DONE.put runs before the about: check, so about: pages are recorded too and are skipped
        // without any callback.
        if (url == null || client == null || url.equals(DONE.put(web, url)) || url.startsWith("about:")) return;
        try {
            URLConnection c = new URL(url).openConnection();
            // Two-second limits keep an unreachable host from stalling the test; a timeout is an
            // IOException and is reported through onReceivedError.
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                in.readAllBytes();
            }
            // Both callbacks come only after the whole body was read, in the order a real page
            // load gives them.
            client.onPageStarted(web, url, null);
            client.onPageFinished(web, url);
        } catch (IOException e) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
    }

    private static void video(VideoView view) {
        ShadowVideoView video = shadowOf(view);
        String uri = video.getVideoURIString();
        // The state is checked before DONE.put, so a view that has a URI but was not started is
        // looked at again on the next play.
        if (uri == null || video.getCurrentVideoState() != ShadowVideoView.START || uri.equals(DONE.put(view, uri))) return;
        MediaPlayer mp = new MediaPlayer();
        // The URI's path is checked as a local file; an unreadable path reports MEDIA_ERROR_IO and
        // the view is never prepared.
        if (!new File(Uri.parse(uri).getPath()).canRead()) {
            video.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        video.getOnPreparedListener().onPrepared(mp);
        // Completion is posted one second after prepared, so every clip lasts one second of looper
        // time, whatever its length, and only once the main looper is advanced.
        new Handler(Looper.getMainLooper()).postDelayed(() -> video.getOnCompletionListener().onCompletion(mp), 1000);
    }
}
