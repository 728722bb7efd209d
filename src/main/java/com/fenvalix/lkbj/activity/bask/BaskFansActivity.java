/*
 * Shows a fans list screen: the layout is set, initView attaches a FansBaskAdapter built from the
 * shared context and image loader to the list view, and the back icon closes the activity.
 */
package com.fenvalix.lkbj.activity.bask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.adapter.FansBaskAdapter;

import java.util.List;

/**
 * @desc:粉丝列表
 */
@OnClick({R.id.fansReturn, R.id.attentionBu})
public class BaskFansActivity extends BasicActivity implements View.OnClickListener {

    @FindById(R.id.fansReturn)
    private ImageView fansReturn;
    @FindById(R.id.attentionBu)
    private Button attentionBu;
    @FindById(R.id.privateLetter)
    private LinearLayout privateLtter;
    @FindById(R.id.fans_listView)
    private ListView fansListView;

    private FansBaskAdapter adapter;

    private LayoutInflater inflater;

    private List<String> strList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_info);
        inflater = LayoutInflater.from(this);

        initView();
    }

    public void initView() {
        super.initView();
        // Passes this activity as both target and listener; onClick has a case only for
        // fansReturn, so an attentionBu click falls to default and does nothing.
        AnalyzeAnnotate.onClick(this, this);
        // The adapter receives no data list here, only the context and the image loader.
        adapter = new FansBaskAdapter(context,imageLoadUtils);
        fansListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fansReturn:
                finish();
                break;

            default:
                break;
        }
    }

}
