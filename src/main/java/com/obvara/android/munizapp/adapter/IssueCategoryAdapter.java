/*
 * Serves Category groups and their subCategories to an expandable list. Group and child ids are
 * just their positions, which is why hasStableIds is false. Rows are inflated with no parent and
 * reused when convertView is given. Every child is selectable, so taps on subcategories reach the
 * list's child click listener.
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
import com.obvara.android.munizapp.model.Category;

import java.util.ArrayList;

/**
 * Two-level list of Category groups, as IssueTypeAdapter is for types. The children of a group are
 * its subCategories.
 */
public class IssueCategoryAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<Category> groups;

	public IssueCategoryAdapter(Context context, ArrayList<Category> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes getSubCategories never returns null; getChildrenCount and getGroupView make the
		// same assumption.
		return groups.get(groupPosition).getSubCategories().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_select_type_category_row, null);
		}
		// getChild is reused here so the row text comes from the same list the list view counts.
		Category child = (Category) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tvChoiceItem)).setText(child.getCategory());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getSubCategories().size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_select_type_category_group_row, null);
		}
		ImageView ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);
		Category group = groups.get(groupPosition);
		// Both branches set the visibility because a recycled group row may still show the
		// indicator from its previous group. INVISIBLE keeps the indicator's space, so labels stay
		// aligned.
		if(group.getSubCategories().size() == 0) {
			ivIndicator.setVisibility(View.INVISIBLE);
		} else {
			ivIndicator.setVisibility(View.VISIBLE);
			// An expanded group shows the close drawable and a collapsed one shows the open
			// drawable.
			ivIndicator.setImageResource(isExpanded ? R.drawable.expander_close_holo_light : R.drawable.expander_open_holo_light);
		}
		((TextView) convertView.findViewById(R.id.tvLabel)).setText(group.getCategory());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
