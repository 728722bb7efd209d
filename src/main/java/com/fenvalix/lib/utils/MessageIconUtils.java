/*
 * Renders chat message bodies into list row views: emoticon text, image thumbnails and voice clips
 * with tap-to-play. One lazily created shared instance holds a single MediaPlayer, a Timer and the
 * path of the last started clip, so only one voice clip plays at a time across every row. A tap
 * calls startPlaying, which either stops the clip already playing or starts a new one. Timer ticks
 * arrive on a background thread and are relayed through the Handler, which swaps the speaker icon
 * frames until completion or a stop cancels the timer.
 */
package com.fenvalix.lib.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.view.dialog.MaxImageDialog;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lkbj.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class MessageIconUtils {
    /**
     * Created on first getInstance call; player, timer and currentFileName below are shared by
     * every caller of that instance.
     */
    private static MessageIconUtils messageIconUtils;
    private Timer timer;
    private MediaPlayer player;
    /**
     * Path given to the last startPlaying that got past the toggle check; a second tap on the same
     * path while playing stops it instead of restarting.
     */
    private String currentFileName;

    private MessageIconUtils() {

    }

    public static MessageIconUtils getInstance() {
        if (messageIconUtils == null) {
            messageIconUtils = new MessageIconUtils();
        }
        return messageIconUtils;
    }

    public void setMsgText(Context context, String content, TextView text) {
        // Matches "f", one digit 0–2 and two more digits, e.g. "f105" or "f299"; ExpressionUtil
        // turns such tokens in the content into spans.
        String regex = "f[0-2]{1}[0-9]{2}";
        try {
            if (StringUtils.isNotBlank(content)) {
                SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, regex);
                text.setText(spannableString);
            } else {
                text.setText("");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setMessageImage(View convertView, IMMessage message, TextView msgView, ImageLoadUtils imageLoadUtils, LinearLayout layout) {
        layout.removeAllViews();
        // 设置聊天记录中的图片信息
        ImageView msgImg = new ImageView(imageLoadUtils.getContext());
        WindowManager windowManager = (WindowManager) imageLoadUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Square thumbnail one third of the display width, e.g. 1080 px wide gives 360×360.
        int width = windowManager.getDefaultDisplay().getWidth() / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        msgImg.setLayoutParams(params);
        LinearLayout imgLayout = (LinearLayout) convertView.findViewById(R.id.msg_img_layout);
        imgLayout.addView(msgImg);
        // Placeholder stays visible until the loader replaces it.
        msgImg.setImageResource(R.mipmap.photo_bj);
        // Type 0 loads from the server by appending the message content to a fixed servlet URL;
        // every other type loads the local file path. The same source goes to the enlarge dialog,
        // whose last argument is true only for the remote case.
        if (message.getMsgType() == 0) {
            imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/reportopinion/reportopinionServlet?type=chatFile&curfile=" + message.getContent(), msgImg, R.mipmap.photo_bj);
            layout.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.GONE);
            MaxImageDialog.getInstance().maxImageDialog(msgImg, "http://203.0.113.10:9090/plugins/reportopinion/reportopinionServlet?type=chatFile&curfile=" + message.getContent(), imageLoadUtils, true);
        } else {
            imageLoadUtils.DisplayPath(message.getPath(), msgImg, R.mipmap.photo_bj);
            layout.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.GONE);
            MaxImageDialog.getInstance().maxImageDialog(msgImg, message.getPath(), imageLoadUtils, false);
        }
    }


    public void setMsgVoice(View convertView, TextView msgView, final IMMessage message, LinearLayout voiceLayout, final boolean isLeft, final Context context) {
        final TextView voiceStatusText = (TextView) convertView.findViewById(R.id.voice_status);
        msgView.setVisibility(View.GONE);
        try {
            // A null path yields no file, which later leaves the row without a click listener.
            File voiceFile = message.getPath() == null ? null : new File(message.getPath());
            TextView lengthView = (TextView) convertView.findViewById(R.id.msg_length);
            // Shows the message time followed by a quote mark, or nothing when the time is null.
            lengthView.setText(message.getMsgTime() == null ? "" : message.getMsgTime().toString() + " “");
            voiceLayout.setVisibility(View.VISIBLE);
            if (voiceStatusText != null) {
                // Null or 0 counts as unread and shows the status marker.
                if (message.getIsRead() == null || message.getIsRead() == 0) {
                    voiceStatusText.setVisibility(View.VISIBLE);
                } else {
                    voiceStatusText.setVisibility(View.GONE);
                }
            }
            if (voiceFile != null && voiceFile.exists()) {
                voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView voiceText = (TextView) v.findViewById(R.id.voice_text);
                        // When the row has a status view, a tap hides the marker and marks the
                        // message read once, persisting it through MessageManager. It then always
                        // plays with isLeft true. Without that view, the isLeft argument picks the
                        // icon set.
                        if (voiceStatusText != null) {
                            voiceStatusText.setVisibility(View.GONE);
                            if (message.getIsRead() == null || message.getIsRead() == 0) {
                                message.setIsRead(1);
                                MessageManager.getInstance(context).modifyReadStatus(message);
                            }
                            startPlaying(message.getPath(), voiceText, true);
                        } else {
                            if (isLeft) {
                                startPlaying(message.getPath(), voiceText, true);
                            } else {
                                startPlaying(message.getPath(), voiceText, false);
                            }
                        }
                    }
                });
            } else {
                // No file on disk: taps on the voice area do nothing.
                voiceLayout.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a toggle. If a clip is playing and its path equals mFileName, it is stopped, the
     * resting icon restored and the method returns. Any other case stops the old timer, releases
     * the old player and prepares and starts a fresh one synchronously.
     */
    public void startPlaying(String mFileName, final View view, final boolean isLeft) {
        if (player != null && player.isPlaying()) {
            player.stop();
            if (mFileName.equals(currentFileName)) {
                if (timer != null) {
                    timer.cancel();
                    if (isLeft) {
                        view.setBackgroundResource(R.mipmap.three_left);
                    } else {
                        view.setBackgroundResource(R.mipmap.three_right);
                    }
                }
                return;
            }
        }
        currentFileName = mFileName;
        if (timer != null) {
            timer.cancel();
        }
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(mFileName);
            player.prepare();
            // On natural end, cancels the animation and restores the resting icon for the bubble
            // side.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (timer != null) {
                        timer.cancel();
                        if (isLeft) {
                            view.setBackgroundResource(R.mipmap.three_left);
                        } else {
                            view.setBackgroundResource(R.mipmap.three_right);
                        }
                    }
                }
            });
            player.start();
            timer = new Timer();
            // After 300 ms, and every 300 ms after that, posts a counter starting at 3. The
            // Handler takes it modulo 3, so frames run 0, 1, 2, 0 and onward. isLeft is stored in
            // the view's tag because the Handler only receives the view.
            timer.schedule(new TimerTask() {
                int i = 3;

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = view;
                    view.setTag(isLeft);
                    msg.what = i++;
                    handler.sendMessage(msg);
                }
            }, 300, 300);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs handleMessage on the looper of the thread that built this instance. This lets
     * Timer-thread ticks change the view. Example: ticks 3, 4, 5 give frames b_1/a_1, b_2/a_2,
     * then three_left/three_right, which is also the resting icon.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            View view = (View) msg.obj;
            int key = msg.what % 3;
            boolean isLeft = (boolean) view.getTag();
            switch (key) {
                case 0:
                    view.setBackgroundResource(isLeft ? R.mipmap.b_1 : R.mipmap.a_1);
                    break;
                case 1:
                    view.setBackgroundResource(isLeft ? R.mipmap.b_2 : R.mipmap.a_2);
                    break;
                case 2:
                    view.setBackgroundResource(isLeft ? R.mipmap.three_left : R.mipmap.three_right);
                    break;
            }
        }
    };


    /**
     * Acts only while a clip is playing. The icon is not reset here, so the view keeps whatever
     * frame it last showed.
     */
    public void stopPlayer() {
        if (player != null && player.isPlaying()) {
            if (timer != null) {
                timer.cancel();
            }
            player.stop();
        }
    }

}
