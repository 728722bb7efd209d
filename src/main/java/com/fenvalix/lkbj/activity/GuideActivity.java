/*
 * Decides at launch between a one-time web guide and a short splash screen, then hands off to
 * BaskActivity. onCreate reads the stored LoginConfig. On the first start it clears the flag,
 * saves it and loads the guide page into the WebView, whose client opens BaskActivity once a fixed
 * finish address is requested. On later starts it shows the splash image, and a Timer posts to
 * handler after two seconds, which opens BaskActivity and closes this screen.
 */
package com.fenvalix.lkbj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.BaskActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面
 */
public class GuideActivity extends BasicActivity {

    @FindById(R.id.img_start_page)
    private ImageView imgStartPage;

    @FindById(R.id.guide_web_view)
    private WebView guideWebView;

    /**
     * Created on the main thread together with the activity, so handleMessage runs there even
     * though the Timer fires on its own thread; this keeps startActivity and finish on the UI
     * thread. Every message leads to BaskActivity, whatever its what value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setClass(context, BaskActivity.class);
            startActivity(intent);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        initView();
        LoginConfig loginConfig = getLoginConfig();
        // The flag is cleared and saved before the guide loads, so the guide appears only on the
        // very first launch, even if the user leaves it early.
        if (loginConfig.isFirstStart()) {
            loginConfig.setFirstStart(false);
            saveLoginConfig(loginConfig);
            imgStartPage.setVisibility(View.GONE);
            guideWebView.setVisibility(View.VISIBLE);

            loadGuide();

        } else {
            imgStartPage.setVisibility(View.VISIBLE);
            guideWebView.setVisibility(View.GONE);
            // A new Timer waits 2000 ms; its task only sends message 1, and the navigation itself
            // happens in handler.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }

            }, 2000);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadGuide() {
        guideWebView.getSettings().setJavaScriptEnabled(true);
        guideWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        guideWebView.loadUrl("http://m.zuikuh5.com/a/226556_739806.html");
        guideWebView.getSettings().setJavaScriptEnabled(true);
        guideWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        guideWebView.getSettings().setUseWideViewPort(true);
        guideWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        guideWebView.getSettings().setDisplayZoomControls(false);
        guideWebView.getSettings().setJavaScriptEnabled(true);
        guideWebView.getSettings().setSupportZoom(true);
        // Every link the page follows is reloaded inside this WebView, and returning true tells it
        // the load is handled here; only the finish address also opens BaskActivity and ends this
        // activity.
        guideWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ("http://www.guide-finish.example/".equals(url)) {
                    Intent intent = new Intent();
                    intent.setClass(context, BaskActivity.class);
                    startActivity(intent);
                    finish();
                }
                view.loadUrl(url);
                return true;
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        guideWebView.onPause();
    }

}
