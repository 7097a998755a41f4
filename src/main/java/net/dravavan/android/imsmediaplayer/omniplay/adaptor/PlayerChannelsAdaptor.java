/*
 * Binds a list of channels to rows that show a logo, a name and a portrait or landscape icon, and
 * keeps at most one row styled as selected while it is bound and tapped. getView styles a row as
 * selected when its position equals mLastSelectedChannelIndex and installs a tap handler. A tap
 * restyles the previous row and the tapped one, stores the new index and reports a one-based
 * channel number to the registered ChannelsListListener. refreshListView swaps in a new list and
 * selection, then redraws.
 */
package net.dravavan.android.imsmediaplayer.omniplay.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.ChannelDTO;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class PlayerChannelsAdaptor extends ArrayAdapter<ChannelDTO> {

    private final int mLayoutResId;
    private final LayoutInflater mLayoutInflater;
    private List<ChannelDTO> mChannelsList;
    private ChannelsListListener mChannelsListListener;
    /**
     * Row layout currently styled as selected; a tap sets the old one back to the unselected style
     * before highlighting the new one.
     */
    private View selectedView = null;
    /**
     * Position-to-view maps, seeded with null entries for every position in the constructor and
     * overwritten with the most recent row views bound for each position in getView.
     */
    private HashMap<Integer, RelativeLayout> rowViewLayoutHashMap;
    private HashMap<Integer, TextView> rowTextViewLayoutHashMap;
    /**
     * Zero-based position of the highlighted row, or -1 when no row is selected.
     */
    private int mLastSelectedChannelIndex = -1;

    public interface ChannelsListListener {
        /**
         * Receives a one-based number, the row position plus one.
         */
        public void channelSelected(int channelNumber);
    }

    public PlayerChannelsAdaptor(Context context, int resource, List<ChannelDTO> objects, int lastSelectedChannelIndex){
        super(context, resource, objects);

        mLayoutResId = resource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChannelsList = objects;
        mLastSelectedChannelIndex = lastSelectedChannelIndex;

        rowViewLayoutHashMap = new HashMap<>(mChannelsList.size());

        rowTextViewLayoutHashMap = new HashMap<>(mChannelsList.size());

        for(int i=0; i<mChannelsList.size();i++){
            rowViewLayoutHashMap.put(i,null);
        }
    }

    /**
     * getItem and getCount read mChannelsList rather than the list handed to super, so a list
     * swapped in by refreshListView is what the view shows.
     */
    @Override
    public ChannelDTO getItem(int position) {
        return mChannelsList.get(position);
    }

    @Override
    public int getCount() {
        return mChannelsList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
        // otherwise the cached views are reused and every property below must be reset.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
            holder = new ViewHolder();
            holder.imageView_round = (ImageView) convertView.findViewById(R.id.imageView_round);
            holder.channelOrientationImageView = (ImageView) convertView.findViewById(R.id.channelOrientationImageView);
            holder.channelNameTextView = (TextView) convertView.findViewById(R.id.channelNameTextView);
            holder.channelRowLayout = (RelativeLayout) convertView.findViewById(R.id.channelRowLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.selectRowId = position;

        for (int j = 0; j < mChannelsList.size(); j++) {
                // Both branches are needed because a recycled row may still carry the selected
                // style from another position.
                if (position == mLastSelectedChannelIndex && mLastSelectedChannelIndex != -1) {
                    holder.channelRowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.channelNameTextView.setTextColor(Color.parseColor("#000000"));
                    // Stored so that a later tap can find this row and restyle it as unselected.
                    selectedView = holder.channelRowLayout;
                } else {
                    holder.channelRowLayout.setBackgroundColor(Color.parseColor("#40ffffff"));
                    holder.channelNameTextView.setTextColor(Color.parseColor("#ffffff"));
                }
        }
        final ChannelDTO channelDTO = getItem(position);

        // A null entry keeps the highlight just applied, but the name, icon and logo left over
        // from a recycled row remain.
        if (channelDTO == null) {
            L.w("Channel info not found for position " + position);
            return convertView;
        }

        // A true orientation flag picks the portrait icon and false picks the landscape one.
        if(channelDTO.isOrientation()){
            holder.channelOrientationImageView.setImageResource(R.drawable.ic_portriate);
        }
        else{
            holder.channelOrientationImageView.setImageResource(R.drawable.ic_landscape);
        }
        holder.channelNameTextView.setText(channelDTO.getChannelName());
        if(channelDTO.getChannelLogo() != null) {
            holder.imageView_round.setImageBitmap(channelDTO.getChannelLogo());
        } else {
            holder.imageView_round.setImageResource(R.drawable.default_track);
        }

        rowViewLayoutHashMap.put(position,holder.channelRowLayout);

        rowTextViewLayoutHashMap.put(position,holder.channelNameTextView);

        // A new listener is installed on every bind so the captured position matches the row's
        // current position, not the one it showed before recycling.
        holder.channelRowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Relies on the row layout's second child (index 1) being the name
                        // TextView, both for the previously selected row and for the tapped one.
                        if (selectedView != null) {
                            selectedView.setBackgroundColor(Color.parseColor("#40ffffff"));
                            ((TextView)((RelativeLayout) selectedView).getChildAt(1)).setTextColor(Color.parseColor("#ffffff"));

                            v.setBackgroundColor(Color.parseColor("#ffffff"));
                            ((TextView)((RelativeLayout) v).getChildAt(1)).setTextColor(Color.parseColor("#000000"));

                            selectedView = v;
                            // The listener gets a one-based number, so tapping the third row
                            // (position 2) reports channel 3.
                            onChannelSelected(position + 1);
                            mLastSelectedChannelIndex = position;
                        } else {
                            v.setBackgroundColor(Color.parseColor("#ffffff"));
                            ((TextView)((RelativeLayout) v).getChildAt(1)).setTextColor(Color.parseColor("#000000"));

                            selectedView = v;
                            onChannelSelected(position + 1);
                            mLastSelectedChannelIndex = position;
                        }
                    }
                });

        return convertView;

    }

    private class ViewHolder {
        public ImageView imageView_round;
        public ImageView channelOrientationImageView;
        TextView channelNameTextView;
        RelativeLayout channelRowLayout;
        int selectRowId;
    }

    /**
     * With no listener registered, a tap still changes the highlight but reports nothing.
     */
    private void onChannelSelected(int position) {
        if (mChannelsListListener != null) {
            mChannelsListListener.channelSelected(position);
        }
    }

    public void setOnChannelsListListener(ChannelsListListener listener) {
        mChannelsListListener = listener;
    }

    /**
     * Replaces the list reference and selected index, then asks the list view to rebind every
     * visible row.
     */
    public void refreshListView(List<ChannelDTO> objects, int lastSelectedChannelIndex) {
        mChannelsList = objects;
        mLastSelectedChannelIndex = lastSelectedChannelIndex;
        notifyDataSetChanged();
    }

}
