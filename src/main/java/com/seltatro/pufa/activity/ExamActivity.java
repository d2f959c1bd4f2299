/*
 * Lists the formal exam subjects for the stored user, fetched by a POST carrying uid and token,
 * and opens ExamInfoActivity with the tapped subject's id. onCreate runs initControl first, which
 * binds the adapter to list. initData then starts the asynchronous request, which appends parsed
 * subjects to that list and notifies the adapter. bindEvent attaches the click handler. A state of
 * 0 fills the list; a state of 2 clears the stored login, stops Myservier and shows the server
 * message in a dialog that finishes the activity. Any other state shows the same dialog without
 * clearing anything.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.KaoShiLianXiAdapter;
import com.seltatro.pufa.bean.KaoShiLianXiListInfo;
import com.seltatro.pufa.servier.Myservier;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamActivity extends FragmentActivity{
	private Context context;
	private ColumValue value;
	private LoadingDialog dialog;
	private TitleBarView titleBar;
	private MyListView lv;
	/**
	 * Only ever appended to and never cleared, so each activity instance loads it once.
	 */
	private List<KaoShiLianXiListInfo> list = new ArrayList<>();
	private KaoShiLianXiAdapter adapter;
	private RelativeLayout nodataTv;
	private ScrollView haveData;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kaoshilainxi_layout);
		initControl();
		initData();
		bindEvent();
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
	
	private void initControl() {
		context = this;
		dialog = new LoadingDialog(context);
		value = new ColumValue(context);
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("正式考试科目");
		titleBar.setBackButton(true);
		lv = (MyListView) findViewById(R.id.lv);
		// initData appends to this same list and then calls notifyDataSetChanged on this adapter.
		adapter = new KaoShiLianXiAdapter(context, list);
		lv.setAdapter(adapter);
		nodataTv = (RelativeLayout) findViewById(R.id.nodata);
		haveData = (ScrollView) findViewById(R.id.haveData);
	}
	
	private void bindEvent() {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the adapter's items being the KaoShiLianXiListInfo objects
				// added in initData.
				KaoShiLianXiListInfo info = (KaoShiLianXiListInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(ExamActivity.this,ExamInfoActivity.class);
				// Only the subject id is passed; ExamInfoActivity must fetch the rest itself.
				intent.putExtra("id", info.getId());
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(context).getHttp().send(HttpRequest.HttpMethod.POST, URLS.USER_EXAM_PLAN, rp, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					dialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						Log.i("tag", responseInfo.result);
						JSONObject object = new JSONObject(responseInfo.result);
						if (object.getInt("state") == 0) {
							// Each element needs the keys id, knowledge, desp and name. Any
							// missing key aborts parsing and goes to the catch, which shows an
							// error toast.
							JSONArray array = object.getJSONArray("content");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								KaoShiLianXiListInfo info = new KaoShiLianXiListInfo();
								info.setId(obj.getString("id"));
								info.setKnowledge(obj.getString("knowledge"));
								info.setDesp(obj.getString("desp"));
								info.setName(obj.getString("name"));
								list.add(info);
							}
						}else if (object.getInt("state") == 2) {
							//清除本地登录信息并停止后台服务
							value.setIsLogin(false);
							value.setAnswer_scale("");
							value.setGold_num(0);
							value.setToken("");
							value.setTotal_answer_num(0);
							value.setTrue_answer_num(0);
							value.setUserType(1);
							value.setName("");
							value.setUid("");
							value.setLevel_name("");
							value.setHead_img_path("");
							Intent intent = new Intent(context,Myservier.class);
							stopService(intent);
							View mView = LayoutInflater.from(context)
									.inflate(R.layout.dialog_text_button, null);
							AbDialogUtil.showDialog(mView,
									R.animator.fragment_top_enter,
									R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit).setCancelable(false);
							Button leftBtn1 = (Button) mView.findViewById(R.id.right_btn);
							TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
							tv.setText(object.getString("message"));
							leftBtn1.setText("确定");
							leftBtn1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(context);
									finish();
								}
							});
						
						}else{
							View mView = LayoutInflater.from(context)
									.inflate(R.layout.dialog_text_button, null);
							AbDialogUtil.showDialog(mView,
									R.animator.fragment_top_enter,
									R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit).setCancelable(false);
							Button leftBtn1 = (Button) mView.findViewById(R.id.right_btn);
							TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
							tv.setText(object.getString("message"));
							leftBtn1.setText("确定");
							leftBtn1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(context);
									finish();
								}
							});
						}
						// This runs for every state, so a state of 2 or any other non-zero state
						// leaves the list empty and shows the no-data view behind the dialog.
						adapter.notifyDataSetChanged();
						dialog.dismiss();
						// Shows either the placeholder or the scroll view, never both.
						if (list.size() == 0) {
							nodataTv.setVisibility(View.VISIBLE);
							haveData.setVisibility(View.GONE);
						} else {
							haveData.setVisibility(View.VISIBLE);
							nodataTv.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						T.showShort(context, "与服务器交互失败");
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					// Transport failures show the same generic message as parse errors, not the
					// library's msg.
					T.showShort(context, "与服务器交互失败");
					dialog.dismiss();
				}
			});
		}else{
			// When offline, neither view is toggled, so the layout keeps its initial visibility.
			T.showShort(context, "网络连接失败");
		}
		
	}
}
