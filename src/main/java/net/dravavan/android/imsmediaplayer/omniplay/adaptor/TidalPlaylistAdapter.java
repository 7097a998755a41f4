/*
 * Binds a list of MediaInfo tracks to rows that show the title, artist, album, play-block title
 * and a cached cover image, plus the clock time each track is expected to start and its mm:ss
 * length. Tapping a row highlights it by showing its selection overlay and hiding its duration
 * text. That state lives both in mLastSelectedTrackIndex and in the PlayerApp singleton's
 * selected-play flag and track index, and a 15 second Handler timeout clears it. The play, skip
 * and remove buttons pass the row position and a control string to the registered
 * TrackListListener. updateResults replaces the list and chains start times from now, while
 * getTrack, the image-loader callback, swaps in one item and reruns that computation.
 */
package net.dravavan.android.imsmediaplayer.omniplay.adaptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadExecutor;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadTask;

public class TidalPlaylistAdapter extends ArrayAdapter<MediaInfo> implements ImageLoadExecutor.PlayListListener {

    /**
     * These strings are what trackPlayControl receives, and TrackControls.getTrackControlsByName
     * maps them back case-insensitively.
     */
    private static final String TRACK_PLAY = "play";
    private static final String TRACK_NEXT = "next";
    private static final String TRACK_REMOVE = "remove";
    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;
    private List<MediaInfo> mPlayList;
    private TrackListListener mTrackListListener;
    /**
     * Holds the trackRowLayout of the highlighted row so the next tap can hide its overlay before
     * highlighting the new row.
     */
    private View selectedView = null;
    private long trackStartTime = 0;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * timeout runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * -1 means no row is highlighted, and getView then shows the duration on every row.
     */
    private int mLastSelectedTrackIndex = -1;
    /**
     * Clears the global flag and the local index, then redraws so every row goes back to showing
     * its duration.
     */
    private Runnable unSelectTrackRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerApp.getInstance().setSelectedPlay(false);
            mLastSelectedTrackIndex = -1;
            notifyDataSetChanged();
        }
    };
    /**
     * Position-keyed maps of the last row layout and title view bound by getView. Only the layout
     * map is pre-seeded with nulls in the constructor.
     */
    private HashMap<Integer, RelativeLayout> rowViewLayoutHashMap;
    private HashMap<Integer, TextView> rowTextViewLayoutHashMap;
    /**
     * Formats the absolute start time stored by updateResults as a 24-hour time of day in the
     * default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    public TidalPlaylistAdapter(Context context, int resource, List<MediaInfo> playList, int lastSelectedTrackIndex) {
        super(context, resource, playList);
        mLayoutResId = resource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayList = playList;
        // A restored selection is kept only when PlayerApp still reports an active selection;
        // otherwise nothing starts highlighted.
        mLastSelectedTrackIndex = PlayerApp.getInstance().isSelectedPlay() ? lastSelectedTrackIndex : -1;
        // The font is stored globally on PlayerApp and read back for each newly inflated row in
        // getView.
        PlayerApp.getInstance().setFont(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf"));
        rowViewLayoutHashMap = new HashMap<Integer, RelativeLayout>(playList.size());
        rowTextViewLayoutHashMap = new HashMap<Integer, TextView>(playList.size());
        for (int index = 0; index < playList.size(); index++) {
            rowViewLayoutHashMap.put(index, null);
        }
        // Starts the timeout right away, so even a restored highlight disappears after 15 seconds
        // unless something re-arms it.
        selectionUnableDisable();
    }

    @Override
    public int getCount() {
        return mPlayList.size();
    }

    @Override
    public MediaInfo getItem(int position) {
        return mPlayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the media ID rather than the position.
        return mPlayList.get(position).getMediaID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered, and its looked-up children
        // are cached in a ViewHolder tag.
        if (rowView == null) {
            rowView = mLayoutInflater.inflate(mLayoutResId, parent, false);

            holder = new ViewHolder();
            holder.trackSelLayout = (RelativeLayout) rowView.findViewById(R.id.trackSelLayout);
            holder.playImageView = (ImageView) rowView.findViewById(R.id.playImageView);
            holder.skipImageView = (ImageView) rowView.findViewById(R.id.skipImageView);
            holder.removeImageView = (ImageView) rowView.findViewById(R.id.removeImageView);
            holder.trackTitleTextView = (TextView) rowView.findViewById(R.id.trackTitleTextView);
            holder.trackDurationTextView = (TextView) rowView.findViewById(R.id.trackDurationTextView);
            holder.artistTitleTextView = (TextView) rowView.findViewById(R.id.artistTitleTextView);
            holder.albumTitleTextView = (TextView) rowView.findViewById(R.id.albumTitleTextView);
            holder.playBlockTitleTextView = (TextView) rowView.findViewById(R.id.playBlockTitleTextView);
            holder.trackImageView = (ImageView) rowView.findViewById(R.id.trackImageView);
            holder.trackRowLayout = (RelativeLayout) rowView.findViewById(R.id.trackRowLayout);
            holder.trackTitleTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.playBlockTitleTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.trackDurationTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.artistTitleTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.albumTitleTextView.setTypeface(PlayerApp.getInstance().getFont());

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.selectRowId = position;
        for (int index = 0; index < mPlayList.size(); index++) {
            // Only the row at the selected index gets the overlay. Re-arming the timer here means
            // every redraw of that row pushes the clear-out back another 15 seconds.
            if (position == mLastSelectedTrackIndex && mLastSelectedTrackIndex != -1) {
                holder.trackSelLayout.setVisibility(View.VISIBLE);

                holder.trackDurationTextView.setVisibility(View.INVISIBLE);
                selectedView = holder.trackRowLayout;
                selectionUnableDisable();
            } else {
                holder.trackSelLayout.setVisibility(View.INVISIBLE);
                holder.trackDurationTextView.setVisibility(View.VISIBLE);
            }

        }
        final MediaInfo mediaInfo = getItem(position);

        if (mediaInfo == null) {
            L.w("MediaInfo not found for position " + position);
            return rowView;
        }

        holder.trackTitleTextView.setText(mediaInfo.getMediaTitle());


        // The start time comes from updateResults. The length drops whole hours: 3723000 ms gives
        // 62 minutes minus 60 = 2 and 3723 seconds minus 3720 = 3, shown as "02:03".
        holder.trackDurationTextView.setText(simpleDateFormat.format(mediaInfo.getTrackPlayTime()) + "  "
               + String.format("%02d:%02d",
                (TimeUnit.MILLISECONDS.toMinutes(mediaInfo.getDuration()) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mediaInfo.getDuration()))),
                (TimeUnit.MILLISECONDS.toSeconds(mediaInfo.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaInfo.getDuration())))));

        // The cover is read from a local cache file keyed by block id at 500x500. The image is
        // cleared first so a recycled row never keeps the previous track's cover when the file is
        // missing or empty.
        File tFile = ImageLoadTask.getTidalFile(mediaInfo.getMediaBlockId(), "500", "500");
        holder.trackImageView.setImageDrawable(null);
        if (tFile.exists() && tFile.length() > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the file at full resolution.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inDither = true;

            Bitmap bitmap = BitmapFactory.decodeFile(tFile.getAbsolutePath(), options);
            holder.trackImageView.setImageBitmap(bitmap);
        }

        // Fields are blanked before the null checks so a recycled row does not keep old text when
        // a value is null.
        holder.albumTitleTextView.setText("");
        holder.artistTitleTextView.setText("");
        holder.playBlockTitleTextView.setText("");
        if (mediaInfo.getTrackAlbum() != null) {
            holder.albumTitleTextView.setText(mediaInfo.getTrackAlbum());
        }

        if (mediaInfo.getTrackArtist() != null) {
            holder.artistTitleTextView.setText(mediaInfo.getTrackArtist());
        }

        if (mediaInfo.getPlayBlockTitle() != null) {
            holder.playBlockTitleTextView.setText(mediaInfo.getPlayBlockTitle());
        }

        // Each bind overwrites the entry for this position with the current row's views.
        rowViewLayoutHashMap.put(position, holder.trackRowLayout);
        rowTextViewLayoutHashMap.put(position, holder.trackTitleTextView);

        // A tap stores the index globally, marks a selection as active and restarts the timeout.
        // It then toggles visibility by child position, so the row layout must keep the overlay at
        // child 0 and a TextView at child 6, or the cast fails.
        holder.trackRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlayerApp.getInstance().setTrackSelectedIndex(position);
                PlayerApp.getInstance().setSelectedPlay(true);

                selectionUnableDisable();

                // When a row was highlighted before, its overlay is hidden and its duration shown
                // before the tapped row is highlighted. The views are changed directly, with no
                // adapter refresh.
                if (selectedView != null) {
                    ((RelativeLayout) selectedView).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((TextView) ((RelativeLayout) selectedView).getChildAt(6)).setVisibility(View.VISIBLE);

                    ((RelativeLayout) v).getChildAt(0).setVisibility(View.VISIBLE);
                    ((TextView) ((RelativeLayout) v).getChildAt(6)).setVisibility(View.INVISIBLE);

                    selectedView = v;
                    mLastSelectedTrackIndex = position;
                } else {
                    L.v("if else :" + v);
                    ((TextView) ((RelativeLayout) v).getChildAt(6)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) v).getChildAt(0).setVisibility(View.VISIBLE);
                    selectedView = v;
                    mLastSelectedTrackIndex = position;
                }
            }
        });

        // Play and skip end the selection state, while remove keeps it active. All three restart
        // the timeout before forwarding the position.
        holder.playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerApp.getInstance().setSelectedPlay(false);
                selectionUnableDisable();
                onTrackPlayControl(position, TRACK_PLAY);
            }
        });

        holder.skipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerApp.getInstance().setSelectedPlay(false);
                selectionUnableDisable();
                onTrackPlayControl(position, TRACK_NEXT);
            }
        });

        holder.removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerApp.getInstance().setSelectedPlay(true);
                selectionUnableDisable();
                onTrackPlayControl(position, TRACK_REMOVE);
            }
        });

        return rowView;
    }

    // Restarts the 15 second timeout after which the track selection is cleared.
    private void selectionUnableDisable() {
        // Removing any pending runnable before posting keeps only one clear-out queued, with its
        // deadline 15 seconds from the latest call.
        if (unSelectTrackRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(unSelectTrackRunnable);
            mHandler.postDelayed(unSelectTrackRunnable, TimeUnit.SECONDS.toMillis(15));
        }
    }

    public void setOnTrackListListener(TrackListListener trackListListener) {
        mTrackListListener = trackListListener;
    }

    private void onTrackPlayControl(int trackPosition, String trackControl) {
        // Button taps are dropped silently until setOnTrackListListener has been called.
        if (mTrackListListener != null) {
            mTrackListListener.trackPlayControl(trackPosition, trackControl);
        }
    }

    /**
     * Clones each item and stamps it with a projected start time, writing the clones back into the
     * passed list in place. notifyDataSetChanged runs before the times are set, so they appear on
     * the next redraw.
     */
    public void updateResults(List<MediaInfo> playList, int lastSelectedTrackIndex) {
        try {
            int index = 0;
            long trackStartTime = 0;
            mPlayList = playList;
            mLastSelectedTrackIndex = PlayerApp.getInstance().isSelectedPlay() ? lastSelectedTrackIndex : -1;
            notifyDataSetChanged();
            for (MediaInfo mediaInfo : playList) {
                MediaInfo clone = (MediaInfo) mediaInfo.clone();

                if (index == 0) {
                    // The first track starts after the current media finishes. For example, now T
                    // with a current duration of 180000 gives T+180000, and a first track of
                    // 200000 ms puts the second at T+380000.
                    trackStartTime = System.currentTimeMillis() + PlayerApp.getInstance().getCurrentMediaInfo().getDuration();
                    clone.setTrackPlayTime(trackStartTime);
                } else {
                    // The previous entry has already been replaced by its clone, which carries the
                    // same duration.
                    trackStartTime = trackStartTime + playList.get(index - 1).getDuration();
                    clone.setTrackPlayTime(trackStartTime);
                }
                playList.set(index, clone);
                index++;
            }
        } catch (Exception e) {
            L.v("Error in refreshing list :" + e.getMessage());
        }
    }

    @Override
    public void getTrack(final MediaInfo mediaInfo, int position) {
        if (mediaInfo != null) {
            // A position one past the end replaces the last item instead: with 5 items, position 5
            // writes index 4.
            if (position == mPlayList.size())
                mPlayList.set(position - 1, mediaInfo);
            else
                mPlayList.set(position, mediaInfo);
            // Reruns the start-time chain so the new item's time and every later one are
            // recomputed.
            updateResults(mPlayList, PlayerApp.getInstance().getTrackSelectedIndex());
        }
    }

    public enum TrackControls {
        UNKNOWN(""), PLAY(TRACK_PLAY), NEXT(TRACK_NEXT), REMOVE(TRACK_REMOVE);
        private String mName;

        TrackControls(String name) {
            mName = name;
        }

        /**
         * Returns the first constant whose name matches ignoring case. A null name or any
         * unmatched name yields UNKNOWN.
         */
        public static TrackControls getTrackControlsByName(String trackControlsName) {
            for (TrackControls desc : values()) {
                if (desc.getName() != null && desc.getName().equalsIgnoreCase(trackControlsName)) {
                    return desc;
                }
            }
            return TrackControls.UNKNOWN;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Receives the row position and one of the control strings, which TrackControls can convert
     * back to a constant.
     */
    public interface TrackListListener {
        public void trackPlayControl(int position, String playControlName);
    }

    /**
     * Stored as the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        int selectRowId;
        RelativeLayout trackRowLayout;
        public TextView trackTitleTextView;
        public RelativeLayout trackSelLayout;
        public ImageView playImageView;
        public ImageView skipImageView;
        public ImageView removeImageView;
        ImageView trackImageView;
        public TextView trackDurationTextView;
        public TextView artistTitleTextView;
        public TextView albumTitleTextView;
        public TextView playBlockTitleTextView;
    }

}
