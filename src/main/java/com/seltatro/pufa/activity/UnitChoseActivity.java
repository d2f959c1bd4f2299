/*
 * Lets the user pick one department from a list passed in the launching intent, then posts the
 * chosen id to the exam login address. The intent supplies a hint text and a serializable list of
 * entries. The adapter's mchecked flags, one per entry, hold the single selection that both the
 * item clicks and the submit button read. A response state of 0 stores the returned profile in
 * ColumValue and opens MainActivity, while state 5 stores part of the profile and opens
 * UploadPicActivity with the server's message and note. The analytics session is resumed and
 * paused with the activity.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.UnitChoseAdapter;
import com.seltatro.pufa.bean.UnitChoseListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择部门
 */
public class UnitChoseActivity extends Activity {

	private TitleBarView titleBar;
	private ListView lv;
	private Button submit;
	private TextView hint;
	/**
	 * Filled from the intent extra "list"; its indices line up one to one with adapter.mchecked.
	 */
	private List<UnitChoseListInfo> list;
	/**
	 * Holds the user profile that a successful login writes into.
	 */
	private ColumValue value;
	private LoadingDialog dialog;
	private UnitChoseAdapter adapter;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unit_chose_layout);
		initContorl();
	}

	private void initContorl() {
		value = new ColumValue(this);
		dialog = new LoadingDialog(this);
		intent = getIntent();
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("考生登录");
		titleBar.setBackButton(true);
		hint = (TextView) findViewById(R.id.hint);
		String hintStr = intent.getStringExtra("hint");
		// The cast is unchecked, and the launching intent must carry this extra because
		// list.size() is called just below.
		list = (List<UnitChoseListInfo>) intent.getSerializableExtra("list");

		adapter = new UnitChoseAdapter(list, this);
		// One false flag is added per entry so that flag i always belongs to list entry i; item
		// clicks and submit both index into this list.
		adapter.mchecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			adapter.mchecked.add(false);
		}
		hint.setText(hintStr);
		lv = (ListView) findViewById(R.id.unit_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every flag is cleared before the tapped one is set, so at most one entry is
				// checked; for example, tapping position 2 after position 0 leaves only index 2
				// true.
				for (int j = 0; j < list.size(); j++) {
					adapter.mchecked.set(j, false);
				}
				adapter.mchecked.set(position, true);
				adapter.notifyDataSetChanged();
			}
		});
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = "";
				// All flags are scanned; since at most one is true, id ends as that entry's id, or
				// stays empty when nothing was picked.
				for (int i = 0; i < adapter.mchecked.size(); i++) {
					if (adapter.mchecked.get(i)) {
						id = list.get(i).getId();
					}
				}
				// Connectivity is checked first, so without a network the user sees the network
				// message even when no department is selected.
				if (NetworkUtils.isNetworkAvailable(UnitChoseActivity.this)) {
					if (id.isEmpty()) {
						T.showShort(UnitChoseActivity.this, "请选择部门");
					} else {
						RequestParams rp = new RequestParams();
						rp.addBodyParameter("id", id);
						rp.addBodyParameter("mark", "banan");
						HTTPUtils.getInstance(UnitChoseActivity.this)
								.getHttp()
								.send(HttpMethod.POST,
										URLS.EXAMLOGIN_CHOSEID,
										rp,
										new RequestCallBack<String>() {
											@Override
											public void onStart() {
												super.onStart();
												dialog.show();
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												try {
													JSONObject obj = new JSONObject(
															responseInfo.result);
													// Only states 0 and 5 act; any other state just
													// dismisses the dialog and leaves the user on this
													// screen.
													switch (obj.getInt("state")) {
													case 0:
														JSONObject object = obj
																.getJSONObject("content");
														// State 0 is a full login: profile, token and answer
														// statistics are all stored before login is marked
														// true.
														value.setHead_img_path(object.getString("head_img_path"));
														value.setUid(object.getString("id"));
														value.setLevel_name(object.getString("level_name"));
														value.setToken(object.getString("token"));
														value.setAnswer_scale(object.getString("true_answer_scale"));
														value.setName(object.getString("login_name"));
														value.setTotal_answer_num(object.getInt("total_answer_num"));
														value.setTrue_answer_num(object.getInt("true_answer_num"));
														value.setDept_name(object.getString("dept_name"));
														value.setGold_num(object.getInt("gold_num"));
														value.setUserType(object.getInt("type"));
														value.setIsLogin(true);
														Intent intentMian = new Intent();
														intentMian.setClass(
																UnitChoseActivity.this,
																MainActivity.class);
														startActivity(intentMian);
														// Finishing removes this screen so that Back from
														// MainActivity does not return to it.
														finish();
														break;
													case 5:
														// State 5 stores only id, level and department, with
														// no token, and hands the server message and note to
														// the photo upload screen.
														JSONObject contentObj = obj.getJSONObject("content");
														value.setUid(contentObj.getString("id"));
														value.setLevel_name(contentObj.getString("level_name"));
														value.setDept_name(contentObj.getString("dept_name"));
														Intent intentPic = new Intent(UnitChoseActivity.this,UploadPicActivity.class);
														intentPic.putExtra("hint", obj.getString("message"));
														intentPic.putExtra("note", contentObj.getString("note"));
														startActivity(intentPic);
														finish();
														break;
													}
													dialog.dismiss();
												} catch (JSONException e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												// Any transport failure shows a generic server error
												// and leaves the selection in place for a retry.
												T
														.showShort(
																UnitChoseActivity.this,
																"与服务器交互失败");
												dialog.dismiss();
											}
										});
					}
				} else {
					T.showShort(UnitChoseActivity.this, "网络连接失败");
				}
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
