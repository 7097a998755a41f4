/*
 * Renders each defect category as a checkbox row and keeps a single selection. Clicks toggle that
 * selection, report it to the listener and redraw the list so only the matching row stays checked.
 */
package net.dravavan.android.imsmediaplayer.omniplay.adaptor;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.dravavan.android.imsmediaplayer.omniplay.R;

/**
 * Single-select list of defect categories for the feedback form. The selected index is one-based
 * (row 0 is index 1), so it can be stored directly as the defect number; -1 or 0 marks none.
 * Tapping a row selects it and reports itemSelected(index); tapping the selected row clears the
 * selection and reports itemUnSelected(0).
 */
public class InformationErrorsAdapter extends ArrayAdapter<String> {

    private final int mLayoutResId;
    /**
     * One-based; 0 or -1 matches no row, since position + 1 is always at least 1.
     */
    private int mSelectedIndex;
    /**
     * May stay null; clicks then only change the selection.
     */
    private InformationListListener mListener;

    public interface InformationListListener {
        void itemSelected(int value);

        void itemUnSelected(int value);
    }

    public InformationErrorsAdapter(Activity activity, int resource, List<String> items, int selectedIndex) {
        super(activity, resource, items);
        mLayoutResId = resource;
        mSelectedIndex = selectedIndex;
    }

    public void setOnInformationListListener(InformationListListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout must contain infoErrorTextView and infoErrorCheckBox, or the casts below fail
        // with a NullPointerException.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
        boolean selected = position + 1 == mSelectedIndex;
        ((TextView) row.findViewById(R.id.infoErrorTextView)).setText(getItem(position));
        ((CheckBox) row.findViewById(R.id.infoErrorCheckBox)).setChecked(selected);
        // The selected row gets a translucent white background (alpha 90 of 255). Other rows are
        // set back to transparent because a recycled row may still carry the highlight.
        row.setBackgroundColor(selected ? Color.argb(90, 255, 255, 255) : Color.TRANSPARENT);
        // The listener is set again on every bind, because a recycled row would otherwise keep the
        // position of the row it last showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping row 2 sets the index to 3 and reports itemSelected(3); tapping
                // it again sets 0 and reports itemUnSelected(0).
                if (position + 1 == mSelectedIndex) {
                    mSelectedIndex = 0;
                    if (mListener != null) mListener.itemUnSelected(0);
                } else {
                    mSelectedIndex = position + 1;
                    if (mListener != null) mListener.itemSelected(mSelectedIndex);
                }
                // Redraws every row, so the previously selected one loses its check and highlight.
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
