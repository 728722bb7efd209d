/*
 * Help screen on changing profile data: initView requests four numbered images from the server,
 * one per image view, and the return button finishes the activity. The layout must be set before
 * initView, since initView uses the annotated view fields.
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
 * 修改资料
 *
 */
@OnClick(R.id.return_btn)
public class DataModificaationActivity extends BasicActivity implements View.OnClickListener {
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;
    /**
     * Each of the four views receives the image with the same number from the requests in
     * initView.
     */
    @FindById(R.id.data_modification1)
    private ImageView data1;
    @FindById(R.id.data_modification2)
    private ImageView data2;
    @FindById(R.id.data_modification3)
    private ImageView data3;
    @FindById(R.id.data_modification4)
    private ImageView data4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_modification);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Registers this activity for return_btn, the only id in the class's @OnClick annotation.
        AnalyzeAnnotate.onClick(this, this);

        // The request paths differ only by their trailing number, so adding a step needs a new
        // view id, field and request with the next number.
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/data_modification1.png",data1);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/data_modification2.png",data2);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/data_modification3.png",data3);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/data_modification4.png",data4);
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
