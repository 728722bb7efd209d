/*
 * Help screen that shows a single image fetched from the server, with a return button that
 * finishes the activity.
 */
package com.fenvalix.lkbj.activity.setting.userhelp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lkbj.R;

/**
 * 如何添加关注
 *
 */
@OnClick(R.id.return_btn)
public class AddAttentionActivity extends BasicActivity implements View.OnClickListener {

    @FindById(R.id.return_btn)
    private LinearLayout return_btn;

    /**
     * Filled in initView from a server request rather than a local resource, so it stays empty if
     * the server does not answer.
     */
    @FindById(R.id.attention1)
    private ImageView attention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_attention);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Only return_btn is listed in @OnClick, so it is the one click onClick has to handle.
        AnalyzeAnnotate.onClick(this, this);

       imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/userhelp.png", attention);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.return_btn:
                finish();
                break;

            default:
                break;
        }
    }
}
