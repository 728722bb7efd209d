/*
 * Help screen, titled routine operation in its class comment, that requests three numbered images
 * from the server in initView, one per image view, and finishes when the return button is tapped.
 * The layout must be set before initView, since initView uses the annotated view fields.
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
 * 日常操作
 *
 */
@OnClick(R.id.return_btn)
public class RoutineOperationActivity extends BasicActivity implements View.OnClickListener {
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;

    /**
     * Three views numbered 1 to 3; each receives the image with the same number in initView.
     */
    @FindById(R.id.routineopertion1)
    private ImageView routineopertion1;
    @FindById(R.id.routineopertion2)
    private ImageView routineopertion2;
    @FindById(R.id.routineopertion3)
    private ImageView routineopertion3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routine_opertion);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Registers this activity for return_btn, the only id in @OnClick.
        AnalyzeAnnotate.onClick(this, this);
        // Images 1 to 3 go to views 1 to 3 in order.
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics1.png",routineopertion1);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics2.png",routineopertion2);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/release_dnamics3.png",routineopertion3);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.return_btn:
                // Finishing returns to the screen that started this one.
                finish();
                break;
            default:
                break;

        }
    }
}
