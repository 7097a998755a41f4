/*
 * Abstract base for one media item's view inside a player screen. Subclasses implement the
 * lifecycle hooks and call the protected callbacks, which forward start, progress and completion
 * events to a single optional MediaListener. setArguments reads the media info and player settings
 * from a Bundle. If the local file is missing, it clears the item's local-exists flag and persists
 * that change. onMediaPlaybackStarted records the start time that onCompletion later reports, and
 * onStarted stores the duration that onProgress sends with each position.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.VideoFragment;

import org.joda.time.DateTime;

public abstract class CiCBaseMedia {

    protected static final String EXTRA_KEY_MEDIA_INFO = "EXTRA_KEY_MEDIA_INFO";
    protected static final String EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO = "EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO";

    protected static final int POSITION_INCREMENT_MS = 1000;

    protected MediaInfo mMediaInfo;
    protected DateTime mStartTime;
    private MediaListener mMediaListener;

    protected CiCPlayerSettings ciCPlayerSettings;

    protected Activity mActivity;
    protected View mView;
    protected long mDuration;

    /**
     * Makes the listener hear completion at most once per instance; nothing shown resets it, so a
     * second play through the same instance reports no completion.
     */
    protected boolean mOnCompletionCalled = false;

    public abstract void onCreateView(View view, Activity activity);

    public abstract void onResume();

    public abstract void onDestroyView();

    public abstract void onPause();


    protected void onMediaPlaybackStarted(MediaInfo mediaInfo) {
        mStartTime = DateTime.now();
    }

    /**
     * Gives the settings the current view before reporting, and keeps the duration so that later
     * onProgress calls report it as the total.
     */
    protected void onStarted(long duration) {
        ciCPlayerSettings.setView(mView);
        mDuration = duration;
        if (mMediaListener != null) {
            mMediaListener.onStarted(DateTime.now(), mDuration, mMediaInfo);
        }
    }

    protected void onProgress(long position) {
        if (mMediaListener != null) {
            mMediaListener.onProgress(position, mDuration, mMediaInfo);
        }
    }

    protected void setArguments(Bundle args) {
        // Both keys must be present, otherwise it throws and points callers to the factory method
        // that builds a valid bundle.
        if (args != null && args.containsKey(EXTRA_KEY_MEDIA_INFO) && args.containsKey(EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO)) {
            mMediaInfo = (MediaInfo) args.getSerializable(EXTRA_KEY_MEDIA_INFO);
            ciCPlayerSettings = (CiCPlayerSettings) args.getSerializable(EXTRA_KEY_CIC_PLAYER_SETTINGS_INFO);

            // An empty name, a null file or a nonexistent file all count as missing, and the cache
            // is rewritten only when it still claimed the file existed.
            if (TextUtils.isEmpty(mMediaInfo.getFileName())
                    || mMediaInfo.getLocalFile() == null
                    || mMediaInfo.getLocalFile().exists() == false) {
                L.w("Local file not found: " + mMediaInfo.getFileName());
                if (mMediaInfo.isExistsLocal()) {
                    mMediaInfo.setExistsLocal(false);
                    updateMediaInfoLocalCache(mMediaInfo);
                }
            }

        } else {
            throw new IllegalArgumentException("Use " + VideoFragment.class.getSimpleName() + ".newInstance method.");
        }
    }


    protected void onCompletion() {
        // A plain completion is reported with isError false.
        onCompletion(false);
    }

    protected void onCompletion(boolean isError) {
        // The start time passed on is whatever onMediaPlaybackStarted set, or null if it was never
        // called.
        if (mOnCompletionCalled)
            return;
        mOnCompletionCalled = true;

        if (mMediaListener != null) {
            mMediaListener.onCompletion(mStartTime, DateTime.now(), mMediaInfo, isError);
        }
    }

    protected void updateMediaInfoLocalCache(MediaInfo mediaInfo) {
        MediaInfo.updateMediaInLocal(mediaInfo);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mMediaListener = mediaListener;
    }

    public interface MediaListener {

        void onStarted(DateTime dateTime, long duration, MediaInfo mediaInfo);

        /**
         * onProgress passes the current position as the first argument and the stored duration as
         * the second.
         */
        void onProgress(long duration, long totalDuration, MediaInfo mediaInfo);

        void onCompletion(DateTime startTime, DateTime endTime, MediaInfo mediaInfo, boolean isError);

    }
}
