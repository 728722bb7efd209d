/*
 * Help screen on receiving message reminders: initView requests eight numbered images from the
 * server and puts each into the image view with the same number. The return button is the only
 * clickable view and finishes the activity. setContentView runs before initView, since initView
 * uses the annotated fields.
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
 * 接收消息提醒
 *
 */
@OnClick(R.id.return_btn)
public class MessageReminderActivity extends BasicActivity implements View.OnClickListener {

    @FindById(R.id.return_btn)
    private LinearLayout return_btn;
    /**
     * First of eight image views numbered 1 to 8; the number in each field name matches both its
     * view id and the number of the image loaded into it.
     */
    @FindById(R.id.message_reminder1)
    private ImageView message_reminder1;
    @FindById(R.id.message_reminder2)
    private ImageView message_reminder2;
    @FindById(R.id.message_reminder3)
    private ImageView message_reminder3;
    @FindById(R.id.message_reminder4)
    private ImageView message_reminder4;
    @FindById(R.id.message_reminder5)
    private ImageView message_reminder5;
    @FindById(R.id.message_reminder6)
    private ImageView message_reminder6;
    @FindById(R.id.message_reminder7)
    private ImageView message_reminder7;
    @FindById(R.id.message_reminder8)
    private ImageView message_reminder8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_reminder);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Click handling is registered before the image requests are made.
        AnalyzeAnnotate.onClick(this, this);

        // One request per view, numbered 1 to 8 in order; a new step needs a view id, a field and
        // one more request line with the next number.
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder1.png",message_reminder1);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder2.png",message_reminder2);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder3.png",message_reminder3);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder4.png",message_reminder4);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder5.png",message_reminder5);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder6.png",message_reminder6);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder7.png",message_reminder7);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=res/message_reminder8.png",message_reminder8);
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
