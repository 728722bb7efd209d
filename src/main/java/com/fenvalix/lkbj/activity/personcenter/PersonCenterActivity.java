package com.fenvalix.lkbj.activity.personcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.view.CircleImageView;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.photo.PhotoActivity;
import com.fenvalix.lkbj.manager.modifybask.ModifyBask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick({R.id.head,R.id.name,R.id.woman,R.id.id_rl,R.id.number_rl,R.id.return_btn,R.id.save})
public class PersonCenterActivity extends BasicActivity implements View.OnClickListener {
	@FindById(R.id.head)
	private CircleImageView head;
	@FindById(R.id.name)
	private RelativeLayout name;
	@FindById(R.id.id_rl)
	private RelativeLayout idrl;
	@FindById(R.id.man)
	private CheckBox man;
	@FindById(R.id.woman)
	private CheckBox woman;
	@FindById(R.id.number_rl)
	private RelativeLayout number;
	@FindById(R.id.return_btn)
	private LinearLayout return_btn;
	@FindById(R.id.save)
	private TextView save;
	@FindById(R.id.et_b)
	private TextView bound;
	@FindById(R.id.tv_name)
	private TextView nametv;
	@FindById(R.id.et_id)
	private TextView idet;
	
	// 0 means the man box is checked; any other value means woman, as initView maps it.
	private int sex;
	private String nick;
	private String phone;
	private String username;
	private boolean isokset;
	private String nameset;
	private String idset;
	private String snumber;
	private boolean ismanset;
	private String headimg;
	private String headpath;
	private SharedPreferences sf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_data);
		initView();
		save.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);

		// The avatar name is appended to the download URL; callBack rebuilds the same URL to evict
		// cache entries.
		headimg= ApplicationContext.getLoginConfig().getAvatar();

		imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="+headimg,head);
		idet.setText(getUsername());
                // The boxes are set before their listeners exist, so the initial state does not
                // reveal save.
                sex= ApplicationContext.getLoginConfig().getSex();
		if(sex==0){
			man.setChecked(true);
			woman.setChecked(false);
		}else{
			woman.setChecked(true);
			man.setChecked(false);
		}
		nametv.setText(ApplicationContext.getLoginConfig().getNick());
		bound.setText(StringUtils.isNotBlank(ApplicationContext.getLoginConfig().getPhone())?ApplicationContext.getLoginConfig().getPhone():"未绑定");

		// Each listener also sets the other box, which fires that box's listener. Tapping woman
		// unchecks man, and man's listener then sets nothing new. The chain stops because
		// setChecked only notifies on a real change. Unchecking one box checks the other, so
		// exactly one stays checked and sex stays in step.
		man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					man.setChecked(true);
					woman.setChecked(false);
					sex=0;
				}else{
					man.setChecked(false);
					woman.setChecked(true);
					sex=1;
				}
				save.setVisibility(View.VISIBLE);
			}
		});
		woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					man.setChecked(false);
					woman.setChecked(true);
					sex=1;
				}else{
					man.setChecked(true);
					woman.setChecked(false);
					sex=0;
				}
				save.setVisibility(View.VISIBLE);
			}


		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.return_btn:
			PersonCenterActivity.this.finish();
			break;
		case R.id.head:
			Intent intentphoto=new Intent(context,PhotoActivity.class);
			intentphoto.putExtra("head", true);
			startActivityForResult(intentphoto, 4);
			break;
		case R.id.name:
			String name=nametv.getText().toString();
			Intent intentname=new Intent(context,ModifyNameActivity.class);
			intentname.putExtra("name", name);
			startActivityForResult(intentname, 1);
			break;
		case R.id.id_rl:
			// The ID editor opens only while the login username still equals getUname(); otherwise
			// a toast says the ID can only be changed once.
			if(getLoginConfig().getUsername().equals(getUname())){
				String id=idet.getText().toString();
				Intent intentid=new Intent(context,ModifyIdActivity.class);
				intentid.putExtra("id", id);
				startActivityForResult(intentid, 2);
			}else{
				T.showShort(context, "晒号只能修改一次");
			}
			 
			break;
		case R.id.number_rl:
			Intent intentnumber=new Intent(context,ModifyNumberActivity.class);
			startActivityForResult(intentnumber, 3);
			break;
			
		case R.id.save:
			nick=nametv.getText().toString();
			username=idet.getText().toString();
			// Phone is always sent empty; a phone change is stored in LoginConfig directly in
			// onActivityResult case 3.
			phone="";
			snumber=getUname();
			// The last argument is 0 when the ID differs from the current username and 1 when it
			// is unchanged; ModifyBask interprets the flag.
			if(!username.equals(getUsername())){
				ModifyBask.getInstance().savePersonData(nick, sex, username, phone, snumber, 0);
			}else{
				ModifyBask.getInstance().savePersonData(nick, sex, username, phone, snumber, 1);
			}
			startProgressDialog();
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code, so each child's setResult value
		// selects the branch.
		switch(resultCode){
		
		case 1:
			//昵称
			if(data!=null){
				Bundle bundle=data.getExtras();
				if(bundle!=null){
					String name=bundle.getString("name");
					if(StringUtils.isNotBlank(name))
						nametv.setText(name);
					// Save appears whenever the returned nickname differs from the stored nick,
					// for example stored "Ann" and returned "Bob".
					if(!name.equals(ApplicationContext.getLoginConfig().getNick()))
						save.setVisibility(View.VISIBLE);
				}
				
			}
			break;
		case 2:
			//晒号
			if(data!=null){
				Bundle bundle=data.getExtras();
				if(bundle!=null){
					String id=bundle.getString("id");
					if(StringUtils.isNotBlank(id)){
						idet.setText(id);
						if(!id.equals(getUsername()))
							save.setVisibility(View.VISIBLE);
                                        }
				}
				
			}
			break;
		case 3://绑定手机
			if(data!=null){
				Bundle bundle=data.getExtras();
				if(bundle!=null){
					String phone=bundle.getString("phone");
					if(StringUtils.isNotBlank(phone)){
						bound.setText(phone);
                                                //更新loginCofig全局变量中的手机号码
                                                LoginConfig loginConfig=getLoginConfig();
                                                loginConfig.setPhone(phone);
                                                saveLoginConfig(loginConfig);
                                        }
				}

			}
			break;
		case 4:
			if(data!=null){
				Bundle bundle=data.getExtras();
				if(bundle!=null){
					String path=bundle.getString("headimg");
					imageLoadUtils.DisplayPath(path,head);
					// The upload starts immediately; its reply reaches callBack without a "type"
					// key.
					ModifyBask.getInstance().updateAvatar(path, getUname());
				}
			}
			break;
		default:
			break;
		}
	}
	// Reapplies the nameset, idset, ismanset and isokset values to the views. It then decodes
	// headimg as a file path, and a null bitmap leaves the current image.
	public void setting(){
		if(nameset!=null){
			nametv.setText(nameset);
		}
		if(ismanset){
			man.setChecked(true);
			woman.setChecked(false);
		}else{
			man.setChecked(false);
			woman.setChecked(true);
		}
		if(idset!=null){
			idet.setText(idset);
		}
		if(isokset){
			bound.setText("已绑定");
		}else{
			bound.setText("未绑定");
		}
		Bitmap bitmap=BitmapFactory.decodeFile(headimg);
		if(bitmap!=null){
			head.setImageBitmap(bitmap);
		}
	}

    /**
     * 网络请求回调函数
     */
	public void callBack(Map<String, Object> map) {
		int code=(Integer)map.get("code");
		if(map.containsKey("type")){//表示是修改信息接口回调
			OsMessage message =new OsMessage();
			Message msg=message.getMessage(getClass(), code);
			handler.sendMessage(msg);
		}else{//表示是更新头像接口回调
			//刷新缓存中图片的缓存
			ImageLoader.getInstance().getDiskCache().remove("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="+ ApplicationContext.getLoginConfig().getAvatar());
			ImageLoader.getInstance().getMemoryCache().remove("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="+ ApplicationContext.getLoginConfig().getAvatar());
			//获取当前的登陆配置信息，修改头像名称，重新保存到全局变量
			LoginConfig config=getLoginConfig();
			// The stored avatar name becomes getUname() followed by ".avatar".
			config.setAvatar(getUname()+".avatar");
			saveLoginConfig(config);
		}
	}

    /**
     * 异步请求回调函数过滤
     */
	public void todo(Message msg) {
		// Case 0 saves the nick, sex and username captured when save was clicked; 1 reports
		// failure; 2 reports that the ID is already taken.
		switch (msg.what) {
		case 0:
			T.showShort(context, "信息保存成功!");
			save.setVisibility(View.GONE);
			LoginConfig config=getLoginConfig();
                        config.setNick(nick);
                        config.setSex(sex);
                        config.setUsername(username);
			saveLoginConfig(config);
			break;
		case 1:
			T.showShort(context, "信息保存失败!");
			break;
		case 2:
			T.showShort(context, "晒号已存在，请重新填写");
			break;
		default:
			break;
		}
		// Closes the dialog started by the save click for every reply what value.
		stopProgressDialog();
	}

}
