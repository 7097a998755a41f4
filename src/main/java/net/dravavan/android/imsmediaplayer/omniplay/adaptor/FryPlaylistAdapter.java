/*
 * Shows the FRY queue as list rows, each with the track's texts, a fixed icon and the clock time
 * it should start. That start time is built from the current time, the unplayed part of the
 * current track and the lengths of the rows above. The adapter reads its own list instead of
 * ArrayAdapter's. updateResults replaces that list wholesale, and getTrack changes one entry at a
 * time from the image loader, always on the main thread.
 */
package net.dravavan.android.imsmediaplayer.omniplay.adaptor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadExecutor;

/**
 * Rows of the FRY "up next" list: title, artist, album, expected start time and length, and the
 * FRY icon as artwork. Unlike TidalPlaylistAdapter the rows have no play/skip/remove controls. The
 * row layout uses the ids of media_play_list; any that it lacks are skipped.
 */
public class FryPlaylistAdapter extends ArrayAdapter<MediaInfo> implements ImageLoadExecutor.PlayListListener {

    /**
     * Layout inflated for new rows; getView looks up each view by id and skips any id the layout
     * lacks.
     */
    private final int mLayoutResId;
    /**
     * Bound to the main looper, so getTrack's updates run on the UI thread whatever thread calls
     * it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Formats the start time with a 24-hour clock in the device locale, for example "10:03".
     */
    private final SimpleDateFormat mStartFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Held by reference, not copied, and never null, because both the constructor and
     * updateResults turn null into an empty list.
     */
    private List<MediaInfo> mPlayList;

    public FryPlaylistAdapter(Activity activity, int resource, List<MediaInfo> playList) {
        // ArrayAdapter gets no list here, which is why getCount and getItem are overridden to read
        // mPlayList.
        super(activity, resource);
        mLayoutResId = resource;
        mPlayList = playList != null ? playList : new ArrayList<MediaInfo>();
    }

    @Override
    public int getCount() {
        return mPlayList.size();
    }

    @Override
    public MediaInfo getItem(int position) {
        return mPlayList.get(position);
    }

    /**
     * Replaces the whole list and redraws; a getTrack update still pending is applied to the new
     * list only if its position falls inside it.
     */
    public void updateResults(List<MediaInfo> playList) {
        mPlayList = playList != null ? playList : new ArrayList<MediaInfo>();
        notifyDataSetChanged();
    }

    /**
     * Called by ImageLoadExecutor on its worker thread once the row's artwork is ready, so the list
     * is changed on the main thread.
     */
    @Override
    public void getTrack(final MediaInfo mediaInfo, final int position) {
        if (mediaInfo == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list may have shrunk or been replaced since the loader took the position, so
                // an out-of-range update is dropped but the redraw still happens.
                if (position >= 0 && position < mPlayList.size()) {
                    mPlayList.set(position, mediaInfo);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
        MediaInfo info = getItem(position);
        if (info == null) return row;

        setText(row, R.id.trackTitleTextView, info.getMediaTitle());
        setText(row, R.id.artistTitleTextView, info.getTrackArtist());
        setText(row, R.id.albumTitleTextView, info.getTrackAlbum());
        setText(row, R.id.playBlockTitleTextView, info.getPlayBlockTitle());
        // Duration is in milliseconds; for example 245000 ms gives 245 s, shown as "04:05" after
        // the start time.
        long seconds = info.getDuration() / 1000;
        setText(row, R.id.trackDurationTextView, mStartFormat.format(getStartTime(position)) + "  "
                + String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        ImageView artwork = (ImageView) row.findViewById(R.id.trackImageView);
        if (artwork != null) {
            // Always the FRY icon, whatever artwork the entry holds.
            artwork.setImageResource(R.drawable.icn_fry);
        }
        View controls = row.findViewById(R.id.trackSelLayout);
        if (controls != null) {
            // INVISIBLE rather than GONE keeps the space of the controls, so the texts stay where
            // the layout puts them.
            controls.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    /**
     * Now, plus what is left of the track playing, plus the lengths of the rows above.
     */
    private long getStartTime(int position) {
        // Worked example: at 10:00, with a 300000 ms track that is 120000 ms in, row 0 starts at
        // 10:03 and row 1 adds row 0's duration on top. Each row walks all rows above it.
        long start = System.currentTimeMillis();
        MediaInfo current = PlayerApp.getInstance().getCurrentMediaInfo();
        if (current != null) {
            // Math.max keeps the estimate from moving backwards when the reported position runs
            // past the duration.
            start += Math.max(0, current.getDuration() - current.getCurrentTime());
        }
        for (int i = 0; i < position; i++) {
            MediaInfo info = mPlayList.get(i);
            // A null entry adds no time.
            if (info != null) start += info.getDuration();
        }
        return start;
    }

    private static void setText(View row, int id, String text) {
        TextView textView = (TextView) row.findViewById(id);
        if (textView != null) {
            // Null text blanks the view, so a recycled row never keeps an earlier track's text.
            textView.setText(text != null ? text : "");
        }
    }
}
