/*
 * Shows one image from the "imgPath" extra. The return button only closes the screen. The apply
 * button broadcasts the path under the action "com.img.send.chat" and then closes. The views and
 * click targets are declared by the FindById and OnClick annotations, which initView hands to
 * AnalyzeAnnotate.
 */
package com.fenvalix.lkbj.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lkbj.R;

@OnClick(value = { R.id.return_btn, R.id.apply_btn })
public class ShowImgActivity extends BasicActivity implements View.OnClickListener {

    private String imgPath;
    /**
     * 返回
     */
    @FindById(R.id.return_btn)
    private LinearLayout returnBtn;
    /**
     * 使用
     */
    @FindById(R.id.apply_btn)
    private LinearLayout applyBtn;

    @FindById(R.id.select_img_view)
    private ImageView selectImgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_img_activity);
        initView();
        // The path is read after the views are bound, because selectImgView is needed to display
        // it.
        imgPath = getIntent().getStringExtra("imgPath");
        imageLoadUtils.DisplayPath(imgPath, selectImgView);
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
            case R.id.apply_btn:
                // This is an implicit broadcast: any receiver registered for the action gets the
                // path in "imgPath".
                Intent intent = new Intent("com.img.send.chat");
                intent.putExtra("imgPath", imgPath);
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the inherited image loader's cache when the screen is destroyed.
        imageLoadUtils.clearCache();
    }
}
