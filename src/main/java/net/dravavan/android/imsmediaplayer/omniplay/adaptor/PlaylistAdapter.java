/*
 * Shows a play queue in which each row has the title, artist, album, block title, cover art and a
 * line combining its scheduled start time with its duration. Tapping a row shows a control panel
 * in place of that line. Its play, skip and remove buttons pass the row position and an action
 * name to a TrackListListener. Selection is shared with the PlayerApp singleton through its
 * selected-play flag and selected index. A Handler clears the selection 15 seconds after the
 * latest interaction. updateResults computes each track's start time from the current track's
 * duration plus the durations of the tracks queued ahead of it, and getTrack, the
 * ImageLoadExecutor callback, replaces one entry and runs that computation again.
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
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadExecutor;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadTask;

public class PlaylistAdapter extends ArrayAdapter<MediaInfo> implements ImageLoadExecutor.PlayListListener{

    private static final String TRACK_NEXT = "next";
    private static final String TRACK_PLAY = "play";
    private static final String TRACK_REMOVE = "remove";
    private final int mLayoutResId;
    private final LayoutInflater mLayoutInflater;
    private List<MediaInfo> mPlayList;
    private TrackListListener mTrackListListener;
    /**
     * Row layout whose control panel is currently shown; a tap hides its panel before showing the
     * one in the tapped row.
     */
    private View selectedView = null;
    private HashMap<Integer, RelativeLayout> rowViewLayoutHashMap;
    private HashMap<Integer, TextView> rowTextViewLayoutHashMap;
    private long trackStartTime = 0L;
    private Handler mHandler = new Handler();
    /**
     * Zero-based position of the row showing its control panel, or -1 for none.
     */
    private int mLastSelectedTrackIndex = -1;
    /**
     * Runs when the timer armed by selectionUnableDisable expires: it clears the shared flag and
     * the index, then redraws so the panel disappears.
     */
    private Runnable unSelectTrackRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerApp.getInstance().setSelectedPlay(false);
            mLastSelectedTrackIndex = -1;
            notifyDataSetChanged();
        }
    };

    public PlaylistAdapter(Context context, int resource, List<MediaInfo> objects, int lastSelectedTrackIndex){
        super(context, resource, objects);

        mLayoutResId = resource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayList = objects;
        // A stored index is honoured only while PlayerApp reports a selection in progress, so a
        // stale index is not highlighted after the timer has cleared the flag.
        if (PlayerApp.getInstance().isSelectedPlay()) {
            mLastSelectedTrackIndex = lastSelectedTrackIndex;
        } else {
            mLastSelectedTrackIndex = -1;
        }
        // The font is loaded once here and kept in PlayerApp, which is where getView reads it for
        // every new row.
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Regular.ttf");
        PlayerApp.getInstance().setFont(regularFont);
        rowViewLayoutHashMap = new HashMap<>(mPlayList.size());

        rowTextViewLayoutHashMap = new HashMap<>(mPlayList.size());

        for(int i=0; i<mPlayList.size();i++){
            rowViewLayoutHashMap.put(i,null);
        }
        // Arms the clear-selection timer as soon as the adapter is built.
        selectionUnableDisable();
    }

    @Override
    public int getCount() {
        return mPlayList.size();
    }

    @Override
    public MediaInfo getItem(int i) {
        return mPlayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each entry's media ID rather than its position.
        return mPlayList.get(i).getMediaID();
    }

    @Override
    public android.view.View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        // Rows are recycled: views and fonts are set up only when inflating, and cached views are
        // reused afterwards, so every per-row property below must be reset.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
            holder = new ViewHolder();
            holder.trackSelLayout = (RelativeLayout) convertView.findViewById(R.id.trackSelLayout);
            holder.playImageView = (ImageView) convertView.findViewById(R.id.playImageView);
            holder.skipImageView = (ImageView) convertView.findViewById(R.id.skipImageView);
            holder.removeImageView = (ImageView) convertView.findViewById(R.id.removeImageView);
            holder.trackTitleTextView = (TextView) convertView.findViewById(R.id.trackTitleTextView);
            holder.trackDurationTextView = (TextView) convertView.findViewById(R.id.trackDurationTextView);
            holder.artistTitleTextView = (TextView) convertView.findViewById(R.id.artistTitleTextView);
            holder.albumTitleTextView = (TextView) convertView.findViewById(R.id.albumTitleTextView);
            holder.playBlockTitleTextView = (TextView) convertView.findViewById(R.id.playBlockTitleTextView);
            holder.trackImageView = (ImageView) convertView.findViewById(R.id.trackImageView);
            holder.trackRowLayout = (RelativeLayout) convertView.findViewById(R.id.trackRowLayout);
            holder.trackTitleTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.playBlockTitleTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.trackDurationTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.artistTitleTextView.setTypeface(PlayerApp.getInstance().getFont());
            holder.albumTitleTextView.setTypeface(PlayerApp.getInstance().getFont());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.selectRowId = position;

        for (int j = 0; j < mPlayList.size(); j++) {
                // The selected row shows its control panel in place of the duration line, and each
                // time it is bound the 15-second timer restarts.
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

        // A null entry returns the row with only the panel visibility updated, while the text and
        // art from a recycled row remain.
        if (mediaInfo == null) {
            L.w("MediaInfo not found for position " + position);
            return convertView;
        }

        holder.trackTitleTextView.setText(mediaInfo.getMediaTitle());
        // Start time as HH:mm:ss, two spaces, then the duration as mm:ss with whole hours dropped;
        // 225000 ms gives 3 minutes and 225 − 180 = 45 seconds, so "03:45", while 3725000 ms gives
        // 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "02:05".
        holder.trackDurationTextView.setText(
                simpleDateFormat.format(mediaInfo.getTrackPlayTime())+"  "+String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mediaInfo.getDuration()) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mediaInfo.getDuration())),
                TimeUnit.MILLISECONDS.toSeconds(mediaInfo.getDuration()) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaInfo.getDuration()))));

        // The art is read from a file given for the block id; it is decoded at full size (sample
        // size 1) only when the file exists and is non-empty.
        File rawImgFile = ImageLoadTask.getTidalFile(mediaInfo.getMediaBlockId(), "500", "500");
        if(rawImgFile.exists() && rawImgFile.length() > 0){
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inDither = true;
            bitmap = BitmapFactory.decodeFile(rawImgFile.getAbsolutePath(), options);
            holder.trackImageView.setImageBitmap(bitmap);
        } else {
            // Clearing the image stops a recycled row from showing the previous track's art.
            holder.trackImageView.setImageDrawable(null);
        }

        // Null album, artist and block titles become empty text so values from a recycled row do
        // not remain.
        if(mediaInfo.getTrackAlbum() != null) {
            holder.albumTitleTextView.setText(mediaInfo.getTrackAlbum());
        } else {
            holder.albumTitleTextView.setText("");
        }

        if(mediaInfo.getTrackArtist() != null) {
            holder.artistTitleTextView.setText(mediaInfo.getTrackArtist());
        } else {
            holder.artistTitleTextView.setText("");
        }

        if(mediaInfo.getPlayBlockTitle() != null) {
            holder.playBlockTitleTextView.setText(mediaInfo.getPlayBlockTitle());
        } else {
            holder.playBlockTitleTextView.setText("");
        }

        rowViewLayoutHashMap.put(position,holder.trackRowLayout);

        rowTextViewLayoutHashMap.put(position,holder.trackTitleTextView);

        // On a tap the selection is recorded in PlayerApp and the timer restarts, then the panels
        // are swapped by child index: index 0 must be the control panel and index 6 the duration
        // TextView in the row layout.
        holder.trackRowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PlayerApp.getInstance().setTrackSelectedIndex(position);
                        PlayerApp.getInstance().setSelectedPlay(true);
                        selectionUnableDisable();
                        if (selectedView != null){
                            ((RelativeLayout) selectedView).getChildAt(0).setVisibility(View.INVISIBLE);
                            ((TextView)((RelativeLayout) selectedView).getChildAt(6)).setVisibility(View.VISIBLE);
                            ((RelativeLayout) v).getChildAt(0).setVisibility(View.VISIBLE);
                            ((TextView)((RelativeLayout) v).getChildAt(6)).setVisibility(View.INVISIBLE);
                            selectedView = v;
                            mLastSelectedTrackIndex = position;

                        } else {
                            L.v("if else :"+v);
                            ((TextView)((RelativeLayout) v).getChildAt(6)).setVisibility(View.INVISIBLE);
                            ((RelativeLayout) v).getChildAt(0).setVisibility(View.VISIBLE);
                            selectedView = v;
                            mLastSelectedTrackIndex = position;
                        }
                    }
                });

        // Play and skip clear the selected-play flag before reporting, so the next updateResults
        // drops the highlight; remove sets the flag, so the highlight survives the refresh.
        holder.playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerApp.getInstance().setSelectedPlay(false);
                selectionUnableDisable();
                onTrackPlayControl(position, TrackControls.PLAY.getName());
            }
        });

        holder.skipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerApp.getInstance().setSelectedPlay(false);
                selectionUnableDisable();
                onTrackPlayControl(position, TrackControls.NEXT.getName());
            }
        });

        holder.removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerApp.getInstance().setSelectedPlay(true);
                selectionUnableDisable();
                onTrackPlayControl(position, TrackControls.REMOVE.getName());
            }
        });

        return convertView;

    }

    /**
     * Removing and then posting keeps one pending callback, always 15 seconds after the latest
     * call.
     */
    private void selectionUnableDisable(){
        if(unSelectTrackRunnable != null && mHandler!= null) {
            mHandler.removeCallbacks(unSelectTrackRunnable);
            mHandler.postDelayed(unSelectTrackRunnable, TimeUnit.SECONDS.toMillis(15));
        }
    }

    private class ViewHolder {
        public ImageView removeImageView;
        public ImageView skipImageView;
        public ImageView playImageView;
        public TextView trackTitleTextView;
        public TextView trackDurationTextView;
        public TextView artistTitleTextView;
        public TextView albumTitleTextView;
        public TextView playBlockTitleTextView;
        public RelativeLayout trackSelLayout;
        ImageView trackImageView;
        RelativeLayout trackRowLayout;
        int selectRowId;

    }
    /**
     * Formats the scheduled start time as hours, minutes and seconds on a 24-hour clock in the
     * default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Actions are the TrackControls names "play", "next" and "remove"; with no listener the tap
     * only updates the selection flag and timer.
     */
    private void onTrackPlayControl(int position, String action) {
        if (mTrackListListener != null) {
            mTrackListListener.trackPlayControl(position, action);
        }
    }

    public interface TrackListListener {
        public void trackPlayControl(int position, String action);
    }

    public void setOnTrackListListener(TrackListListener listener) {
        mTrackListListener = listener;
    }

    /**
     * Entries in the passed list are replaced in place with clones carrying their start times. The
     * first track starts after the current media's duration and each later one after the previous
     * track: with now = T, a current duration of 200000 and a first track of 180000, the times are
     * T+200000 and T+380000.
     */
    public void updateResults(List<MediaInfo> mPlayList, int lastSelectedTrackIndex) {
        try {
            int position = 0;
            long timeToAdd = 0L;
            this.mPlayList = mPlayList;
            if (PlayerApp.getInstance().isSelectedPlay()) {
                mLastSelectedTrackIndex = lastSelectedTrackIndex;
            } else {
                mLastSelectedTrackIndex = -1;
            }
            // Redraw is requested before the loop; the start times set below are what rows show
            // when they are bound.
            notifyDataSetChanged();
            for (MediaInfo media : mPlayList) {
                MediaInfo mediaInfo = (MediaInfo) media.clone();
                if (position == 0) {
                    timeToAdd = System.currentTimeMillis() + (long) PlayerApp.getInstance().getCurrentMediaInfo().getDuration();
                    mediaInfo.setTrackPlayTime(timeToAdd);
                } else {
                    // Reads the previous entry, already replaced by its clone, whose duration is
                    // the same.
                    timeToAdd = timeToAdd + (long) mPlayList.get(position - 1).getDuration();
                    mediaInfo.setTrackPlayTime(timeToAdd);
                }
                mPlayList.set(position, mediaInfo);
                position++;
            }
        } catch (Exception ex) {
            L.v("Error in refreshing list :"+ex.getMessage());
        }
    }

    @Override
    public void getTrack(MediaInfo trackInfo, int index) {
        if(trackInfo != null){
            // An index equal to the list size replaces the last entry instead: with five tracks,
            // index 5 replaces position 4.
            if (index == mPlayList.size()) {
                mPlayList.set(index - 1, trackInfo);
            } else {
                mPlayList.set(index, trackInfo);
            }
            // Recomputes all start times and keeps the highlight only if PlayerApp still reports a
            // selection.
            updateResults(mPlayList, PlayerApp.getInstance().getTrackSelectedIndex());
        }
    }

    public enum TrackControls{
        UNKNOWN(""),
        PLAY("play"),
        NEXT("next"),
        REMOVE("remove");

        private String mName;

        TrackControls(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Matching ignores case, so "PLAY" returns PLAY. A name that matches nothing returns
         * UNKNOWN, and the empty string matches UNKNOWN's own name.
         */
        public static TrackControls getTrackControlsByName(String name) {

            for(TrackControls tid : TrackControls.values()){
                if(tid.getName() != null && tid.getName().equalsIgnoreCase(name)){
                    return tid;
                }
            }

            return UNKNOWN;
        }
    }

}
