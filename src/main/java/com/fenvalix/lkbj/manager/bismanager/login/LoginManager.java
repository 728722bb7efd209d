/*
 * Handles sign-in through three routes: account login over the shared XMPP connection, QQ
 * authorization, and a WeChat authorization request. login works on its own thread. It reconnects
 * and logs in, fetches the user's profile over HTTP, copies the profile into the LoginConfig, and
 * passes a result map tagged "login" to the caller through RefCallBack. qqLogin opens the QQ
 * authorization screen. Its listener saves the returned token, then getQQInfo reads the QQ profile
 * and hands it to a RegThread that checks registration on the server. login calls startChat on the
 * activity kept from the last getInstance call, so getInstance must come first.
 */
package com.fenvalix.lkbj.manager.bismanager.login;

import android.app.Activity;

import com.fenvalix.lib.asyn.callback.RefCallBack;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.conn.ConnectUtil;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.pojo.TencentQQToken;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lib.utils.QQTokenKeeper;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.fenvalix.lkbj.run.reg2login.RegThread;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理类
 * 
 * @ClassName: LoginManager
 *
 */
public class LoginManager implements Serializable, Manager
{
	private static final long	serialVersionUID	= 1L;

	private static BasicActivity	context;

	private LoginManager()
	{
		
	};

	public static final LoginManager getInstance(final BasicActivity context)
	{
		// Each call replaces the shared activity. The singleton itself is built once, by the
		// holder class, on first access.
		LoginManager.context = context;
		return LoginManagerHolder.LOGINMANAGER;
	}

