/*
 * Runs one video item in a CiC popup. onCreateView checks for the file, reports the start, builds
 * an ExoPlayback on the chosen view and registers the started player in the settings. The player's
 * callbacks feed start, progress and completion back to the base media. Subclasses change only
 * getDrmType and getPlayerViewId. A normal end completes at once, an error completes after a delay
 * on the shared handler, and onDestroyView cancels that delay and releases the player.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoDBDRMVideoFragment.ExoPlayback;

/**
 * A downloaded video (VIDEO, FLV, VG_TV_VIDEO) inside a CiC widget, played by ExoPlayer in the
 * popup's playerViewStream. A missing file ends the item at once as an error. The player is
 * registered in the CiC settings so the popup can set its volume and release it.
 */
public class CiCVideo extends CiCBaseMedia {

    /**
     * Static as in the sibling views: the handler of the latest newInstance call.
     */
    protected static Handler mHandler;

    /**
     * Stays null when onCreateView ended early on a missing file, which is why onDestroyView
     * checks it.
     */
    private ExoPlayback playback;

    /** Ends the item as an error, 10 s after the player reported one. */
    private final Runnable mErrorCompletionRunnable = new Runnable() {
        @Override
        public void run() {
            onCompletion(true);
        }
    };

    public static CiCVideo newInstance(MediaInfo mediaInfo, CiCPlayerSettings ciCPlayerSettings, Handler handler) {
        return withMedia(new CiCVideo(), mediaInfo, ciCPlayerSettings, handler);
    }

    /**
     * Shared by the subclasses' newInstance methods. Media info and settings travel in the
     * arguments bundle, while the handler goes into the static field and so applies to every
     * instance.
     */
    static <V extends CiCBaseMedia> V withMedia(V media, MediaInfo mediaInfo, CiCPlayerSettings ciCPlayerSettings,
                                                Handler handler) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_MEDIA_INFO, mediaInfo);
        args.putSerializable(EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO, ciCPlayerSettings);
        media.setArguments(args);
        mHandler = handler;
        return media;
    }

    /**
     * DRM_NONE means a local file must exist before playback starts.
     */
    protected int getDrmType() {
        return ExoPlayback.DRM_NONE;
    }

    protected int getPlayerViewId() {
        return R.id.playerViewStream;
    }

    @Override
    public void onCreateView(View view, Activity activity) {
        mActivity = activity;
        mView = view;
        // Only unencrypted items are checked for a local file; DRM items go straight to the
        // player.
        if (getDrmType() == ExoPlayback.DRM_NONE
                && (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists())) {
            // Returns without creating a player, so nothing is registered in the settings.
            onCompletion(true);
            return;
        }
        // Reported before the player is built, so the start is announced even if playback later
        // fails.
        onMediaPlaybackStarted(mMediaInfo);
        playback = new ExoPlayback(activity, (SimpleExoPlayerView) view.findViewById(getPlayerViewId()), mMediaInfo,
                getDrmType(), new ExoPlayback.Listener() {
            @Override
            public void onPlaybackReady(long durationMs) {
                onStarted(durationMs);
            }

            @Override
            public void onPlaybackProgress(long positionMs) {
                onProgress(positionMs);
            }

            @Override
            public void onPlaybackEnded(boolean error) {
                // Unregistered first, so the popup stops addressing a player that has ended.
                if (ciCPlayerSettings != null) ciCPlayerSettings.setCicPlayer(null);
                if (!error) {
                    onCompletion(false);
                    return;
                }
                // As the sibling views, an error ends the item 10 s later.
                mHandler.postDelayed(mErrorCompletionRunnable, TimeUnit.SECONDS.toMillis(10));
            }
        });
        // The player returned by start is what gets registered, so the popup can change its volume
        // and release it.
        if (ciCPlayerSettings != null) ciCPlayerSettings.setCicPlayer(playback.start());
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending error completion so it cannot finish the item after the view is gone;
        // this is harmless when none is pending.
        mHandler.removeCallbacks(mErrorCompletionRunnable);
        if (playback != null) {
            playback.release();
            // Only reached when a player was built.
            if (ciCPlayerSettings != null) ciCPlayerSettings.setCicPlayer(null);
        }
    }
}
