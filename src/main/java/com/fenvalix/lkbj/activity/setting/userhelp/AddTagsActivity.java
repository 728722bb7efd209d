/*
 * Help screen on adding tags: initView requests three numbered images from the server, one per
 * image view, and the return button finishes the activity.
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
 * 添加标签
 *
 */
@OnClick(R.id.return_btn)
public class AddTagsActivity extends BasicActivity implements View.OnClickListener {
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;

    /**
     * The three views take the numbered tag images in order, first image into the first view, and
     * so on.
     */
    @FindById(R.id.add_tag1)
    private ImageView addtag1;
    @FindById(R.id.add_tag2)
    private ImageView addtag2;
    @FindById(R.id.add_tag3)
    private ImageView addtag3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_tags);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // return_btn is the only id in @OnClick, so it is the only click the switch below reacts
        // to.
        AnalyzeAnnotate.onClick(this, this);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/add_tag1.png", addtag1);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/add_tag2.png", addtag2);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/add_tag3.png", addtag3);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.return_btn:
                // Finishing returns to whichever screen started this one.
                finish();
                break;

            default:
                break;
        }

    }
}
