/*
 * Feeds an expandable side menu from a list of FunTreeMenu: each top item is a group and its
 * getChild list supplies the rows beneath it. Counts and items are read from the list on each
 * call, positions serve as ids, and group and row views are plain TextViews made by one helper
 * that differ only in text size and left indent.
 */
package com.share.idianhuibusiness.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.model.FunTreeMenu;

import java.util.List;

/**
 * 侧边栏菜单：每个分组是一个FunTreeMenu，子项是它的Child
 */
public class EListMenuAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<FunTreeMenu> listMenu;

	public EListMenuAdapter(Context context, List<FunTreeMenu> listMenu) {
		this.context = context;
		this.listMenu = listMenu;
	}

	@Override
	public int getGroupCount() {
		return listMenu.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<FunTreeMenu> child = listMenu.get(groupPosition).getChild();
		// A group whose child list is null reports no rows, so the list never asks getChild for
		// one.
		return child == null ? 0 : child.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listMenu.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listMenu.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and shift when the list changes, so false tells the list not to rely
		// on them.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		TextView text = getTextView(convertView, 18, 70);
		text.setText(listMenu.get(groupPosition).getName());
		return text;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		TextView text = getTextView(convertView, 15, 100);
		text.setText(((FunTreeMenu) getChild(groupPosition, childPosition)).getName());
		return text;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView getTextView(View convertView, int textSizeSp, int paddingLeft) {
		// Any recycled TextView is reused and fully restyled, so a view made for a group can come
		// back as a row with the right size and indent.
		TextView text = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		text.setTextColor(context.getResources().getColor(R.color.white));
		// The left padding is the indent: 70 px for groups and 100 px for rows, with 24 px on the
		// other sides.
		text.setPadding(paddingLeft, 24, 24, 24);
		return text;
	}
}
