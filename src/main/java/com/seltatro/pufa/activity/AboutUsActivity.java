/*
 * Shows a fixed server page inside a WebView under a title bar with a back button. The title and
 * address come from two protected fields, which subclasses can overwrite before onCreate reads
 * them. Resume and pause are reported to the Umeng analytics agent.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.TitleBarView;

/**
 * 关于我们：显示服务器提供的页面
 */
public class AboutUsActivity extends Activity {

	private TitleBarView titleBar;
	private WebView webview;
	/** 标题和页面地址；HelpActivity 换成帮助页 */
	protected String title = "关于我们", url = URLS.AboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_layout);
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText(title);
		titleBar.setBackButton(true);
		webview = (WebView) findViewById(R.id.webView);
		// 页面内的链接在本 WebView 中打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the agent can time each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
