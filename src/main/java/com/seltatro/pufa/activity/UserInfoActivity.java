/*
 * Collects the details a redeemable item asks for and submits the exchange. The item's user_info
 * string is split on "#" into field labels, and for each label a caption and a single-line input
 * are added, with the input's view id set to its index. Submitting reads the inputs back by those
 * ids and stops at the first empty one. The values are joined as "label:value;" pairs and posted
 * with the goods id to URLS.JINBI_DUIHUAN. The screen closes when the server reports state 0.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.DuiHuanListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.DisplayUtils;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 兑换填写用户信息界面
 * 
 */
public class UserInfoActivity extends Activity {
	private Intent intent; // 意图
	private LinearLayout mLinearLayout;
	private TitleBarView titleBar;
	private String userInfo; // 用户信息
	private String tianxie_user_info = ""; // 填写的信息
	private String[] user; // 用户信息
	private ColumValue value;
	private DuiHuanListInfo info;
	private LoadingDialog dialog; // 等待窗口
	private Button bt;
	private EditText tv;
	private Button tijiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo_lalyout); // 设置布局

		value = new ColumValue(this);
		dialog = new LoadingDialog(this);
		intent = getIntent();
		// The caller must pass the item under "info". Its label list drives how many inputs are
		// built.
		info = (DuiHuanListInfo) intent.getSerializableExtra("info");
		userInfo = info.getUser_info();
		// For example, "name#phone" gives two labels. A string without "#" gives one label.
		user = userInfo.split("#");
		initUi();
		tijiao = (Button) findViewById(R.id.buy);
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("兑换");
		tijiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared on every tap so a retry does not append to the previous submission.
				tianxie_user_info = "";
				for (int i = 0; i < user.length; i++) {
					// Looks up the input that initUi gave id i, in the same order as the labels.
					tv = (EditText) findViewById(i);
					if (tv.getText().toString().isEmpty()) {
						T.showShort(UserInfoActivity.this,"请输入" +user[i]);
						return;
					}
					// For example, labels name and phone with inputs x and 123 build
					// "name:x;phone:123;".
					tianxie_user_info += user[i] + ":" + tv.getText().toString() + ";";
				}
				duihuan();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}

	private void initUi() {
		mLinearLayout = (LinearLayout) findViewById(R.id.root);

		for (int i = 0; i < user.length; i++) {
			LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_VERTICAL;
			// Margins and padding here are raw pixels, while heights are converted from 40dp.
			params1.setMargins(0, 8, 0, 0);
			TextView tv_name = new TextView(this);
			tv_name.setPadding(16, 0, 0, 0);
			tv_name.setHeight(DisplayUtils.dip2px(40,this));
			tv_name.setText(user[i]);
			tv_name.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.CENTER_VERTICAL;
			params2.setMargins(0, 0, 0, 0);
			EditText et = new EditText(this);
			et.setPadding(16, 0, 0, 0);
			et.setSingleLine();
			et.setHeight(DisplayUtils.dip2px(40,this));
			et.setBackgroundColor(getResources().getColor(R.color.white));
			et.setTextSize(15);
			// Ties each input to its label index, which is how onClick finds it again.
			et.setId(i);
			et.setGravity(Gravity.CENTER_VERTICAL);
			mLinearLayout.addView(tv_name, params1);
			mLinearLayout.addView(et, params2);
		}
	}

	/**
	 * 兑换
	 */
	private void duihuan() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = URLS.JINBI_DUIHUAN;
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("goods_id", info.getId());
			rp.addBodyParameter("user_info", tianxie_user_info);
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					dialog.show();
					dialog.setText("加载中...");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					T.showShort(UserInfoActivity.this, "与服务器交互失败");
					dialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						// On success the message is shown and the screen closes. On any other
						// state the same message is shown and the inputs stay for editing.
						if (object.getInt("state") == 0) {
							T.showShort(UserInfoActivity.this, object.getString("message"));
							finish();
						} else {
							T.showShort(UserInfoActivity.this, object.getString("message"));
							
						}
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
					}

				}
			});
		} else {
			T.showShort(this, "网络连接失败");
		}
	}

	/**
	 * 根据手机的分辨率从dp 的单位 转成为px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 40dp at density
		// 2.0 gives 80.5, which becomes 80.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素)的单位 转成为dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse. For example, 75px at density 1.5 gives 50.5, which becomes
		// 50dp.
		return (int) (pxValue / scale + 0.5f);
	}

}
