/*
 * Plays an SWF media item without showing any view: when the item's local file exists, it reports
 * playback started and schedules completion after the item's duration. A missing file marks the
 * cached media info as not local and completes at once.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class SwfFragment extends BaseMediaFragment {

    private final Handler mHandler = new Handler();
    /**
     * Reports completion with false, the same value used when the local file is missing.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            onCompletion(false);
        }
    };
    private String mUrl;

    public SwfFragment() {
    }

    public static SwfFragment newInstance(final MediaInfo info) {
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_KEY_MEDIA_INFO", info);
        SwfFragment fragment = new SwfFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the file is gone while the cache still claims it is local, the flag is cleared and
        // persisted before moving on.
        if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (mMediaInfo.isExistsLocal()) {
                // Update local cache
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
            onCompletion(false);
            return null;
        }
        mUrl = mMediaInfo.getLocalFile().toString();
        L.d("Url: " + mUrl);
        onMediaPlaybackStarted(mMediaInfo);
        final long duration = mMediaInfo.getDuration();
        L.d("duration: " + duration);
        // Removing the callback first keeps a re-created view from scheduling a second completion.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.postDelayed(mPlayNextMediaRunnable, duration);
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending completion so a destroyed view cannot advance playback.
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
    }
}
