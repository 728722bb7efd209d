/*
 * Chat screen for one conversation: it shows the message list and lets the user send text, voice
 * recordings, camera photos and images delivered by broadcast, and it opens an emoji panel. Voice
 * and image sends follow one path: build an IMMessage, save it through MessageManager, show it
 * from message_pool, announce it with sendBroadcastMessage, then upload the file on a background
 * thread and, if the server reply is accepted, send its "data" value over the chat as a JSON
 * MessageBodyEntity. The input box, record button, emoji panel and popup panel share one set of
 * visibility toggles. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.fenvalix.lkbj.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalix.lib.adapter.MessageAdapter;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.ChatBaseActivity;
import com.fenvalix.lib.conn.ConnectUtil;
import com.fenvalix.lib.countenance.CountenanceGridView;
import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.entity.xmpp.MessageBodyEntity;
import com.fenvalix.lib.entity.xmpp.User;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.pojo.PhotoItem;
import com.fenvalix.lib.utils.CacheUtils;
import com.fenvalix.lib.utils.DateUtils;
import com.fenvalix.lib.utils.FileUtils;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lib.utils.MessageIconUtils;
import com.fenvalix.lib.utils.TypeConverter;
import com.fenvalix.lib.utils.bitmap.ImageResizer;
import com.fenvalix.lib.view.btn.RecordButton;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lib.xmpp.util.DateUtil;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.photo.PhotoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 消息详情界面
 */
