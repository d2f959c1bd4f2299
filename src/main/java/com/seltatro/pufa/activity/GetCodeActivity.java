/*
 * Sends the typed phone number to the server to have a registration code sent, then opens
 * RegisterActivity with that number in the "phone" extra. Before posting, the button checks only
 * that the text has eleven characters. Without a network connection nothing is sent. The request
 * callbacks show a loading dialog while it runs, then turn the server's "state" field into either
 * the next screen or the server's message.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步：输入手机号获取验证码，成功后进入 RegisterActivity 填写验证码和密码
 */
public class GetCodeActivity extends Activity {

	private TitleBarView mtitle;
	private EditText phoneNum;
	private Button getCode;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getcode_layout);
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

	private void initContorl() {
		mtitle = (TitleBarView) findViewById(R.id.My_titleBar);
		mtitle.setTitleText("注册");
		mtitle.setBackButton(true);
		phoneNum = (EditText) findViewById(R.id.phone);
		getCode = (Button) findViewById(R.id.get_code);
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneNum.getText().toString();
				// Only the length is checked, so any eleven characters pass on to the request.
				if (phone.length() != 11) {
					T.showShort(GetCodeActivity.this, "手机号码为11位");
					return;
				}
				getCode(phone);
			}
		});
	}

	// 获取验证码
	private void getCode(final String phone) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("phone", phone);
			rp.addBodyParameter("sogn", "reg");
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(this).getHttp()
					.send(HttpRequest.HttpMethod.POST, URLS.GRTCODE, rp,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();
									// A new dialog is made for each request, and both onSuccess
									// and onFailure dismiss it.
									dialog = new LoadingDialog(GetCodeActivity.this);
									dialog.show();
									dialog.setText("获取验证码中...");
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										JSONObject obj = new JSONObject(responseInfo.result);
										// A state of 0 means the code was sent; any other value
										// comes with a readable "message".
										if (obj.getInt("state") == 0) {
											// 验证码已发送，进入填写验证码和密码的界面
											Intent intent = new Intent(GetCodeActivity.this,
													RegisterActivity.class);
											intent.putExtra("phone", phone);
											startActivity(intent);
											// Finishing removes this screen, so going back from
											// RegisterActivity skips it.
											finish();
										} else {
											T.showShort(GetCodeActivity.this,
													obj.getString("message"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Runs after both branches and after a parse error, so the
									// dialog never stays up once a response arrives.
									dialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									dialog.dismiss();
									T.showShort(GetCodeActivity.this, "与服务器交互失败");
								}
							});
		} else {
			T.showShort(this, "网络连接失败");
		}
	}
}
