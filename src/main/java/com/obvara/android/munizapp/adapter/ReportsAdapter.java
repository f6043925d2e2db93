/*
 * Holds a private copy of the reports so sorting never reorders the caller's IssueList. Views come
 * in two types so the list view only recycles report rows into report rows and the footer into the
 * footer. Report rows use a RowHolder stored as the view tag to skip repeated findViewById calls.
 * Brand lookups happen per row through findById on the report's municipality id.
 */
package com.obvara.android.munizapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.image.UriImageLoader;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.model.StatusLabel;
import com.obvara.android.munizapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of a report list: title, distance or address, time since creation and status badge. With a
 * brand list (my reports) the rows are grouped by municipality and show its logo and name; with
 * showLoadMore a loading row follows the reports while more pages may come.
 */
public class ReportsAdapter extends BaseAdapter {
	private static final int TYPE_REPORT = 0;
	private static final int TYPE_LOAD_MORE = 1;

	private Context context;
	private ArrayList<Issue> issues = new ArrayList<Issue>();
	private BrandList brands;
	private boolean showLoadMore;

	public ReportsAdapter(Context context, IssueList reports, BrandList brands, boolean showLoadMore) {
		this.context = context;
		this.brands = brands;
		this.showLoadMore = showLoadMore;
		// A null list or a list without issues leaves the adapter empty, so only the loading row
		// shows if showLoadMore is set.
		if (reports != null && reports.getIssues() != null) {
			issues.addAll(reports.getIssues());
		}
		if (brands != null) {
			// Sorting happens once, here. Reports are only grouped when a brand list is given.
			Collections.sort(issues, new ItemComparator(this));
		}
	}

	public boolean isLoadMoreShown() {
		return showLoadMore;
	}

	@Override
	public int getCount() {
		// The loading row adds one: 20 reports with showLoadMore give a count of 21, and position
		// 20 is the footer.
		return issues.size() + (showLoadMore ? 1 : 0);
	}

	/** The report at the position, or null for the loading row. */
	@Override
	public Object getItem(int position) {
		return position < issues.size() ? issues.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < issues.size() ? TYPE_REPORT : TYPE_LOAD_MORE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_LOAD_MORE) {
			// The footer holds no data, so a recycled footer view is returned unchanged.
			return convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.report_list_footer, parent, false);
		}
		RowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_list_row, parent, false);
			holder = new RowHolder(this);
			holder.itemView = convertView;
			holder.municipalityLayout = (LinearLayout) convertView.findViewById(R.id.llReportMunicipality);
			holder.logoView = (ImageView) convertView.findViewById(R.id.imvReportMunicipalityLogo);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvReportRowTitle);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.tvReportRowSubtitle);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvReportRowTime);
			holder.statusView = (TextView) convertView.findViewById(R.id.tvReportRowStatus);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		Issue issue = issues.get(position);
		holder.titleView.setText(issue.getCaption());
		String distance = AppUtils.formatDistance(context, issue);
		// The address shows only when formatDistance yields an empty string.
		holder.subtitleView.setText(TextUtils.isEmpty(distance) ? issue.getAddress() : distance);
		holder.timeView.setText(AppUtils.formatTimeAgo(context, issue.getCreated()));

		StatusLabel status = AppUtils.buildStatusBadge(context, issue);
		// Votable statuses get a plus sign in front of their text.
		holder.statusView.setText(status.isVotable() ? "+" + status.getText() : status.getText());
		holder.statusView.setTextColor(status.getColor());
		holder.statusView.setBackgroundResource(status.getBackground());

		Brand brand = brands != null ? brands.findById(issue.getMunicipalityId()) : null;
		// Visibility is set on every bind because a recycled row may have belonged to a report
		// with a different brand, or none.
		holder.municipalityLayout.setVisibility(brand != null ? View.VISIBLE : View.GONE);
		if (brand != null) {
			// With a brand, its name overrides the distance or address just written to the
			// subtitle.
			holder.subtitleView.setText(brand.getName());
			if (!TextUtils.isEmpty(brand.getLogoUrl())) {
				new UriImageLoader(context, null).displayFromUrl(holder.logoView, brand.getLogoUrl(), 40, 40);
			} else {
				// The logo is cleared so a recycled row does not keep the previous brand's image.
				holder.logoView.setImageDrawable(null);
			}
		}
		return convertView;
	}
}