@OnClick(value = { R.id.chat_sendbtn, R.id.expression_icon,
		R.id.open_popup, R.id.u_pic, R.id.open_pic, R.id.return_btn,
		R.id.chat_setting })
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private String to_name;

	@FindById(R.id.return_btn)
	private LinearLayout return_btn;

	@FindById(R.id.chat_sendbtn)
	private Button messageSendBtn;

	@FindById(R.id.chatName)
	private TextView chatName;

	@FindById(R.id.chat_content)
	private EditText messageInput;

	@FindById(R.id.record_button)
	private RecordButton mRecordButton;

	@FindById(R.id.chatListView)
	private ListView chatListview;

	@FindById(R.id.expression_icon)
	private ImageButton expression;

	@FindById(R.id.expression_layout)
	private LinearLayout expressionLayout;

	@FindById(R.id.u_pic)
	private TextView upic;

	@FindById(R.id.open_pic)
	private TextView openPic;

	@FindById(R.id.open_popup)
	private ImageView openPopup;

	@FindById(R.id.popup)
	private LinearLayout popupLayout;

	@FindById(R.id.chat_setting)
	private ImageView chat_setting;

	// Built on the first emoji tap and reused afterwards, so the face grid is added to
	// expressionLayout only once.
	private View exprView;

	private InputMethodManager imm;

	private User user;

	private MessageAdapter adapter;

	// Number of stored messages with the current peer, reloaded on every resume.
	private int recordCount;

	// Request code for the PhotoActivity album picker; onActivityResult acts only on code 100.
	private final int IMAGE_CODE = 1;

	private List<PhotoItem> albums = new ArrayList<PhotoItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before initView, which works on the annotated views.
		setContentView(R.layout.chat);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.img.send.chat");
		// From API 33 the RECEIVER_NOT_EXPORTED flag limits delivery to this app. Older versions
		// instead require senders to hold the custom permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, "com.fenvalix.lkbj.permission.SEND_CHAT_IMG", null);
		}
		// Registers this activity under the peer key "to" with the application-wide lookup.
		ApplicationContext.chatActivityPut(to, this);
	}

	public void initView() {

		super.initView();

		AnalyzeAnnotate.onClick(this, this);

		chatName.setText(nick);
		messageInput.setOnTouchListener(this);
		// The adapter starts from getMessages(), and setSelection(count - 1) scrolls to the newest
		// message.
		adapter = new MessageAdapter(context, getMessages(), chatListview,
				imageLoadUtils);
		// A zero (transparent) cache colour hint stops the list from painting a solid background
		// while it scrolls.
		chatListview.setCacheColorHint(0);
		chatListview.setAdapter(adapter);
		chatListview.setSelection(adapter.getCount() - 1);

		messageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Any non-blank text turns the button into a labelled send button. Blank text,
				// including only whitespace, restores the voice icon.
				if (StringUtils.isNotBlank(messageInput.getText().toString())) {
					messageSendBtn.setBackgroundResource(R.mipmap.sendbtn_frame);
					messageSendBtn.setText("发送");
					messageSendBtn.setTextSize(18);
				} else {
					messageSendBtn.setBackgroundResource(R.mipmap.video_btn);
					messageSendBtn.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Every recording gets a fresh UUID file name. After each successful recording, a new path
		// is set so the next one cannot overwrite a file that is still uploading.
		final String path = CacheUtils.getImagePath(ChatActivity.this, "sendVoice/" + TypeConverter.getUUID() + ".voice");
		
		mRecordButton.setSavePath(path);
		mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

					public void onFinishedRecord(final String audioPath,
							int time) {
						
						// A null path means the recording produced no file, and the user only sees
						// a toast.
						if (audioPath != null) {
							
							IMMessage imMessage = new IMMessage();
							// Content type 2 marks voice (images use 1), and msgTime carries the
							// recording length passed in as time.
							imMessage.setMsgType(1);
							imMessage.setContentType(2);
							imMessage.setFromSubJid(chat.getParticipant());
							imMessage.setPath(audioPath);
							imMessage.setMsgTypeCms(0);
							imMessage.setTime(DateUtils.getCurDateStr());
							imMessage.setNickName(nick);
							imMessage.setMsgTime(time);
							imMessage.setUserName(users.getName());
							
							// Order: save locally, broadcast, then append to the pool and refresh
							// through the handler; the upload starts only after that, so the
							// message appears before the network call.
							MessageManager.getInstance(ChatActivity.this)
									.saveIMMessage(imMessage);
							sendBroadcastMessage(imMessage);
							handlerData(imMessage);
							
							// The upload runs off the UI thread. Failures are printed and reported
							// with a toast posted back through runOnUiThread.
							new Thread(new Runnable() {

								public void run() {

									File f = new File(audioPath);
									ConnectUtil.getInitConnectUtil();
									Map<String, File> fileMap = new HashMap<String, File>();
									// The file part is keyed by the current time as a long, turned
									// into a string.
									fileMap.put(DateUtils.DateToLong().toString(), f);
									Map<String, String> map = new HashMap<String, String>();
									// Form field "type" is "1" for voice here and "0" for images
									// in upImg.
									map.put("type", "1");
									map.put("uname", getUname());
									try {
										
										String json = ConnectUtil
												.uploadFile(
														"http://203.0.113.10:9090/plugins/reportopinion/reportopinionServlet",
														map, fileMap);
										
										// A response that HttpUtils.isServerData rejects sends
										// nothing and shows no toast; the local copy stays as
										// saved.
										if (HttpUtils.isServerData(json)) {
											
											JSONObject result = new JSONObject(
													json);
											org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
											MessageBodyEntity bodyEntity = new MessageBodyEntity();
											// The server's "data" value becomes the chat content.
											// If it is missing, getString throws a JSONException,
											// and the catch below shows the failure toast.
											bodyEntity.setContent(result
													.getString("data"));
											bodyEntity.setNick(getLoginConfig().getNick());
											bodyEntity
													.setType(2);
											bodyEntity.setMsgSizeTime(time);
											bodyEntity.setUserName(getUname());
											bodyEntity
													.setSendTime(DateUtils
															.getDateTime());
											message.setBody(JsonUtil.GSONBUILDER
													.toJson(bodyEntity));
											chat.sendMessage(message);
										}
									} catch (Exception e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											public void run() {
												showToast("消息发送失败");
											}
										});
									}
								}
							}).start();
							
							final String path = CacheUtils.getImagePath(ChatActivity.this, "sendVoice/" + TypeConverter.getUUID() + ".voice");
							
							mRecordButton.setSavePath(path);
							
						} else {
							Toast.makeText(ChatActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 触摸键盘
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the input box hides both the emoji and popup panels. Returning false lets the
		// EditText still handle the touch for focus and cursor placement.
		if (MotionEvent.ACTION_POINTER_UP == event.getAction()) {
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}
		expressionLayout.setVisibility(View.GONE);

		this.popupLayout.setVisibility(View.GONE);
		return false;
	}

	@Override
	protected void receiveNewMessage(IMMessage message) {
	}

	// Hands the given list to the adapter, which redraws the chat list.
	protected void refreshMessage(List<IMMessage> messages) {
		adapter.refreshList(messages);
	}

	// Click handling for the views listed in the class @OnClick annotation, which
	// AnalyzeAnnotate.onClick wires to this listener.
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.chat_setting:
			intent.setClass(context, ChatSetting.class);
			intent.putExtra("user", users);
			startActivity(intent);
			break;
		case R.id.expression_icon:
			// 若布局文件不可见
			if (expressionLayout.getVisibility() != View.VISIBLE) {
				// 若代表表情的子布局为null
				if (exprView == null) {
					CountenanceGridView instance = CountenanceGridView
							.getInstance();
					exprView = instance.createFaceLayout(ChatActivity.this,
							messageInput);
					expressionLayout.addView(exprView);
				}
				// 若分享布局也存在，则将它隐藏
				if (popupLayout.getVisibility() == View.VISIBLE) {
					popupLayout.setVisibility(View.GONE);
				}
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(expressionLayout.getWindowToken(),
						0);
				// 显示表情的布局
				expressionLayout.setVisibility(View.VISIBLE);
				mRecordButton.setVisibility(View.GONE);
				messageInput.setVisibility(View.VISIBLE);
			} else {
				expressionLayout.setVisibility(View.GONE);
			}
			// Runs after either branch, so toggling the emoji panel always redraws the list from
			// message_pool.
			refreshMessage(message_pool);
			break;
		case R.id.open_popup:
			if (popupLayout.getVisibility() == View.VISIBLE) {
				popupLayout.setVisibility(View.GONE);
			} else {
				if (expressionLayout.getVisibility() == View.VISIBLE) {
					expressionLayout.setVisibility(View.GONE);
				}
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(expressionLayout.getWindowToken(),
						0);

				popupLayout.setVisibility(View.VISIBLE);
				mRecordButton.setVisibility(View.GONE);
				messageInput.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.chat_sendbtn:
			send(v);
			break;
		case R.id.open_pic:
			intent.setClass(this, PhotoActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, IMAGE_CODE);
			break;
		case R.id.u_pic:
			this.takePicture();
			break;
		}
	}

	// With an exactly empty input, the button switches between text mode and voice-record mode.
	// Otherwise the text is sent, and the box is cleared only if sendMessage does not throw.
	private void send(View v) {
		String message = messageInput.getText().toString();
		if ("".equals(message)) {
			// Text mode switches to voice mode: the record button replaces the input and the
			// keyboard icon is shown. The else branch switches back and forces the keyboard open.
			if (messageInput.getVisibility() == View.VISIBLE) {
				messageInput.setVisibility(View.GONE);
				mRecordButton.setVisibility(View.VISIBLE);
				messageSendBtn
						.setBackgroundResource(R.mipmap.keyborad_icon1);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(expressionLayout.getWindowToken(),
						0);
				expressionLayout.setVisibility(View.GONE);
				popupLayout.setVisibility(View.GONE);
			} else {
				messageInput.setVisibility(View.VISIBLE);
				mRecordButton.setVisibility(View.GONE);
				messageSendBtn.setBackgroundResource(R.mipmap.video_btn);
				// 显示软键盘
				imm.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
				expressionLayout.setVisibility(View.GONE);
				popupLayout.setVisibility(View.GONE);

			}
		} else {
			try {
				sendMessage(message);
				messageInput.setText("");
			} catch (Exception e) {
				showToast("消息发送失败");
				e.printStackTrace();
			}
		}
	}

	// 拍照路径
	private static String picFileFullName;

	/**
	 * 拍照
	 */
	public void takePicture() {
		// Needs mounted external storage. The photo goes to the public Pictures folder under a
		// current-milliseconds name such as 1700000000000.jpg, and the camera writes to it through
		// EXTRA_OUTPUT.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File outDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			picFileFullName = outFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 100);
		} else {
			showToast("请确认已经插入SD卡");
		}
	}

	/**
	 * 拍照返回后发送图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a camera result (code 100) with RESULT_OK sends the photo. A cancelled shot or any
		// other request code is only logged.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				sendImg(picFileFullName);
			}
		} else {
			Log.i("info", "没有选图片");
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param img_path
	 */
	private void sendImg(String img_path) {

		// Content and path both hold the local file path, and content type 1 marks an image. The
		// time string includes milliseconds.
		IMMessage newMessage = new IMMessage();
		newMessage.setMsgType(1);
		newMessage.setFromSubJid(chat.getParticipant());
		newMessage.setNickName(nick);
		newMessage.setContent(img_path);
		newMessage.setContentType(1);
		newMessage.setPath(img_path);
		newMessage.setMsgTypeCms(0);
		newMessage.setUserName(users.getName());

		newMessage.setTime(DateUtil.date2Str(Calendar.getInstance(),
				"yyyy-MM-dd HH:mm:ss SSS"));
		MessageManager.getInstance(context).saveIMMessage(newMessage);

		// 刷新数据
		initMessage();
		this.refreshMessage(message_pool);
		sendBroadcastMessage(newMessage);
		this.upImg(img_path);
	}

	private void upImg(final String imgPath) {
		new Thread(new Runnable() {

			public void run() {
				// The image is decoded with the 400 and 800 size bounds, compressed into a new
				// UUID-named cache file, and that copy, not the original, is uploaded.
				Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(imgPath, 400, 800);
				String newPath = CacheUtils.getImagePath(ChatActivity.this, "sendImg/" + TypeConverter.getUUID() + ".img");
				
				try {
					FileUtils.compressAndWriteFile(bitmap, context, newPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				File f = new File(newPath); // 获取文件路径
				ConnectUtil.getInitConnectUtil();
				Map<String, File> fileMap = new HashMap<String, File>();
				fileMap.put(DateUtils.DateToLong().toString(), f);

				Map<String, String> map = new HashMap<String, String>();
				// Type "0" marks an image upload; the reply is handled as in the voice path, with
				// body type 1.
				map.put("type", "0");
				map.put("uname", getUname());
				try {
					String json = ConnectUtil
							.uploadFile(
									"http://203.0.113.10:9090/plugins/reportopinion/reportopinionServlet",
									map, fileMap);
					if (HttpUtils.isServerData(json)) {
						JSONObject result = new JSONObject(json);

						org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
						MessageBodyEntity bodyEntity = new MessageBodyEntity();
						bodyEntity.setContent(result.getString("data"));
						bodyEntity.setNick(getLoginConfig().getNick());
						bodyEntity.setType(1);
						bodyEntity.setSendTime(DateUtils.getDateTime());
						bodyEntity.setUserName(getUname());
						message.setBody(JsonUtil.GSONBUILDER.toJson(bodyEntity));
						chat.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							showToast("消息发送失败");
						}
					});
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			refreshMessage(message_pool);
			return;
		};
	};

	private void handlerData(IMMessage message) {
		// Appends to the shared pool first, so the refresh posted next already includes the new
		// message.
		message_pool.add(message);
		refreshHandler.sendEmptyMessage(1);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// On each return to the screen, the count and the list are reloaded from storage, and the
		// keyboard is hidden.
		recordCount = MessageManager.getInstance(context).getChatCountWithSb(
				to);
		adapter.refreshList(getMessages());
		imm.hideSoftInputFromWindow(expressionLayout.getWindowToken(), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice playback when the screen leaves the foreground.
		MessageIconUtils.getInstance().stopPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageIconUtils.getInstance().stopPlayer();
		imageLoadUtils.clearCache();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; here that is caught and printed.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Other components send an image by broadcasting "com.img.send.chat" with an "imgPath" extra.
	// That path goes through the same sendImg flow as a camera photo.
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.img.send.chat".equals(action)) {
				String imgPath = intent.getStringExtra("imgPath");
				sendImg(imgPath);
			}
		}
	};

}
