/*
 * Help screen on posting updates: initView requests five numbered images from the server, one per
 * image view, and the return button finishes the activity. The layout must be set before initView,
 * because initView uses the annotated view fields.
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
 * 发布动态
 *
 */
@OnClick(R.id.return_btn)
public class ReleaseDynamicsActivity extends BasicActivity implements View.OnClickListener {
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;

    /**
     * Five views numbered 1 to 5; each gets the image with the same number in initView.
     */
    @FindById(R.id.release1)
    private ImageView release1;
    @FindById(R.id.release2)
    private ImageView release2;
    @FindById(R.id.release3)
    private ImageView release3;
    @FindById(R.id.release4)
    private ImageView release4;
    @FindById(R.id.release5)
    private ImageView release5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_dnamics);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Registers this activity for the return button before the image requests are made.
        AnalyzeAnnotate.onClick(this, this);
        // The request paths differ only by the trailing number, matching the view number.
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics1.png",release1);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics2.png",release2);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics3.png",release3);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics4.png",release4);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics5.png",release5);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Finishing returns to the screen that started this one.
            case R.id.return_btn:
                finish();
                break;
            default:
                break;

        }
    }
}
