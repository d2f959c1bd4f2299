/*
 * Shows a validation-failure message passed in the intent. When a "list" extra is supplied, it
 * also shows that list through ValidationFailureAdapter. The list section starts hidden and is
 * shown only when that extra is present.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.ValidationFailureAdapter;
import com.seltatro.pufa.bean.ContentListInfo;
import com.seltatro.pufa.widget.TitleBarView;

import java.util.List;

/**
 * 
 * @Description: 验证失败界面
 * 
 */
public class ValidationFailureActivity extends Activity {
	private Intent intent; // 意图
	private TitleBarView titleBar; // 标题
	private TextView hint; // 提示
	private List<ContentListInfo> list; // 内容列表
	private LinearLayout ll; // 线性布局
	private ListView lv; // 验证列表
	private ValidationFailureAdapter adapter; // 内容适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validation_failure_layout);
		initControl();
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

	private void initControl() {
		intent = getIntent();
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("考生登录");
		titleBar.setBackButton(true);
		hint = (TextView) findViewById(R.id.hint);
		String hintStr = intent.getStringExtra("hint");
		// The result is null when the caller sends no list, which keeps the list area hidden.
		list = (List<ContentListInfo>) intent.getSerializableExtra("list");
		lv = (ListView) findViewById(R.id.lv);
		hint.setText(hintStr);
		ll = (LinearLayout) findViewById(R.id.ll);
		// Both the container and the list start hidden; initControl reveals them only after the
		// adapter is set.
		ll.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		if (list != null) {
			initData();
			ll.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		adapter = new ValidationFailureAdapter(list, this);
		lv.setAdapter(adapter);
	}
}
