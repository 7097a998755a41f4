/*
 * Plays one media item and reports its lifecycle. onCreate loads the MediaInfo from the arguments.
 * Subclasses then call protected hooks that pass start, progress and completion to an optional
 * MediaListener. onMediaPlaybackStarted records the start time and posts a NewMediaPlayedEvent on
 * the app bus. onCompletion later pairs that start time with the current time and reports
 * completion at most once per instance. The class can also write a MediaInfo back to the media
 * plan content provider and capture a scaled screenshot of the host window.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.NewMediaPlayedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;

public abstract class BaseMediaFragment extends Fragment {

    /**
     * onCreate throws unless the arguments bundle holds a Serializable MediaInfo under this key.
     */
    protected static final String EXTRA_KEY_MEDIA_INFO = "EXTRA_KEY_MEDIA_INFO";
    protected static final int POSITION_INCREMENT_MS = 1000;

    Bitmap bitmap;
    protected MediaInfo mMediaInfo;
    /**
     * Set by onStarted and sent as the total with every onProgress callback. It stays 0 until
     * onStarted runs.
     */
    protected long mDuration;
    /**
     * If completion comes before onMediaPlaybackStarted, this is still null and the listener gets
     * a null start timestamp.
     */
    protected DateTime mStartTime;
    /**
     * The first onCompletion call sets this and nothing here resets it, so every later call
     * through any overload returns early.
     */
    protected boolean mOnCompletionCalled = false;

    private MediaListener mMediaListener;

    protected InfoScreenListener mInfoScreenListener;

    /**
     * Callback interface notified about the start, progress and completion
     * of media playback.
     */
    public interface MediaListener {

        void onStarted(DateTime timestamp, long totalInMs, MediaInfo mediaInfo);

        void onProgress(long currentInMs, long totalInMs, MediaInfo mediaInfo);

        void onCompletion(DateTime startTimestamp, DateTime endTimestamp, MediaInfo mediaInfo, boolean useSelectedTrack, boolean skipMediaPlayedStatus);
    }

    //region Fragment override methods

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created. A null bundle or a missing key
        // both throw IllegalArgumentException.
        if (getArguments() == null || !getArguments().containsKey(EXTRA_KEY_MEDIA_INFO)) {
            throw new IllegalArgumentException("Use " + VideoFragment.class.getSimpleName() + ".newInstance method.");
        }

        mMediaInfo = (MediaInfo) getArguments().getSerializable(EXTRA_KEY_MEDIA_INFO);
    }

    //endregion

    //region Player internal methods

    protected void onMediaPlaybackStarted(MediaInfo mediaInfo) {
        // Stored so that onCompletion can report a start and end pair for this playback.
        mStartTime = DateTime.now();
        PlayerApp.getInstance().getBus().post(new NewMediaPlayedEvent(mediaInfo));
    }

    protected void onStarted(long durationInMillis) {
        // This duration is stored before the listener is told, so progress callbacks that follow
        // carry it as their total. The listener's start timestamp is taken here and is separate
        // from mStartTime.
        mDuration = durationInMillis;

        if (mMediaListener != null) {
            mMediaListener.onStarted(DateTime.now(), mDuration, mMediaInfo);
        }
    }

    protected void onProgress(long currentTimeInMillis) {
        if (mMediaListener != null) {
            mMediaListener.onProgress(currentTimeInMillis, mDuration, mMediaInfo);
        }
    }

    protected void onCompletion() {
        onCompletion(false);
    }

    protected void onCompletion(boolean useSelectedTrack) {
        onCompletion(useSelectedTrack, false);
    }

    /**
     * Both shorter overloads end here with false defaults.
     */
    protected void onCompletion(boolean useSelectedTrack, boolean skipMediaPlayedStatus) {
        if (mOnCompletionCalled) {
            return;
        }
        mOnCompletionCalled = true;
        if (mMediaListener != null) {
            mMediaListener.onCompletion(mStartTime, DateTime.now(), mMediaInfo, useSelectedTrack, skipMediaPlayedStatus);
        }
    }

    protected void updateMediaInfoLocalCache(MediaInfo mediaInfo) {
        // The URI gets the media ID appended. The where arguments carry the media ID and the play
        // block ID as strings. Both IDs are cast to int first, so values outside the int range
        // wrap.
        final Uri uri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, mediaInfo.getMediaID());
        final String[] args = new String[]{
                Integer.toString((int) mediaInfo.getMediaID()),
                Integer.toString((int) mediaInfo.getPlayBlockId())};

        final int count = getActivity().getContentResolver().update(uri, mediaInfo.toContentValues(), MediaPlanTable.WHERE_UPDATE_MEDIA_INFO, args);

        // The count is whatever the resolver's update returned; 0 means no row matched.
        L.d("Updated " + count + " rows.");
    }

    public Bitmap getPreview() {
        // Cleared first so that an early return leaves no old screenshot in the field.
        bitmap = null;

        final Activity activity = getActivity();
        if (activity == null) {
            L.w("Activity not found");
            return null;
        }

        final Window window = activity.getWindow();
        if (window == null) {
            L.w("Window not found");
            return null;
        }

        final View view = window.getDecorView();
        if (view == null) {
            L.w("Decor view not found");
            return null;
        }
        bitmap = UIUtils.generateScaledScreenshot(view, 0, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    //endregion

    //region Getter/Setter

    public void setMediaListener(MediaListener listener) {
        // A null listener is allowed; every callback checks for null before use.
        mMediaListener = listener;
    }

    public void setInfoScreenListener(final InfoScreenListener infoScreenListener) {
        mInfoScreenListener = infoScreenListener;
    }

}
