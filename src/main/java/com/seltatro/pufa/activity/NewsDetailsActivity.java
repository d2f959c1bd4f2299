/*
 * Shows one news item in a WebView and lets the user share it through the Umeng share SDK. The
 * item arrives as the serializable "info" extra of the launching intent. Its id builds the page
 * address, and together with its title and image it builds the share content. Page progress drives
 * the LoadingProgress widget, and links tapped inside the page reload in the same WebView. Tapping
 * the share icon registers the platform handlers and share contents and then opens the share
 * panel.
 */
package com.seltatro.pufa.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.NewsListInfo;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingProgress;
import com.seltatro.pufa.widget.TitleBarView;

public class NewsDetailsActivity extends FragmentActivity {

	private WebView webview;
	private NewsListInfo info;
	private LoadingProgress loading;

	private UMSocialService mController;
	private ImageView share;
	private TitleBarView titleBar;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsdetails);
		// This controller is the one shareInfo later fills with handlers and content and then
		// opens.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		titleBar = (TitleBarView) findViewById(R.id.detailsTitleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("详情");
		loading = (LoadingProgress) findViewById(R.id.loading_pregress);
		share = (ImageView) findViewById(R.id.share);
		// The launching intent must carry a NewsListInfo under "info"; without it, info is null
		// and the next line throws a NullPointerException.
		info = (NewsListInfo) getIntent().getSerializableExtra("info");
		String id = info.getId();
		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// For id 12 this requests NEWS_DEAILS followed by "?id=12&mark=banan".
		webview.loadUrl(URLS.NEWS_DEAILS + "?id=" + id + "&mark=" + "banan");
		webview.setWebViewClient(new webViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only the final progress value of 100 hides the loading widget; lower values
				// leave it showing.
				if (newProgress == 100) {
					loading.loadingSuccess();
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareInfo();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计相关，页面跳转、统计的基本方法
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// 友盟统计，页面跳转、统计的基本方法
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 分享功能
	 */
	private void shareInfo() {
		// The share text is the title, a space, then the page link without the mark parameter;
		// title "A" with id 12 gives "A " followed by NEWS_DEAILS and "?id=12".
		String url = info.getTitle() + " "+(URLS.NEWS_DEAILS + "?id=" + info.getId());
		// The item's image path is relative and is joined onto IMGHOST.
		String imgUrl = URLS.IMGHOST + info.getImg();
		Log.i("tag", "url---->" + url + ",,," + imgUrl);
		// 设置分享平台顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ,
				SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);

		// 设置QQ分享和QQ空间分享
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// New handlers are built and registered on every tap, before the content objects aimed at
		// them are set.
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(url);
		qqShareContent.setTitle(info.getTitle());
		qqShareContent.setShareImage(new UMImage(this, imgUrl));
		qqShareContent.setTargetUrl(URLS.NEWS_DEAILS + "?id=" + info.getId());
		mController.setShareMedia(qqShareContent);

		// weixin分享
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		// Setting this flag makes the second WeChat handler post to Moments instead of a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		// 添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();

		// 设置要分享多媒体类型
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(url);
		weixinContent.setTitle(info.getTitle());
		weixinContent.setTargetUrl(URLS.NEWS_DEAILS + "?id=" + info.getId());
		weixinContent.setShareImage(new UMImage(this, imgUrl));
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(url);
		circleMedia.setTitle(info.getTitle());
		circleMedia.setShareImage(new UMImage(this, imgUrl));
		circleMedia.setTargetUrl(URLS.NEWS_DEAILS + "?id=" + info.getId());
		mController.setShareMedia(circleMedia);

		// Default text for platforms without their own content object here, such as SINA, SMS and
		// email.
		mController.setShareContent(url);

		mController.openShare(this, false);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside this WebView, and returning true stops the system from
			// passing it to an outside browser.
			view.loadUrl(url);
			return true;
		}
	}

}
