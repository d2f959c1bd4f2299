/*
 * Splash screen. It stores the screen size, asks the server for a welcome image, and plays a
 * 2.5-second animation on the logo view. When the animation ends it opens the main screen and
 * closes itself. The animation starts only once the request returns, whether it succeeds or fails.
 * A response that cannot be parsed skips the animation and goes straight to the main screen.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.CommandUtils;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.StringUtils;
import com.seltatro.pufa.utils.URLS;

import org.json.JSONObject;

public class AppStart extends Activity {

	private ImageView start_bg;
	private AnimationSet set;
	private ColumValue colum;
	private int screenH, screenW; // 屏幕的高宽
	private AlphaAnimation alpha;

	private ScaleAnimation scale;
	private BitmapUtils bitmapUtils;
	private View startView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startView = View.inflate(this, R.layout.startapp, null);
		setContentView(startView);
		colum = new ColumValue(this);
		bitmapUtils = new BitmapUtils(this);
		// If a remote image fails to load, BitmapUtils shows the bundled welcome drawable instead.
		bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.welcome));
		start_bg = (ImageView) findViewById(R.id.logo_img);
		// get a new ColumValue
		ColumValue value = new ColumValue(this);
		// Screen size is measured and saved through its own ColumValue instance, then read back
		// through colum.
		value.setScreenHeight(CommandUtils.getScreenHeight(this));
		value.setScreenWidth(CommandUtils.getScreenWidth(this));
		// 得到高宽
		screenH = colum.getScreenHeight();
		screenW = colum.getScreenWidth();
		colum.setScreenHeight(screenH);
		colum.setScreenWidth(screenW);
		// Going from 1 to 1 leaves opacity unchanged. The animation works as a 2.5 s timer whose
		// end fires animListen.
		alpha = new AlphaAnimation(1f, 1f);
		// Pivots at the screen centre; on a 1080×1920 screen that is (540, 960), growing to 1.2×.
		scale = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, screenW / 2.0f, screenH / 2.0f);
		// AnimationSet封装AlphaAnimation
		set = new AnimationSet(true);
		set.addAnimation(alpha);
		// A duration set on the AnimationSet applies to every child added to it.
		set.setDuration(2500); // 2.5秒
		set.setFillAfter(true); // 停留在最后一帧的状态
		// The end of this child is what triggers enterMain.
		alpha.setAnimationListener(animListen); // 第一个动画
		scale.setAnimationListener(animListen);
		HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.GET, URLS.WELCOME, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getInt("state") == 0) {
						String url = jo.getJSONObject("content").getString("img_path");
						if (!StringUtils.isEmpty(url)) {
							String iu = URLS.IMGHOST + url;
							// The tag holds the URL last shown, so the same image is not loaded
							// into the view again.
							if (!iu.equals(start_bg.getTag())) {
								bitmapUtils.display(start_bg, iu);
								start_bg.setTag(iu);
							}
						}
						start_bg.startAnimation(set);
					} else {
						// Any non-zero state falls back to the bundled welcome image.
						start_bg.setImageDrawable(getResources().getDrawable(R.drawable.welcome));
						start_bg.startAnimation(set);
					}
				} catch (Exception e) {
					e.printStackTrace();
					enterMain();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request still plays the animation over the layout's own image, so the
				// app still moves on.
				start_bg.startAnimation(set);
			}
		});
	}

	/**
	 * 动画监听器
	 */
	Animation.AnimationListener animListen = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 动画结束后进入主体
			enterMain();
			// fillAfter holds the last frame, so the animation is cleared explicitly once the main
			// screen has been started.
			start_bg.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "000000000000000000000");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 进入主体
	 */
	private void enterMain() {
		Intent intent = new Intent(AppStart.this, MainActivity.class);
		AppStart.this.startActivity(intent);
		finish();
	}
}
