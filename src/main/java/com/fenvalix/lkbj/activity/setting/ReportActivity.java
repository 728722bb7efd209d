/*
 * Lets the user pick a reason from a list and report the Bask item passed in the intent extra
 * "bask". The reason list is shown first from the local database, and an empty list is used if
 * none is stored. A label version check then runs. Its reply (what 1) stores the version and
 * requests fresh reasons, and their reply (what 17) saves them to the database, records the
 * version and refreshes the list. Submitting requires a chosen reason and a different owner than
 * the current user. The server reply becomes what 3 (success, close the screen) or what 4 (failure
 * toast).
 */
package com.fenvalix.lkbj.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.adapter.ReportAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.Report;
import com.fenvalix.lkbj.manager.bismanager.bask.CommentManager;
import com.fenvalix.lkbj.manager.lableversionmanager.LableDbVersionManager;
import com.fenvalix.lkbj.manager.lableversionmanager.LableVersionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Refurbish
@SendHander
@OnClick(value = { R.id.submit, R.id.return_btn })
public class ReportActivity extends BasicActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@FindById(R.id.return_btn)
	private LinearLayout return_btn;
	@FindById(R.id.report_lvt)
	private ListView reportLvt;
	private ReportAdapter adapter;
	@FindById(R.id.submit)
	private TextView submit;
	private Bask bask;
	// The reason last tapped in the list; null until the user picks one, which blocks submit.
	private Report oldReport;
	private List<Report> reports;
	// Set only by message 1 and saved with the new list in message 17, so message 17 relies on
	// message 1 having run first.
	private Integer version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		bask = (Bask)this.getIntent().getSerializableExtra("bask");

		initView();
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);

		reports = LableDbVersionManager.getInstance(context).searchReports();
		if(reports==null) {
			reports = new ArrayList<Report>();
		}
		// Its reply comes back to callBack as type "lableVersion".
		LableVersionManager.checkReport(context, getClass());

		adapter = new ReportAdapter(context,imageLoadUtils);

		adapter.setList(reports);

		reportLvt.setAdapter(adapter);
		reportLvt.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.submit:

			if(oldReport==null) {
				T.showShort(context, "您还没有选择举报原因。");
				return;
			}
			// Compares the item owner's name with the logged-in user's name, so users cannot
			// report their own items.
			if(bask.getUser().getName().equals(this.getUname())) {
				T.showShort(context, "自己不能举报自己");
				return;
			}
			startProgressDialog();
			CommentManager.getInitCommentManager().report(bask.getId(), bask.getUser().getName(), this.getUname(),oldReport.getId(), ReportActivity.class);
			break;
		}
	}

	public void callBack(Map<String, Object> map) {
		String type = (String)map.get("type");
		int code = (Integer)map.get("code");
		// Only code 1 triggers a reason reload; any other code sends nothing, and the list loaded
		// from the database stays.
		if("lableVersion".equals(type)) {
			if(code==1) { 
				int version = (Integer)map.get("version");
				OsMessage omsg = new OsMessage();
				Message message = omsg.getMessage(getClass(),Integer.valueOf(version),1);
				handler.sendMessage(message);
			}
		}else if("reportData".equals(type)) {
			// A nonzero code is ignored, so the cached list remains on screen.
			if(code==0) {
				List<Report> reports = (List<Report>)map.get("data");
				OsMessage omsg = new OsMessage();
				Message message = omsg.getMessage(ReportActivity.class,reports,17);
				handler.sendMessage(message);
			}
		}else if("report".equals(type)) {
			if(code == 0) {
				OsMessage omsg = new OsMessage();
				Message message = omsg.getMessage(ReportActivity.class,this.reports,3);
				handler.sendMessage(message);
			}else {
				OsMessage omsg = new OsMessage();
				Message message = omsg.getMessage(ReportActivity.class,4);
				handler.sendMessage(message);
			}
		}
	}

	public void todo(Message message) {

		// Cast before the switch, so message.obj must be an OsMessage for every message posted
		// here.
		OsMessage osMessage = (OsMessage)message.obj;
		switch (message.what) {
		case 1:
			version = (Integer)osMessage.getObject();
			// Requests the reason list; its reply returns as type "reportData" and becomes message
			// 17.
			LableVersionManager.searchReport(this.getClass());
			break;
		case 3:
			submit.setVisibility(View.GONE);
			T.showLong(context, "举报我们已经收到");
			stopProgressDialog();
			finish();
			break;
		case 4:
			T.showLong(context, "举报失败,请稍后重试");
			stopProgressDialog();
			break;
		case 17:
			reports = (ArrayList<Report>)osMessage.getObject();
			LableDbVersionManager.getInstance(context).insertReport(reports);
			// Records the version fetched in message 1 under entry 2 of the version table.
			LableDbVersionManager.getInstance(context).modifyVersion(2, version);
			adapter.setList(reports);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Report report = adapter.getItem(position);
		// Marks the tapped row in the adapter; notifyDataSetChanged then redraws the list with
		// this row as the selection.
		adapter.setIndex(position);
		report.setRemark2("sdaa");
		adapter.notifyDataSetChanged();
		oldReport = report;
	}

}
