/*
 * Lists a fixed array of option strings, one text row per entry, and uses the array index as both
 * position and id.
 */
package com.obvara.android.munizapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvara.android.munizapp.R;

public class OptionsAdapter extends BaseAdapter {

	String[] options;
	Context context;

	public OptionsAdapter(Context context, String[] options) {
		this.context = context;
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.length;
	}

	@Override
	public Object getItem(int position) {
		return options[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// When a row is recycled, this new holder is replaced by the one stored in the row's tag.
		SettingViewHolder holder = new SettingViewHolder();

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.setting_list_row, null);

			holder.titleView = (TextView) convertView
					.findViewById(R.id.tvOption);
			convertView.setTag(holder);

		} else {
			holder = (SettingViewHolder) convertView.getTag();
		}
		// Each row's label gets an exact height of 120 pixels, applied again on every bind,
		// recycled rows included.
		holder.titleView.setHeight(120);
		holder.titleView.setText(options[position]);

		return convertView;
	}

}
