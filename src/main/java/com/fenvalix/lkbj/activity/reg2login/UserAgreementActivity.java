/*
 * Shows the user agreement page in a WebView inside this screen, with a return button that closes
 * the screen. The page address comes from ConnectUtil.toServer. JavaScript, cache mode, layout and
 * zoom settings are applied to the view. A WebViewClient keeps followed links in the same view.
 */
package com.fenvalix.lkbj.activity.reg2login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fenvalix.lib.conn.ConnectUtil;
import com.fenvalix.lkbj.R;

/**
 * 用户协议
 */
public class UserAgreementActivity extends Activity implements View.OnClickListener{

	/**
	 * Return button; clicking it finishes the activity.
	 */
	private LinearLayout return_btn;
	private WebView agreementWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement_activity);
		
		return_btn = (LinearLayout)findViewById(R.id.return_btn);
		return_btn.setOnClickListener(this);
		
		agreementWebView = (WebView)findViewById(R.id.ageement_web_view);
		
		agreementWebView.getSettings().setJavaScriptEnabled(true);
		//android提供了四种缓存模式（LOAD_DEFAULT,LOAD_CACHE_ELSE_NETWORK,LOAD_NO_CACHE,LOAD_CACHE_ONLY），
		//LOAD_DEFAULT：根据 http头信息以及是否过期来决定是否从网络中获得
		agreementWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The page address is built by ConnectUtil.toServer from this fixed address.
		agreementWebView.loadUrl(ConnectUtil.toServer("http://203.0.113.10:9090/agreement.html"));
		//开启Javascript
		agreementWebView.getSettings().setJavaScriptEnabled(true);
		//设置支持JavaScript打开新的窗口
		agreementWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//加载的页面的大小自适应
		agreementWebView.getSettings().setUseWideViewPort(true);
		// SINGLE_COLUMN reflows the page into one column so it fits the screen width.
		agreementWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//缩放按钮
		agreementWebView.getSettings().setDisplayZoomControls(false);
		agreementWebView.getSettings().setJavaScriptEnabled(true);
		agreementWebView.getSettings().setSupportZoom(true);
		//链接跳转时在当前WebView中打开
		agreementWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same WebView and returns true, so the app handles the
				// navigation and no external browser opens.
				view.loadUrl(url);
				return true;
			}
		});
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only return_btn is given this listener, so any click here closes the screen.
		finish();
	}
}
