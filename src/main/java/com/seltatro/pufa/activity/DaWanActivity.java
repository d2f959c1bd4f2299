/*
 * Result screen shown after an exam. It reads the extras ispass, pass_score, score and usetime
 * from the starting intent and shows the pass mark, the user's score, the time text and a pass or
 * fail image. Missing int extras display as 0, and a missing ispass shows the fail image.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.widget.TitleBarView;

/**
 * 答完后的界面
 */
public class DaWanActivity extends Activity {

	private TitleBarView titleBar;
	private ImageView hege;
	private boolean ispass;
	private Intent intent;
	private TextView scores;
	private TextView time;
	private TextView wode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dawan_layout);

		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("考试完成");
		titleBar.setBackButton(true);
		
		hege = (ImageView) findViewById(R.id.img);
		intent = getIntent();
		ispass = intent.getBooleanExtra("ispass", false);
		scores = (TextView) findViewById(R.id.score);
		time = (TextView) findViewById(R.id.time);
		wode = (TextView) findViewById(R.id.wode);

		scores.setText("注：合格分数为"+intent.getIntExtra("pass_score", 0));
		wode.setText("你获得了"+intent.getIntExtra("score", 0)+"分");
		time.setText(intent.getStringExtra("usetime"));
		// Only the ispass extra picks the image; it is not checked here against score and
		// pass_score.
		if (ispass) {
			hege.setImageDrawable(getResources().getDrawable(R.drawable.hege));
		} else {
			hege.setImageDrawable(getResources().getDrawable(R.drawable.buhege));
		}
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
