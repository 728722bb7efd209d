package com.fenvalix.lkbj.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.fenvalix.lkbj.manager.bismanager.bask.CommentManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick(value = { R.id.return_btn, R.id.submit })
public class FeedbackActivity extends BasicActivity implements View.OnClickListener {

	@FindById(R.id.return_btn)
	private LinearLayout return_btn; // 返回键
	@FindById(R.id.etFeedBack)
	private EditText feedback;
	@FindById(R.id.submit)
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		initView();
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.submit:
			String feedbackContent = feedback.getText().toString();
			// isBlank also rejects input made only of whitespace, so nothing is sent and the user
			// is prompted again.
			if(StringUtils.isBlank(feedbackContent)) {
				T.showShort(context, "请输入您要提交的意见");
				return;
			}
			CommentManager.getInitCommentManager().feedback(feedbackContent, FeedbackActivity.class, this.getUname());
			startProgressDialog();
			break;
		}
	}

	public void callBack(Map<String, Object> map) {
		int code = (Integer) map.get("code");
		OsMessage msg = new OsMessage();
		Message message = msg.getMessage(getClass(), code);
		handler.sendMessage(message);
	}

	public void todo(Message msg) {
		switch (msg.what) {
		case 0:
			stopProgressDialog();
			feedback.setText("");
			T.showLong(context, "您的意见已经提交成功，我们会努力做的更好");
			finish();
			break;
		default:
			stopProgressDialog();
			T.showShort(context, "提交失败");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

}