	public void login(final Object obj, final LoginConfig loginConfig)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<String, Object>();
				XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
				try
				{
					// 登录失败过的连接上再登录会失败，先断开
					connection.disconnect();
					connection.connect();
					// 启动聊天
					context.startChat();
					// The credentials come from loginConfig, and the profile lookup below runs
					// only after this login succeeds.
					connection.login(loginConfig.getUsername(), loginConfig.getPassword());
					
					ConnectUtil conn = ConnectUtil.getInitConnectUtil();
					String json = conn.executeGet("http://203.0.113.10:9090/plugins/userService/userservice", new String[] { "ctype", "username" },
							new String[] { "searchUserInfo", loginConfig.getUsername() });
					JSONObject result = new JSONObject(json);
					int code = result.getInt("code");
					OfUserEntity  of = null;
					// A code of 0 means the profile exists: its "data" object becomes an
					// OfUserEntity whose fields are copied onto loginConfig, and the map gets
					// 20150813. Any other code puts 1 in the map.
					if(code == 0){
						of =	JsonUtil.GSONBUILDER.fromJson(result.getJSONObject("data").toString(),
								OfUserEntity.class);
						map.put("code",20150813 );
						loginConfig.setUname(of.getName());
						//头像
						loginConfig.setAvatar(of.getAvatar());
						//性别
						loginConfig.setSex(of.getSex());
						loginConfig.setNick(of.getNick());
						//电话号码
						loginConfig.setPhone(of.getPhone());
						//用户类型
						loginConfig.setUtype(of.getUtype());
						//是否离线
						loginConfig.setIsOutLine(false);
					}else{
						map.put("code", 1);
					}
					// The config is added in both branches, so the caller gets it even when the
					// lookup failed. An exception before this line leaves it out.
					map.put("loginConfig",loginConfig);
				}
				catch (XMPPException e)
				{
					// If reading the error's code itself throws, -1 is what gets reported.
					int errorCode = -1;
					try
					{
						errorCode = e.getXMPPError().getCode();
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					map.put("code", errorCode);
				}
				catch (Exception e)
				{
					map.put("code", -1);
					e.printStackTrace();
				}
				// This runs after every catch as well, so each login call produces exactly one
				// callback of type "login".
				map.put("type", "login");
				RefCallBack.refUi(obj, map);
			}
		}).start();
	}

	public void qqLogin(Tencent mTencent, Activity context)
	{
		// A valid session is logged out first, and the method calls itself again; the recursion
		// stops once the session is no longer valid.
		if (!mTencent.isSessionValid())
		{// 未登录
			// context is cast to BasicActivity here and in the listener, so it must be one.
			mTencent.login(context, "all", new BaseUiListener(context, mTencent));
			((BasicActivity)context).startProgressDialog();
		}
		else
		{// 已经登录过
			mTencent.logout(context);
			qqLogin(mTencent, context);
		}
	}

	/**
	 * Receives the QQ authorization result. On ret 0 it stores the token and starts the profile
	 * lookup. A non-zero ret, an error or a cancel each close the progress dialog instead.
	 */
	class BaseUiListener implements IUiListener
	{
		private Activity	context;
		private Tencent		tencent;

		public BaseUiListener(Activity context, Tencent tencent)
		{
			this.context = context;
			this.tencent = tencent;
		}

		@Override
		public void onComplete(Object response)
		{
			try
			{
				JSONObject obj = (JSONObject) response;
				int i = obj.getInt("ret");
				if (i == 0) // 表示获取认证和授权接口调用成功，其他失败，则不执行获取用户信息，可以尝试重新获取；
				{
					try
					{
						// The token goes into the manager's field. If a key is missing, the
						// JSONException is caught and the partly filled token is still saved and
						// used.
						token = new TencentQQToken();
						token.setOpenid(obj.getString("openid"));
						token.setAccess_token(obj.getString("access_token"));
						token.setExpires_in(obj.getString("expires_in"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					QQTokenKeeper.writeAccessToken(context, token);
					UserInfo qqinfo = new UserInfo(context, tencent.getQQToken());
					getQQInfo(qqinfo, token.getAccess_token(), context);
					// 需要注册，需要将获取的数据进行分析提交

				}
				else ((BasicActivity)context).stopProgressDialog();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		protected void doComplete(Object values)
		{

		}

		@Override
		public void onError(UiError e)
		{
			System.err.println(e.errorMessage);
			((BasicActivity)context).stopProgressDialog();
		}

		@Override
		public void onCancel()
		{
			((BasicActivity)context).stopProgressDialog();
		}
	}
	private TencentQQToken		token;

	private static final class LoginManagerHolder
	{
		private static final LoginManager LOGINMANAGER = new LoginManager();
	}

	/**
	 * 发送微信登录验证
	 */
	public void wxLogin()
	{
		// The request asks for the snsapi_userinfo scope and goes out through the app-wide API
		// object. No reply is handled in this class.
		SendAuth.Req req = new SendAuth.Req();
		req.transaction = "YOUR_WX_APP_ID";
		req.scope = "snsapi_userinfo";
		ApplicationContext.iwxapi.sendReq(req);
	}

	private void getQQInfo(UserInfo qqInfo, final String token, final Activity activity)
	{
		qqInfo.getUserInfo(new IUiListener()
		{
			@Override
			public void onComplete(Object response)
			{
				try
				{
					JSONObject jsonObj = (JSONObject) response;
					
					Map<String,String> info = new HashMap<>();
					// "男" maps to "0"; any other value, including an empty string, maps to "1".
					info.put("gender", "男".equals(jsonObj.getString("gender")) ? "0" : "1");
					info.put("figureurl_qq_2", jsonObj.getString("figureurl_qq_2"));
					info.put("nick", jsonObj.getString("nickname"));
					info.put("token", token);
					
					// The registration check is a GET that sends only the token. The whole info
					// map, with utype "2", travels with the runnable. The progress dialog is not
					// stopped here on success.
					RegThread reg=new RegThread(activity.getClass());
					reg.setUri("http://203.0.113.10:9090/plugins/other/otherIsRegServlet");
					reg.setGet(true);
					reg.setParmName(new String[]{"token"});
					reg.setParmValue(new String[]{token});
					info.put("utype", "2");
					reg.setInfo(info);
					
					// This uses a plain new thread, not the shared pool.
					new Thread(reg).start();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError e)
			{
				((BasicActivity)activity).stopProgressDialog();
			}
			@Override
			public void onCancel()
			{
				((BasicActivity)activity).stopProgressDialog();
			}
		});
	}
}
