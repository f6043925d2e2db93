/*
 * Feeds an expandable list with a two-level tree of product types: each entry of the given list is
 * a group, and its sub-types are that group's children. Group and child rows come from separate
 * layouts and are reused when a recycled view is passed back, and plain positions serve as ids.
 */
package com.obvara.android.munizapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.model.ProductType;

import java.util.ArrayList;

public class IssueTypeAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<ProductType> groups;
	
	public IssueTypeAdapter(Context context, ArrayList<ProductType> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A child is the sub-type at childPosition inside that group's own sub-type list, so both
		// indexes must be in range for that group.
		return groups.get(groupPosition).getSubTypes().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dialog_select_type_category_row, null);
		}
		ProductType child = (ProductType) groups.get(groupPosition).getSubTypes().get(childPosition);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvChoiceItem);
		tvName.setText(child.getType());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getSubTypes().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dialog_select_type_category_group_row, null);
		}
		
		ImageView ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);		
		ProductType group = groups.get(groupPosition);
		
		// A group with no sub-types hides its indicator with INVISIBLE rather than GONE, so the
		// space stays reserved and labels stay aligned; otherwise the icon follows whether the
		// group is expanded.
		if(group.getSubTypes().size() == 0) {
			ivIndicator.setVisibility(View.INVISIBLE);
		} else {
			ivIndicator.setVisibility(View.VISIBLE);
			ivIndicator.setImageResource(isExpanded ? R.drawable.expander_close_holo_light : R.drawable.expander_open_holo_light);
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.tvLabel);
		tvName.setText(groups.get(groupPosition).getType());
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the list changes, which is
		// what false declares.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
