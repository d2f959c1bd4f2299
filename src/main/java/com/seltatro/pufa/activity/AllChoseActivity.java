/*
 * Lets a candidate pick one unit from a list handed over by the launching screen, enter an ID
 * number and bind the two on the server. Row taps keep a single true flag in the adapter's
 * mchecked list. Submit reads that flag to find the chosen row, checks input and network, then
 * POSTs id, name and ID number. The response state picks the next screen: main screen, photo
 * upload, or a message toast.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
import com.seltatro.pufa.widget.MyListView;
import com.seltatro.pufa.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllChoseActivity extends Activity {
	private EditText idnumber;
	private Button submit;
	/**
	 * Comes from the intent's "list" extra. Its indexes line up one-to-one with adapter.mchecked.
	 */
	private List<UnitChoseListInfo> list;
	private UnitChoseAdapter adapter;
	// 获取传值
	private Intent intent;
	// 存储值
	private ColumValue value;
	// 加载框
	private LoadingDialog dialog;
	private TitleBarView titleBar;
	private TextView hint;
	private MyListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_chose_layout);
		initContorl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Must run after setContentView, because every view here is looked up by id in that layout.
	 */
	private void initContorl() {
		dialog = new LoadingDialog(this);
		value = new ColumValue(this);
		intent = getIntent();
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("考生登录");
		titleBar.setBackButton(true);
		idnumber = (EditText) findViewById(R.id.shenfen_num);
		hint = (TextView) findViewById(R.id.hint);
		String hintStr = intent.getStringExtra("hint");
		// The launching intent must carry a "list" extra, since the loop below calls size() on it.
		list = (List<UnitChoseListInfo>) intent.getSerializableExtra("list");
		adapter = new UnitChoseAdapter(list, this);
		// One flag per row, all false at first, so nothing is selected until the user taps a row.
		adapter.mchecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			adapter.mchecked.add(false);
		}
		hint.setText(hintStr);
		lv = (MyListView) findViewById(R.id.unit_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every flag before setting the tapped one keeps at most one row
				// selected. For example, tapping row 0 and then row 2 leaves only index 2 true.
				for (int j = 0; j < list.size(); j++) {
					adapter.mchecked.set(j, false);
				}
				adapter.mchecked.set(position, true);
				adapter.notifyDataSetChanged();
			}
		});
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the ID text is sent exactly as typed.
				if (!idnumber.getText().toString().isEmpty()) {
					String id = "";
					String name = "";
					// Takes the id and name of the flagged row. If no row was tapped, id stays
					// empty and the "请选择部门" prompt is shown below.
					for (int i = 0; i < adapter.mchecked.size(); i++) {
						if (adapter.mchecked.get(i)) {
							id = list.get(i).getId();
							name = list.get(i).getName();
						}
					}
					// Network is checked before the selection, so when offline that toast wins
					// even if no unit is chosen.
					if (NetworkUtils.isNetworkAvailable(AllChoseActivity.this)) {
						if (!id.isEmpty()) {
							RequestParams rp = new RequestParams();
							rp.addBodyParameter("id", id);
							rp.addBodyParameter("name", name);
							rp.addBodyParameter("idnumber", idnumber.getText().toString());
							// A fixed value sent with every bind request.
							rp.addBodyParameter("mark", "banan");
							HTTPUtils.getInstance(AllChoseActivity.this).getHttp()
									.send(HttpRequest.HttpMethod.POST, URLS.BIND_IDNUMBER, rp, new RequestCallBack<String>() {
										@Override
										public void onStart() {
											super.onStart();
											// Each path in onSuccess and onFailure dismisses this
											// dialog again.
											dialog.show();
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											try {
												JSONObject obj = new JSONObject(responseInfo.result);
												// State 0 stores the full profile and opens the main
												// screen. State 5 stores only uid, level and
												// department and goes to photo upload, passing on
												// the message and note. Any other state closes the
												// dialog and shows the server's message.
												switch (obj.getInt("state")) {
												case 0:
													JSONObject object = obj.getJSONObject("content");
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
													// Marks the user as logged in only after all profile
													// fields above are stored.
													value.setIsLogin(true);
													dialog.dismiss();
													Intent intentMian = new Intent();
													intentMian.setClass(AllChoseActivity.this, MainActivity.class);
													startActivity(intentMian);
													// Closes this screen so Back from the main screen
													// does not return here.
													finish();
													break;
												case 5:
													JSONObject object2 = obj.getJSONObject("content");
													value.setUid(object2.getString("id"));
													value.setLevel_name(object2.getString("level_name"));
													value.setDept_name(object2.getString("dept_name"));
													Intent intentPic = new Intent(AllChoseActivity.this, UploadPicActivity.class);
													intentPic.putExtra("hint", obj.getString("message"));
													intentPic.putExtra("note", object2.getString("note"));
													startActivity(intentPic);
													dialog.dismiss();
													finish();
													break;
												default:
													dialog.dismiss();
													T.showShort(AllChoseActivity.this, obj.getString("message"));
													break;
												}
											} catch (JSONException e) {
												// Any missing key or wrong type in the response
												// lands here, including a missing "content". The
												// user sees the same message as a network failure.
												e.printStackTrace();
												dialog.dismiss();
												T.showShort(AllChoseActivity.this, "与服务器交互失败");
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											T.showShort(AllChoseActivity.this, "与服务器交互失败");
											dialog.dismiss();
										}
									});
						} else {
							T.showShort(AllChoseActivity.this, "请选择部门");
						}
					} else {
						T.showShort(AllChoseActivity.this, "网络连接失败");
					}
				} else {
					T.showShort(AllChoseActivity.this, "请输入身份证号码");
				}
			}
		});
	}
}
