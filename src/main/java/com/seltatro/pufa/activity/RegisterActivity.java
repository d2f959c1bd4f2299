/*
 * Runs a screen that sets a login password and registers the phone number passed in the launching
 * Intent's "phone" extra. On creation it wires the views and starts a 120-second countdown that
 * keeps the get-code button disabled. Tapping that button restarts the countdown and posts the
 * phone number to the code endpoint. The register button checks the two input fields, then posts
 * phone, code and password; a response with state 0 saves the login data through ColumValue and
 * opens LoginActivity. Both requests create the shared LoadingDialog in onStart and dismiss it in
 * their result callbacks.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.StringUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private ColumValue value;
	private Intent intent;
	private TimeCount time;
	private Button time_btn;
	private Button register;
	private LoadingDialog dialog;
	private EditText et_one_pass;
	private EditText et_code;
	/**
	 * Filled from the code box on each register tap, and read again by register() when it builds
	 * the request.
	 */
	private String code = "";
	/**
	 * Overwritten in onCreate by the "phone" extra, which is null if the launching Intent does not
	 * carry it.
	 */
	private String phone = "";
	private TitleBarView mtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_layout);
		value = new ColumValue(this);
		intent = getIntent();
		phone = intent.getStringExtra("phone");
		
		initContorl();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is built in initContorl during onCreate; cancelling it stops ticks from
		// updating the button after the screen is destroyed.
		time.cancel();
	}
	private void initContorl() {

		mtitle = (TitleBarView) findViewById(R.id.My_titleBar);
		mtitle.setTitleText("设置登录密码");
		mtitle.setBackButton(true);
		// Counts 120000 ms in 1000 ms steps; onTick divides the remaining milliseconds by 1000, so
		// 45500 ms left shows 45 seconds.
		time = new TimeCount(120000, 1000);
		time_btn = (Button) findViewById(R.id.get_code);
		et_code = (EditText) findViewById(R.id.et_code);
		et_one_pass = (EditText) findViewById(R.id.frist_pass);
		register = (Button) findViewById(R.id.register);
		time_btn.setOnClickListener(listener);
		register.setOnClickListener(listener);
		// The countdown starts when the screen opens, even though no code has been requested yet.
		time.start();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.get_code:

				// Restarting resets the countdown to a full 120 seconds before the code request is
				// sent.
				time.start();
				getCode(phone);
				break;
			case R.id.register:
				code = et_code.getText().toString();
				// Both fields must hold text; the length check below then looks only at the code
				// already read into the code field.
				if (StringUtils.isEmpty(et_code.getText().toString())
						|| StringUtils
								.isEmpty(et_one_pass.getText()
										.toString())) {
					T.showShort(RegisterActivity.this, "请完善信息后提交");
					return;
				}
				if (code.equals("")) {
					T.showShort(RegisterActivity.this, "你还没有获取验证码，请点击获取验证码获取");
					return;
				}
				// Counts characters only, so "12345" is rejected and "123456" passes; the code is
				// not checked for digits.
				if (code.length()!=6) {
					T.showShort(RegisterActivity.this, "验证码为6位");
					return;
				}
				register();
				break;

			default:
				break;
			}
		}
	};

	// 注册方法
	private void register() {

		if (NetworkUtils.isNetworkAvailable(this)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("phone", phone);
			rp.addBodyParameter("code", code);
			rp.addBodyParameter("password", et_one_pass.getText().toString());
			// These fixed values are sent with every register request alongside the user's input.
			rp.addBodyParameter("terminal", "android");
			rp.addBodyParameter("mark", "banan");
			com.lidroid.xutils.HttpUtils http = HTTPUtils.getInstance(this)
					.getHttp();
			http.send(HttpRequest.HttpMethod.POST, URLS.REGISIGER, rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							// Each request stores a new dialog in the shared field, so a later
							// dismiss closes the dialog that was created most recently.
							dialog= new LoadingDialog(RegisterActivity.this);
							dialog.show();
							dialog.setText("注册中...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject obj;
							try {
								obj = new JSONObject(responseInfo.result);
								// Only state 0 counts as success; any other state shows the
								// server's "message". A missing key throws JSONException, which
								// the catch below turns into a generic error toast.
								if (obj.getInt("state") == 0) {
									T.showShort(RegisterActivity.this,
											"注册成功");
									JSONObject object = obj.getJSONObject("content");
									// The login data is saved before LoginActivity opens; finish()
									// removes this screen from the back stack.
									value.setName(object.getString("login_name"));
									value.setToken(object.getString("token"));
									value.setUid(object.getString("id"));
									Intent intent = new Intent(
											RegisterActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								} else {
									T.showShort(RegisterActivity.this,
											obj.getString("message"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								T.showShort(RegisterActivity.this, "与服务器交互失败");
							}

							// Runs after both branches and after a caught parse error, so the
							// dialog closes on every parsed or unparsable reply.
							dialog.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							T.showShort(RegisterActivity.this,
									"注册失败");
							dialog.dismiss();
						}
					});
		} else {
			T.showShort(this, "网络连接失败");
		}
	}

	// 获取验证码
	private void getCode(String phone) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("phone", phone);
			rp.addBodyParameter("sogn", "reg");
			rp.addBodyParameter("mark", "banan");
			String url = URLS.GRTCODE;
			com.lidroid.xutils.HttpUtils http = HTTPUtils.getInstance(this).getHttp();
			http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					dialog= new LoadingDialog(RegisterActivity.this);
					dialog.show();
					dialog.setText("获取验证码中。。。");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
						// Both branches show the server's message, so success and refusal look the
						// same to the user.
						if (obj.getInt("state") == 0) {
							// The code reaches the phone by SMS only; the user types it in.
							T.showShort(RegisterActivity.this, obj.getString("message"));
						} else {
							T.showShort(RegisterActivity.this, obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						T.showShort(RegisterActivity.this, "与服务器交互失败");
					}

					dialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed code request closes the dialog but shows no toast, unlike a failed
					// register request.
					dialog.dismiss();
				}
			});

		} else {
			T.showShort(this, "网络连接失败");
		}
	}

	/**
	 * Drives the get-code button: it is disabled and grey while counting, then re-enabled when the
	 * countdown ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			time_btn.setText("点击获取验证码");
			// Making the button clickable again is the only way a new code can be requested after
			// the countdown.
			time_btn.setClickable(true);
			time_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yuanjiaoshen));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Every tick disables the button again, so a restarted countdown keeps it locked until
			// onFinish.
			time_btn.setClickable(false);
			time_btn.setText(millisUntilFinished / 1000 + "秒后获取验证码");
			time_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yuanjiaohui1));
		}
	}
}
