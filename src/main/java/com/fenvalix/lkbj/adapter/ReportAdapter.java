/*
 * List adapter for report reasons that marks at most one row with a check image. The row at index
 * shows the check, and every other row hides it with INVISIBLE, so rows keep the same layout. Row
 * views are reused through a holder stored in the view tag.
 */
package com.fenvalix.lkbj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.entity.Report;

/**
 * 举报原因列表
 */
public class ReportAdapter extends BasicAdapter<Report> {

	/**
	 * -1 marks no row.
	 */
	private int index = -1;// 选中的原因

	public ReportAdapter(Context context, ImageLoadUtils imageLoadUtils) {
		super(context, imageLoadUtils);
	}

	public void setIndex(int index) {
		// Does not redraw the list; the check moves when rows are next drawn.
		this.index = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.report_item, null);
			holder = new ViewHolder();
			holder.reportName = (TextView) convertView.findViewById(R.id.report_name);
			holder.reportCheck = (ImageView) convertView.findViewById(R.id.report_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.reportName.setText(list.get(position).getReportName());
		holder.reportCheck.setVisibility(position == index ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView reportName;
		ImageView reportCheck;
	}
}
