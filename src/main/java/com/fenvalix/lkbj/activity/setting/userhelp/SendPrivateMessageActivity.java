/*
 * Help screen on sending private messages: initView requests four numbered images from the server,
 * one per image view, and the return button finishes the activity. onDestroy adds nothing beyond
 * the base class.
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
 * 发送私信
 *
 */
@OnClick(R.id.return_btn)
public class SendPrivateMessageActivity extends BasicActivity implements View.OnClickListener {

    @FindById(R.id.return_btn)
    private LinearLayout return_btn;
    /**
     * Bound to the private_message id, which has no numeric suffix, yet it receives the first
     * numbered image; the other three fields use ids ending in 2 to 4.
     */
    @FindById(R.id.private_message)
    private ImageView privateMessage1;
    @FindById(R.id.private_message2)
    private ImageView privateMessage2;
    @FindById(R.id.private_message3)
    private ImageView privateMessage3;
    @FindById(R.id.private_message4)
    private ImageView privateMessage4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_private_message);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Registers this activity for return_btn, the single id listed in @OnClick.
        AnalyzeAnnotate.onClick(this, this);
        // Images 1 to 4 go to privateMessage1 to privateMessage4 in order.
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/private_message1.png",privateMessage1);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/private_message2.png",privateMessage2);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/private_message3.png",privateMessage3);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/private_message4.png",privateMessage4);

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

    @Override
    protected void onDestroy() {
        // Only hands the call to the superclass.
        super.onDestroy();
    }

}
