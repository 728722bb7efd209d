package com.fenvalix.lkbj.activity.bask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lib.view.tagview.TagListView;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.fenvalix.lkbj.manager.bismanager.bask.BaskManager;
import com.fenvalix.lkbj.manager.lableversionmanager.LableDbVersionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick({R.id.return_btn, R.id.push_btn, R.id.img_one, R.id.img_two, R.id.tag_txt_view})
public class ModifyBaskActivity extends BasicActivity implements View.OnClickListener {

    @FindById(R.id.img_one)
    private ImageView imgOne;
    @FindById(R.id.img_two)
    private ImageView imgTwo;
    @FindById(R.id.tag_txt_view)
    private TextView tagTxtView;
    @FindById(R.id.desc_txt_view)
    private EditText descTxtView;
    @FindById(R.id.tagview)
    private TagListView mTagListView;
    @FindById(R.id.push_btn)
    private LinearLayout push;
    private String tag;
    // Filled in setUpData and never null afterwards.
    private List<Tag> mTags = new ArrayList<>();
    private ArrayList<String> paths = new ArrayList<>();
    private Bask bask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_push_activity);
        paths.clear();
        // initView reads bask directly, so this extra must be present.
        bask = (Bask) getIntent().getSerializableExtra("bask");
        tag = getIntent().getStringExtra("tag");
        initView();
        setUpData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initView() {
        super.initView();

        AnalyzeAnnotate.onClick(this, this);
        descTxtView.setText(bask.getContent());
        tagTxtView.setText(tag);
        // The list needs at least one item, because index 0 is read in both branches.
        ArrayList<PhotoOrVideo> list = bask.getPhotoOrVideos();

        // With one item, only imgOne is shown and imgTwo is hidden; with two or more, both views
        // are filled from the first two items, so a third item is never shown. Each image address
        // is a fixed download endpoint followed by the item's stored url.
        if (list.size() == 1) {
            String url = list.get(0).getUrl();
            imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
                    + url, imgOne);
            imgTwo.setVisibility(View.GONE);
        } else {
            imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
                    + list.get(0).getUrl(), imgOne);
            imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
                    + list.get(1).getUrl(), imgTwo);
        }
    }

    private void setUpData() {
        mTags = LableDbVersionManager.getInstance(context).searchTags();
        // A null result from the tag store becomes an empty list.
        if (mTags == null) {
            mTags = new ArrayList<Tag>();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.return_btn:
                finish();
                break;

            case R.id.push_btn:
                String desc = descTxtView.getText().toString();

                // Blank text, including text of only spaces, is rejected before any request, and
                // no dialog is started.
                if (StringUtils.isBlank(desc)) {
                    T.showShort(context, "您还没有对动态进行描述");
                } else {

                    startProgressDialog();
                    BaskManager.modifyBask(ModifyBaskActivity.class, bask.getId().toString(), desc);
                }

                break;

            case R.id.img_one:
            case R.id.img_two:
                T.showLong(context, "图片和视频不能编辑");
                break;

            case R.id.tag_txt_view:
                T.showShort(context, "标签不能编辑");
                }

    }


    public void callBack(Map<String, Object> map) {

        OsMessage message = new OsMessage();
        // The map's code entry, which must be an Integer, becomes the message what, and the whole
        // map travels as the payload.
        Message msg = message.getMessage(getClass(), map, (Integer) map.get("code"));
        handler.sendMessage(msg);
    }

    
    public void todo(Message message) {
        OsMessage obj = (OsMessage) message.obj;

        switch (message.what) {
            case -1:
                T.showShort(context, "网络连接异常或服务器无响应");
                break;
            // On code 0 a broadcast with action modify goes out before this screen closes.
            case 0:
                Intent intent = new Intent();
                intent.setAction("modify");
                sendBroadcast(intent);
                finish();
                break;
            case 1:
                T.showShort(context, "操作失败");
                break;
            default:
                break;
        }
        // Closes the dialog for every result, including unknown codes.
        stopProgressDialog();

    }
}
