package com.fenvalix.lkbj.activity.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.adapter.notice.NoticeLikeAdapter;

/**
 * 评论消息
 */
public class NoticeCommentActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * 评论消息的列表
	 */
	@FindById(R.id.commentMessList)
	private ListView commentMessList;
	
	private NoticeLikeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_message);
		initView();
	}
	
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
		adapter = new NoticeLikeAdapter(context, imageLoadUtils);
		commentMessList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
	}

}
