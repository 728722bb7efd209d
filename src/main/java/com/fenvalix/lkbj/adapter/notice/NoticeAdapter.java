/*
 * Binds a mixed list of system notices and recent chat contacts into notice_item rows. getView
 * branches on each item's type. Notice items get a type icon and title and hide the content line,
 * while any other item is treated as LatelyContacts and gets a remote avatar, a message preview
 * and an unread count. The hosting Context must be NoticeActivity, which receives delete taps, and
 * each delete view carries its row position as a tag so the activity can tell which item to act
 * on.
 */
package com.fenvalix.lkbj.adapter.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.entity.xmpp.Notice;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.pojo.LatelyContacts;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lib.utils.MessageIconUtils;
import com.fenvalix.lib.view.RoundImageView;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.notice.NoticeActivity;

@Refurbish
@SendHander
@OnClick({})
public class NoticeAdapter extends BasicAdapter implements AdapterView.OnItemClickListener {
    public NoticeAdapter(Context context, ImageLoadUtils imageLoadUtils) {
        super(context, imageLoadUtils);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = initViewHolder();
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        NoticeActivity activity = (NoticeActivity) context;
        // The tag is reset on every bind because a recycled row may have held a different
        // position.
        viewHolder.deleteAction.setTag(position);
        viewHolder.deleteAction.setOnClickListener(activity);


        // The raw list can hold either type. Anything that is not a Notice is cast to
        // LatelyContacts, so any other element type throws ClassCastException.
        Object object = list.get(position);

        if (object instanceof Notice) {
            Notice data = (Notice) object;
            setTypeImg(viewHolder,data.getNoticeType());
            setTime(viewHolder.noticeTime,data.getNoticeTime());
            viewHolder.noticeContent.setText(data.getContent());
            viewHolder.noticeType.setText(data.getTitle());
            // Visibility is set in both branches because a recycled row may come from the other
            // item type.
            viewHolder.noticeContent.setVisibility(View.GONE);

            // A null or zero status hides the marker; any positive status shows "new".
            if (data.getStatus() != null &&data.getStatus()>0){
                viewHolder.newMsgMin.setText("new");
                viewHolder.newMsgMin.setVisibility(View.VISIBLE);
            }else {
                viewHolder.newMsgMin.setVisibility(View.GONE);
            }

        }else {
            LatelyContacts latelyContacts = (LatelyContacts) object;
            // The avatar URL is built from the user name plus ".avatar", with bask_logo shown as
            // the placeholder image.
            imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="+ latelyContacts.getUserName()+".avatar", viewHolder.noticeImg, R.mipmap.bask_logo);
            setTime(viewHolder.noticeTime,latelyContacts.getUpdateTime());
            viewHolder.noticeContent.setVisibility(View.VISIBLE);
            setContent(viewHolder, latelyContacts);
            // Example: an unread count of 3 shows "3"; null or 0 hides the badge.
            if (latelyContacts.getUnread() != null &&latelyContacts.getUnread() !=0){
                viewHolder.newMsgMin.setText(latelyContacts.getUnread()+"");
                viewHolder.newMsgMin.setVisibility(View.VISIBLE);
            }else {
                viewHolder.newMsgMin.setVisibility(View.GONE);
            }
            viewHolder.noticeType.setText(latelyContacts.getContactsName());
        }

        return convertView;
    }

    private void setContent(ViewHolder viewHolder,LatelyContacts latelyContacts) {

        // Type 0 text is rendered through MessageIconUtils, while 1 and 2 show fixed labels for an
        // image and a voice message. Any other value leaves the TextView's current text unchanged.
        switch (latelyContacts.getContentType()) {
            case 0:
                MessageIconUtils.getInstance().setMsgText(context, latelyContacts.getContent(), viewHolder.noticeContent);
                break;
            case 1:
                viewHolder.noticeContent.setText("[图片]");
                break;
            case 2:
                viewHolder.noticeContent.setText("[语音]");
                break;
        }
    }

    private void setTypeImg(ViewHolder viewHolder, Integer noticeType) {

        // Switching on an Integer unboxes it, so a null type throws NullPointerException. Types
        // other than 2, 4, 5 and 6 leave the image as it was.
        switch (noticeType) {
            case 2:
                viewHolder.noticeImg.setImageResource(R.mipmap.sys_msg_icon);
                break;
            case 4:
                viewHolder.noticeImg.setImageResource(R.mipmap.news_comments);
                break;
            case 5:
                viewHolder.noticeImg.setImageResource(R.mipmap.news_attention);
                break;
            case 6:
                viewHolder.noticeImg.setImageResource(R.mipmap.news_like);
                break;
        }
    }

    private View initViewHolder() {
        ViewHolder viewHolder = new ViewHolder();
        // Inflated with no parent. The holder is stored as the view's tag, and getView reads it
        // back for both new and recycled rows.
        View convertView = inflater.inflate(R.layout.notice_item,null);
        viewHolder.noticeImg = (RoundImageView) convertView.findViewById(R.id.notice_img);
        viewHolder.noticeContent = (TextView) convertView.findViewById(R.id.notice_content);
        viewHolder.noticeTime = (TextView) convertView.findViewById(R.id.notice_time);
        viewHolder.noticeType = (TextView) convertView.findViewById(R.id.notice_type);
        viewHolder.newMsgMin = (TextView) convertView.findViewById(R.id.new_msg_min);
        viewHolder.deleteAction = (TextView) convertView.findViewById(R.id.delete_action);
        convertView.setTag(viewHolder);
        return convertView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private static class ViewHolder {
        RoundImageView noticeImg;
        TextView noticeContent;
        TextView noticeTime;
        TextView noticeType;
        TextView newMsgMin;
        TextView deleteAction;
    }

}
