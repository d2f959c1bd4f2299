/*
 * Collects a free-text opinion and posts it to the feedback URL. A click on submit rejects empty
 * text; submitFeed then posts the text with a fixed mark and, for a logged-in user, the user id
 * and name from ColumValue. A loading dialog is created when the request starts and dismissed on
 * every reply, and a reply with state 0 closes the screen.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *        意见反馈类
 * </pre>
 */
public class FeedBackActivity extends Activity {

    private TitleBarView mtitle;
    private EditText feedBack_et;
    private Button submit;
    // 加载
    private LoadingDialog dialog;
    // 用户数据
    private ColumValue value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_layout);

        // Built before initContol so the stored login data is ready before any submit click.
        value = new ColumValue(this);

        initContol();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause for the analytics library's session timing.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initContol() {
        mtitle = (TitleBarView) findViewById(R.id.my_title);
        mtitle.setTitleText("意见反馈");
        mtitle.setBackButton(true);

        feedBack_et = (EditText) findViewById(R.id.feedback_et);
        submit = (Button) findViewById(R.id.feedback_submit);

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = feedBack_et.getText().toString();
                // isEmpty does not trim, so text made only of spaces passes this check and is
                // sent.
                if (content.isEmpty()) {
                    Toast.makeText(FeedBackActivity.this, "请您先输入意见再提交！", Toast.LENGTH_SHORT).show();
                } else {
                    submitFeed();
                }
            }
        });
    }

    /**
     * 提交反馈
     */
    private void submitFeed() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams rp = new RequestParams();
            // When the user is not logged in the feedback goes out anonymously, with only content
            // and mark.
            if (value.getIsLogin()) {
                rp.addBodyParameter("user_id", value.getUid());
                rp.addBodyParameter("user_name", value.getName());
            }
            // The text is read from the field again here rather than passed in from onClick.
            rp.addBodyParameter("content", feedBack_et.getText().toString());
            rp.addBodyParameter("mark", "banan");
            HTTPUtils.getInstance(this).getHttp()
                    .send(HttpRequest.HttpMethod.POST, URLS.FEEDBACK, rp, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The dialog is made when the request starts, so the field is null
                            // before the first submit, and each submit replaces it with a new one.
                            dialog = new LoadingDialog(FeedBackActivity.this);
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("tag", responseInfo.result);
                            try {
                                JSONObject obj = new JSONObject(responseInfo.result);
                                // getInt throws when "state" is missing or not numeric. That
                                // JSONException is shown as a failure, and the dialog is still
                                // dismissed below.
                                if (obj.getInt("state") == 0) {
                                    Toast.makeText(FeedBackActivity.this, "意见提交成功", Toast.LENGTH_SHORT).show();
                                    // finish only asks for the screen to close; the method carries
                                    // on and the dismiss below still runs.
                                    finish();
                                } else {
                                    Toast.makeText(FeedBackActivity.this, "意见提交失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(FeedBackActivity.this, "与服务器交互失败", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Network or HTTP errors leave the screen open with the text in place,
                            // so it can be sent again.
                            Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
        } else {
            // With no network, no request is made and no dialog is shown.
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }

}
