/*
 * Help menu: each of seven rows starts its own help activity through an explicit intent, and the
 * return button finishes the menu. The menu is not finished when a help screen opens, so finishing
 * that screen returns here. A new row needs its id added both to the @OnClick annotation and to
 * the switch in onClick.
 */
package com.fenvalix.lkbj.activity.setting.userhelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lkbj.R;

/**
 * 用户帮助
 *
 */
@OnClick({R.id.routine_operation, R.id.release_dynamics, R.id.add_attention, R.id.add_tags,
        R.id.data_modification, R.id.message_reminder, R.id.send_private_messages,
        R.id.return_btn})
public class UserHelpActivity extends BasicActivity implements View.OnClickListener {

    // Only the back button is kept as a field; the seven menu rows are reached solely through
    // their ids in @OnClick and the switch.
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_help);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // The switch in onClick has a case for each of the eight ids listed in the class's
        // @OnClick annotation.
        AnalyzeAnnotate.onClick(this, this);

    }

    @Override
    public void onClick(View v) {
        // A fresh intent per click; the branches only set the target class and pass no extras.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.return_btn:
                finish();
                break;
            // Each row id opens the activity named after it, for example routine_operation starts
            // RoutineOperationActivity and data_modification starts DataModificaationActivity.
            case R.id.routine_operation:
                intent.setClass(context, RoutineOperationActivity.class);
                startActivity(intent);
                break;
            case R.id.release_dynamics:
                intent.setClass(context, ReleaseDynamicsActivity.class);
                startActivity(intent);
                break;
            case R.id.data_modification:
                intent.setClass(context, DataModificaationActivity.class);
                startActivity(intent);
                break;
            case R.id.add_attention:
                intent.setClass(context, AddAttentionActivity.class);
                startActivity(intent);
                break;
            case R.id.send_private_messages:
                intent.setClass(context, SendPrivateMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.add_tags:
                intent.setClass(context, AddTagsActivity.class);
                startActivity(intent);
                break;
            case R.id.message_reminder:
                intent.setClass(context, MessageReminderActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
