/*
 * Shows the exam notes received in the "note" extra. Its button opens ExamAttestImgActivity with
 * the same plan id and time, then finishes this screen.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.widget.TitleBarView;

/**
 * 考试提示页
 * 
 */
public class ExamTiShiActivity extends Activity {

	private TitleBarView titleBar;
	private Intent intent;
	private String planId;
	private String recordId;
	private TextView tv;
	private int time;
	private String note;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam_tishi_layout);
		intent = getIntent();
		planId = intent.getStringExtra("id");
		// Falls back to 0 when no "time" extra was given, and is forwarded as it is.
		time = intent.getIntExtra("time", 0);
		note = intent.getStringExtra("note");
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("考试须知");
		titleBar.setBackButton(true);
		tv = (TextView) findViewById(R.id.choice_one_text);
		btn = (Button) findViewById(R.id.right_btn);
		tv.setText(note);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExamTiShiActivity.this,
						ExamAttestImgActivity.class);
				intent.putExtra("id", planId);
				intent.putExtra("time", time);
				startActivity(intent);
				// Finishing means going back from the photo check skips the notes instead of
				// showing them again.
				finish();
			}
		});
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
}
