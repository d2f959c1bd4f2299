/*
 * Shows the summary of one exam plan and then routes the user into the exam. On start it posts the
 * plan id with the user's credentials, then fills the name, question count, time and score fields.
 * It keeps time and note for the go button. If note is non-empty the button opens the notes screen
 * ExamTiShiActivity, otherwise it opens the photo check ExamAttestImgActivity. Either way the plan
 * id and time are passed and this screen finishes. A non-zero reply state shows a dialog that
 * can't be dismissed and whose confirm button closes the screen.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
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
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamInfoActivity extends FragmentActivity {

	private Context context;
	private TitleBarView titleBar;
	private Button goExam;
	private Intent intent;
	private String planId;
	private ColumValue value;
	private LoadingDialog dialog;
	/**
	 * Exam duration and notes text, both set only when a state-0 reply arrives, and read by the go
	 * button.
	 */
	private int timeInt;
	private String note;

	private TextView name, totalNum, time, score;

	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam_info_layout);
		context = this;
		value = new ColumValue(context);
		dialog = new LoadingDialog(context);
		intent = getIntent();
		planId = intent.getStringExtra("id");
		initControl();
	}
	
	/**
	 * 初始化控件等
	 */
	private void initControl() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("正式考试");
		name = (TextView) findViewById(R.id.name);
		totalNum = (TextView) findViewById(R.id.total_num);
		time = (TextView) findViewById(R.id.time);
		score = (TextView) findViewById(R.id.score);
		goExam = (Button) findViewById(R.id.go_exam);
		ll = (LinearLayout) findViewById(R.id.ll);
		// The info block stays hidden until the summary has loaded, so empty fields are never
		// shown.
		ll.setVisibility(View.GONE);
		goExam.setOnClickListener(listener);
		initData();
	}

	/**
	 * 获取考试页面数据
	 */
	private void initData() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("plan_id", planId);
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("mark", "banan");
			String url = URLS.USER_EXAM_INFO;
			// Logs the request as a query string for reading only; the request itself sends these
			// values in the POST body.
			Log.i("tag", url + "?user_id=" + value.getUid() + "&plan_id=" + planId);
			HTTPUtils.getInstance(context).getHttp()
					.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							dialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("tag", responseInfo.result);
							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								if (object.getInt("state") == 0) {
									JSONObject content = object
											.getJSONObject("content");
									// Integer values are turned into text by string concatenation,
									// because an int passed to setText would be taken as a
									// resource id.
									time.setText(content.getInt("time") + "");
									totalNum.setText(content
											.getInt("total_num") + "");
									name.setText(content.getString("name"));
									score.setText(content.getString("score"));
									ll.setVisibility(View.VISIBLE);
									dialog.dismiss();
									timeInt = content.getInt("time");
									note = content.getString("note");
								} else {
									// For a non-zero state, shows the server's message in a dialog
									// that can't be cancelled; its confirm button removes the
									// dialog and finishes this screen.
									View mView = LayoutInflater.from(context)
											.inflate(R.layout.dialog_text_button, null);
									AbDialogUtil.showDialog(mView,
											R.animator.fragment_top_enter,
											R.animator.fragment_top_exit,
											R.animator.fragment_pop_top_enter,
											R.animator.fragment_pop_top_exit).setCancelable(false);
									Button rightBtn = (Button) mView.findViewById(R.id.right_btn);
									TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
									tv.setText(object.getString("message"));
									rightBtn.setText("确认");
									rightBtn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											AbDialogUtil.removeDialog(context);
											finish();
										}
									});
									dialog.dismiss(); 
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Unparseable replies and transport failures both close the
								// loading dialog and show the same message, leaving the info block
								// hidden.
								dialog.dismiss();
								T.showShort(context, "与服务器交互失败");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							T.showShort(context, "与服务器交互失败");
							dialog.dismiss();
						}
					});
		} else {
			T.showShort(context, "网络连接失败");
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_exam:
				// A non-empty note sends the user to the notes screen first, which then opens the
				// photo check; an empty note goes straight to the photo check.
				if (!note.isEmpty()) {
					Intent intent = new Intent(context, ExamTiShiActivity.class);
					intent.putExtra("id", planId);
					intent.putExtra("time", timeInt);
					intent.putExtra("note", note);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ExamAttestImgActivity.class);
					intent.putExtra("id", planId);
					intent.putExtra("time", timeInt);
					startActivity(intent);
				}
				// Finishing here means going back from the next screen skips this summary.
				finish();
				break;

			default:
				break;
			}
		}
	};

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
}
