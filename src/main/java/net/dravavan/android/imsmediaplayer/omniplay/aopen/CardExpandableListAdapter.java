/*
 * Feeds an expandable list whose groups are the category names. Each group's children are looked
 * up by name in the tag information on every call, so counts and rows follow its current contents.
 * Both group and child rows are single text views, with groups in bold and children not
 * selectable.
 */
package net.dravavan.android.imsmediaplayer.omniplay.aopen;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups are the tag's information categories, children the values stored under each category.
 * Rows use the platform's simple list layouts.
 */
public class CardExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private final Activity activity;
    /**
     * Held by reference, not copied; group order is the order of this list.
     */
    private final ArrayList<String> categories;
    private final TagInformationList tagInformationList;

    public CardExpandableListAdapter(Activity activity, ArrayList<String> categories, TagInformationList tagInformationList) {
        this.activity = activity;
        this.categories = categories;
        this.tagInformationList = tagInformationList;
    }

    private List<String> children(int groupPosition) {
        // A category with no stored values gives an empty list, so its group shows with no
        // children instead of failing.
        List<String> values = tagInformationList.get(categories.get(groupPosition));
        return values != null ? values : Collections.<String>emptyList();
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds false the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = textRow(android.R.layout.simple_expandable_list_item_1, convertView, parent);
        // Set on every bind, because convertView may be a reused row.
        view.setTypeface(null, Typeface.BOLD);
        view.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = textRow(android.R.layout.simple_list_item_1, convertView, parent);
        view.setText(getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes child rows ignore taps.
        return false;
    }

    private TextView textRow(int layout, View convertView, ViewGroup parent) {
        // Both platform layouts are a single TextView with id text1, so the lookup returns the row
        // itself, and that is what getGroupView and getChildView hand back.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false);
        return (TextView) view.findViewById(android.R.id.text1);
    }
}
