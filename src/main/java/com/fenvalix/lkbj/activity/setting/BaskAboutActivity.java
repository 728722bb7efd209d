package com.fenvalix.lkbj.activity.setting;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.download.DownLoadUtils;
import com.fenvalix.lib.utils.download.interfaces.DownloadUIRef;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.reg2login.UserAgreementActivity;
import com.fenvalix.lkbj.activity.setting.userhelp.UserHelpActivity;
import com.fenvalix.lkbj.entity.VersionUpdate;
import com.fenvalix.lkbj.manager.bismanager.bask.VersionUpdateManager;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 关于页面 在此进行版本的更新和用户协议的查阅
 */
@Refurbish
@SendHander
@OnClick(value = { R.id.return_btn, R.id.help, R.id.version_update, R.id.version_update,R.id.user_agreement })
public class BaskAboutActivity extends BasicActivity implements
		View.OnClickListener {

	@FindById(R.id.return_btn)
	private LinearLayout return_btn;										// 返回键
	@FindById(R.id.user_agreement)
	private RelativeLayout user_agreement;									// 用户协议
	@FindById(R.id.help)
	private RelativeLayout hlep;											// 在线帮助
	@FindById(R.id.version_update)
	private RelativeLayout version_update;									// 版本更新
	private TextView updateTitle;											// 版本更新dialog的标题
	// Created once in initView and shown again for each check that finds an update.
	private AlertDialog alertDialog = null;									// 此dialog用于显示更新内容
	private LayoutInflater layoutInflater; 									// 用于加载dialog的视图
	private View dialogView;												// 显示dialogview
	private LinearLayout updateContent; 									// dialog显示的更新内容

	// refUI is empty, so nothing changes on screen while the download runs. finish receives the
	// saved file path in object[0].
	private DownloadUIRef<Integer> downloadCallback = new DownloadUIRef<Integer>() {

		@Override
		public void refUI(Integer... t) {

		}

		@Override
		public void finish(Object... object) {
			// A failed download (null path) gets no "100%" notification.
			if (StringUtils.isBlank((String) object[0]))
				return;
			Notification notification = new Notification(R.mipmap.logo1, "正在下载",
					System.currentTimeMillis());
			RemoteViews view = new RemoteViews(getPackageName(),
					R.layout.version_update_notification);
			notification.contentView = view;
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;

			// 通过通知管理器显示下载进度
			for (int i = 0; i <= 100; i++) {
				notification.contentView.setTextViewText(R.id.textView, "下载进度： "
						+ i + "%");
				// 进度条的参数
				notification.contentView
						.setProgressBar(R.id.progressBar, 100, i, false);

				// Every step reuses notification id 0, so the same notification is updated in
				// place rather than stacked. Because the download has already finished, the loop
				// steps from 0 to 100 in one pass.
				notificationManager.notify(0, notification);
			}
			String path = (String) object[0];
			if (StringUtils.isNotBlank(path)) {
				File file = new File(path);
				// Only an archive that passes isSignedAsThisApp goes to the installer; any other
				// downloaded file is removed.
				if (isSignedAsThisApp(file)) {
					openFile(file);
				} else {
					file.delete();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bask_about);
		layoutInflater = LayoutInflater.from(this);

		initView();
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);

		 alertDialog = new AlertDialog.Builder(context).create();
		 dialogView = layoutInflater.inflate(R.layout.version_dialog, null);

		updateContent = (LinearLayout)dialogView.findViewById(R.id.update_content);

		Button update = (Button)dialogView.findViewById(R.id.update);

		Button cancel = (Button)dialogView.findViewById(R.id.cancel);

		updateTitle = (TextView)dialogView.findViewById(R.id.update_title);

		update.setOnClickListener(new Click());

		cancel.setOnClickListener(new Click());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.help: // 在线帮助
			Intent intent = new Intent();
			intent.setClass(context, UserHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.version_update:	// 版本更新
			PackageInfo info = null;
			try {
				info = getPackageManager().getPackageInfo(
						getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// versionCode is the installed build number. The manager is given this class so that
			// its answer comes back to callBack here.
			int versionCode = info.versionCode;
			VersionUpdateManager.getInitVersionUpdateManager()
					.versionUpdate(BaskAboutActivity.class, versionCode);
			break;
		case R.id.user_agreement: 	// 用户协议
			Intent intent2 = new Intent();
			intent2.setClass(context, UserAgreementActivity.class);
			startActivity(intent2);
			break;
		}
	}

	public void callBack(Map<String, Object> map) {
		int code = (Integer) map.get("code");
		VersionUpdate versionUpdate = (VersionUpdate)map.get("data");
		OsMessage msg = new OsMessage();
		Message message = msg.getMessage(getClass(), versionUpdate, code);
		handler.sendMessage(message);
	}

	public void todo(Message msg) {
		switch (msg.what) {
		case 0:
			OsMessage osmessage = (OsMessage)msg.obj;
			VersionUpdate versionUpdate=(VersionUpdate)osmessage.getObject();
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(40, 0, 0, 0);
			int length = versionUpdate.getUpdateList().size();

			// Adds one row per entry. For example, an update list of three strings yields three
			// TextViews under the title.
			for (int i = 0; i < length; i++) {
				TextView view = new TextView(getApplicationContext());
				view.setText(versionUpdate.getUpdateList().get(i));
				view.setLayoutParams(params);
				view.setTextColor(getResources().getColor(R.color.black));
				view.setTextSize(16F);
				updateContent.addView(view);
			}
			updateTitle.setText(versionUpdate.getVersionStr() + "版，更新于:"
					+ versionUpdate.getDate());

			alertDialog.show();
			// Back presses and outside touches cannot close the dialog, so it closes only through
			// the update or cancel button, and both of them clear updateContent.
			alertDialog.setCancelable(false);

			Window window = alertDialog.getWindow();
			// Set after show() because AlertDialog installs its own content on first show, which
			// would replace content set earlier.
			window.setContentView(dialogView);

			break;
		case 1:
			com.fenvalix.lib.utils.T.showShort(context, "已经是最新版本");

		}
	}

	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				alertDialog.dismiss();
				// Without this, a second check would show the previous update lines again above
				// the new ones.
				updateContent.removeAllViews(); // 清空内容
				break;
			case R.id.update:
				alertDialog.dismiss();
				updateContent.removeAllViews();
				// 开始更新

				String downloadUrl = "http://203.0.113.10:9090/plugins/appversion/appversionServlet?type=downfile&stype=0";

				// The download runs with downloadCallback, whose finish handles the notification
				// and the install step.
				DownLoadUtils.download(downloadUrl,
						downloadCallback);
				break;
			}

		}
	}


	/**
	 * 检查安装包的包名和签名是否与当前应用一致
	 */
	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// A null result means the file could not be parsed as a package. A different package name
		// is rejected before any signatures are compared.
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures in the same order. An archive
			// with the same package name but a different signing certificate therefore returns
			// false, and the caller deletes it.
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开文件
	 * 
	 * @param file
	 */
	private void openFile(File file) {

		Intent intent = new Intent();
		// The flag lets the installer screen start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);

		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

		// 跳转
		startActivity(intent);

	}


}
