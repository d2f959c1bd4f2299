/*
 * Resets a forgotten password by phone number through two requests. One click listener serves both
 * buttons. The code button checks that the phone is 11 digits, sets up the countdown button and
 * posts the phone to the code URL. The reset button checks phone, code and password and posts all
 * three to the reset URL. Both requests share one dialog field, which each request's onStart
 * replaces and its callbacks dismiss. A reset with state 0 opens the login screen, and other
 * replies show the server's message.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.StringUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TimeButton;
import com.seltatro.pufa.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *        找回密码类
 * </pre>
 */
public class FindPassWordActivity extends Activity {

    private TitleBarView mtitle;
    // 计时器
    private TimeButton getCode;
    private EditText phoneNum;
    private EditText mycode;
    private EditText passWord;
    private Button resetPass;
    // 加载
    private LoadingDialog dialog;
    // 验证码
    private String code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_pass_layout);

        initContol();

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

    private void initContol() {
        mtitle = (TitleBarView) findViewById(R.id.My_titleBar);
        mtitle.setTitleText("找回密码");
        mtitle.setBackButton(true);

        getCode = (TimeButton) findViewById(R.id.get_code);
        phoneNum = (EditText) findViewById(R.id.phone);
        mycode = (EditText) findViewById(R.id.code);
        passWord = (EditText) findViewById(R.id.password);
        resetPass = (Button) findViewById(R.id.reset_btn);

        getCode.setOnClickListener(listener);
        resetPass.setOnClickListener(listener);

    }

    /**
     * Branches on the clicked view's id, so a new button needs its own case here and a
     * setOnClickListener call in initContol.
     */
    OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.get_code :
                    // 获取验证码
                    String phon = phoneNum.getText().toString();
                    // 验证输入的手机号码为11位数字
                    try {
                        // The parsed value is not kept; only the check matters. parseLong throws
                        // on an empty field or non-numeric text. Example: "1381234567a" fails
                        // here, while "1381234567" (10 digits) passes here and fails the length
                        // check.
                        Long.parseLong(phon);
                    } catch (Exception e) {
                        Toast.makeText(FindPassWordActivity.this, "手机号码为11位数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Anything other than exactly 11 digits shows a toast and returns before the
                    // countdown starts.
                    if (phon.length() != 11) {
                        Toast.makeText(FindPassWordActivity.this, "手机号码为11位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Sets the countdown button's texts and its length, 2 * 60 * 1000 = 120000,
                    // before the code request is sent.
                    getCode.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(2 * 60 * 1000);
                    getCode(phon);
                    break;
                case R.id.reset_btn :
                    String phon_num = phoneNum.getText().toString();
                    code = mycode.getText().toString();

                    // Empty fields are caught first, so a blank phone or code gets the "complete
                    // the form" message.
                    if (StringUtils.isEmpty(phon_num) || StringUtils.isEmpty(code)) {
                        Toast.makeText(FindPassWordActivity.this, "请完善信息后提交", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Here length is checked before the digit test, the other way round from the
                    // code branch, so "1381234567a" (11 chars) gets the digits message and "138"
                    // gets the length message.
                    if (phon_num.length() != 11) {
                        Toast.makeText(FindPassWordActivity.this, "手机号码为11位", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 验证输入的手机号码为11位数字
                    try {
                        Long.parseLong(phon_num);
                    } catch (Exception e) {
                        Toast.makeText(FindPassWordActivity.this, "手机号码为11位数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (code.equals("")) {
                        Toast.makeText(FindPassWordActivity.this, "你还没有获取验证码，请点击获取验证码获取", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code must be exactly 6 characters; only the length is checked, not that
                    // they are digits.
                    if (code.length() != 6) {
                        Toast.makeText(FindPassWordActivity.this, "验证码为6位数字", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The password only has to be non-empty; no length rule applies. After this,
                    // resetPass reads the code from the field set above.
                    if (passWord.getText().toString().isEmpty()) {
                        Toast.makeText(FindPassWordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 重设密码
                    resetPass();
                    break;
            }
        }
    };

    /**
     * 重设密码
     */
    private void resetPass() {
        if (NetworkUtils.isNetworkAvailable(FindPassWordActivity.this)) {
            RequestParams rp = new RequestParams();
            // Phone and password are read from the fields again, after the checks in the listener
            // passed.
            rp.addBodyParameter("phone", phoneNum.getText().toString());
            rp.addBodyParameter("code", code);
            rp.addBodyParameter("password", passWord.getText().toString());
            rp.addBodyParameter("mark", "banan");
            HTTPUtils.getInstance(FindPassWordActivity.this).getHttp().send(HttpRequest.HttpMethod.POST,
                    URLS.RESET_PASSWORD, rp, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Replaces any dialog left from the code request; the callbacks below
                            // dismiss only this new one.
                            dialog = new LoadingDialog(FindPassWordActivity.this);
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject obj = new JSONObject(responseInfo.result);
                                // getInt throws when "state" is missing or not numeric, and the
                                // catch then shows a generic failure.
                                if (obj.getInt("state") == 0) {
                                    Toast.makeText(FindPassWordActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(FindPassWordActivity.this, LoginActivity.class);
                                    // The login screen opens on top, and this activity is not
                                    // finished here.
                                    startActivity(intent);
                                } else {
                                    // getString throws when "message" is missing, which also lands
                                    // in the catch.
                                    T.showShort(FindPassWordActivity.this, obj.getString("message"));
                                }
                                dialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                T.showShort(FindPassWordActivity.this, "与服务器交互失败");
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(FindPassWordActivity.this, "重置密码失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
        } else {
            Toast.makeText(FindPassWordActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取验证码
     *
     * @param num 手机号码
     */
    private void getCode(String num) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams rp = new RequestParams();
            rp.addBodyParameter("phone", num);
            rp.addBodyParameter("mark", "banan");
            String url = URLS.GET_RESETPASS_CODE;
            HTTPUtils.getInstance(FindPassWordActivity.this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            dialog = new LoadingDialog(FindPassWordActivity.this);
                            dialog.show();
                            // Gives this dialog its own text, so the code request can be told
                            // apart from the reset request.
                            dialog.setText("获取验证码中...");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject obj = new JSONObject(responseInfo.result);
                                // The server's message is shown whatever the state, as the reset
                                // step shows its refusals.
                                T.showShort(FindPassWordActivity.this, obj.getString("message"));
                                dialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                T.showShort(FindPassWordActivity.this, "与服务器交互失败");
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failed code request only closes the dialog and shows no toast.
                            dialog.dismiss();
                        }
                    });
        } else {
            // Without network only a toast is shown; the countdown settings were already applied
            // by the click handler.
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
        }

    }

}
