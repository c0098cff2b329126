/*
 * Shows the index held by IndexShared as a two-level expandable list. Every call reads the shared
 * index again, so after set_index swaps in another publication's index the list shows it on its
 * next refresh; nothing is cached here but the inflater. Group and child rows are inflated fresh
 * on each call from the platform's simple list layouts, and convertView is never reused.
 */
package com.garsatec.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garsatec.DownloadInfo.Models.IndexLevel1;
import com.garsatec.DownloadInfo.Models.IndexShared;

/**
 * The index of IndexShared in two levels: groups are IndexLevel1, children IndexLevel2.
 */
public class IndexAdapter extends BaseExpandableListAdapter {

	private LayoutInflater _inflater;

	public IndexAdapter(Context context) {
		_inflater = LayoutInflater.from(context);
	}

	/**
	 * Goes through the singleton each time; a position at or past the size of the first-level list
	 * throws from ArrayList.get.
	 */
	private IndexLevel1 getLevel1(int groupPosition) {
		return IndexShared.getInstance().get_index().getTitle().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return IndexShared.getInstance().get_index().getTitle().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A first-level entry read by Gson with no children in its JSON keeps a null list, counted
		// here as zero children rather than failing.
		return getLevel1(groupPosition).getTitle() == null ? 0 : getLevel1(groupPosition).getTitle().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getLevel1(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Safe only for positions below getChildrenCount, which the list keeps to; a group with a
		// null list is never asked for a child.
		return getLevel1(groupPosition).getTitle().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at zero in every group, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView text = (TextView) _inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		text.setText(getLevel1(groupPosition).getText());
		return text;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflated anew on every call, ignoring convertView.
		TextView text = (TextView) _inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		text.setText(getLevel1(groupPosition).getTitle().get(childPosition).getText());
		return text;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
