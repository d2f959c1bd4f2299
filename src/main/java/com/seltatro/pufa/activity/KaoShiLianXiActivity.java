/*
 * Shows the review subjects fetched from the server as a list and opens a detail screen for the
 * tapped subject. onCreate sets up the views, then sends a POST request, then binds the click
 * listener. The adapter wraps the shared list field, so rows added in the callback appear only
 * after notifyDataSetChanged. State 0 fills the list. State 2 clears the stored login fields,
 * stops the background service and shows a message dialog that closes the screen. Any other state
 * shows the server message the same way.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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

public class KaoShiLianXiActivity extends FragmentActivity{

	private Context context;
	private LoadingDialog dialog;
	private ColumValue value;
	private TitleBarView titleBar;
	private MyListView lv;
	private KaoShiLianXiAdapter adapter;
	/**
	 * Owned by the adapter and only appended to, never cleared; initData runs once, from onCreate,
	 * so rows do not pile up.
	 */
	private List<KaoShiLianXiListInfo> list=new ArrayList<KaoShiLianXiListInfo>();
	private ScrollView haveData;
	private RelativeLayout  nodataTv;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.kaoshilainxi_layout);
	// Must run before initData, which needs context for the network check and reads dialog, value,
	// adapter and both layouts in its callbacks.
	initControl();
	initData();
	bindEvent();
}
@Override
public void onResume() {
	super.onResume();
	// Starts the analytics session; onPause below ends it.
	MobclickAgent.onResume(this);
}

public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}
	private void initControl() {
		context=this;
		dialog=new LoadingDialog(context);
		value=new ColumValue(context);
		titleBar=(TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("复习题库科目");
		titleBar.setBackButton(true);
		lv=(MyListView) findViewById(R.id.lv);
		adapter=new KaoShiLianXiAdapter(context, list);
		lv.setAdapter(adapter);
		nodataTv=(RelativeLayout) findViewById(R.id.nodata);
		haveData=(ScrollView) findViewById(R.id.haveData);
	}
	
	private void bindEvent() {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KaoShiLianXiListInfo info=(KaoShiLianXiListInfo) parent.getItemAtPosition(position);
				Intent intent=new Intent(KaoShiLianXiActivity.this, KaoShiLianXiDetails.class);
				// The detail screen gets the subject's id string under the key "id".
				intent.putExtra("id", info.getId());
				startActivity(intent);
			}
		});
		
	}
	private void initData() {
			// Without a network only a toast appears, and neither the list layout nor the no-data
			// layout is switched.
			if(NetworkUtils.isNetworkAvailable(context)){
				RequestParams rp=new RequestParams();
				// The user id and token stored in ColumValue authenticate the request.
				rp.addBodyParameter("user_id", value.getUid());
				rp.addBodyParameter("token", value.getToken());
				rp.addBodyParameter("mark", "banan");
				HTTPUtils.getInstance(context).getHttp().send(HttpMethod.POST, URLS.EXAM_PRACTICE_PLAN, rp, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Shown at request start; each success path and the failure path dismiss
						// it.
						dialog.show();
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.i("tag",responseInfo.result);
							JSONObject object=new JSONObject(responseInfo.result);
							// A missing or non-integer "state" throws JSONException, which the
							// catch below handles with a toast.
							if(object.getInt("state")==0){
									JSONArray array=object.getJSONArray("content");
									// Each element needs id, knowledge, desp and name. A missing
									// key throws mid-loop and jumps to the catch, so rows already
									// added stay in the list while notifyDataSetChanged and the
									// layout switch are skipped.
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj=array.getJSONObject(i);
										KaoShiLianXiListInfo info=new KaoShiLianXiListInfo();
										info.setId(obj.getString("id"));
										info.setKnowledge(obj.getString("knowledge"));
										info.setDesp(obj.getString("desp"));
										info.setName(obj.getString("name"));
										list.add(info);
									}
							}else if(object.getInt("state")==2) {//登录失效，清除本地用户信息
								// A state of 2 resets every stored user field to logged-out
								// defaults before telling the user.
								value.setIsLogin(
										false);
								value.setAnswer_scale(
										"");
								value.setGold_num(
										0);
								value.setToken("");
								value.setTotal_answer_num(
										0);
								value.setTrue_answer_num(
										0);
								value.setUserType(
										1);
								value.setName("");
							value.setUid("");
							value.setLevel_name("");		value.setHead_img_path("");
							Intent intent = new Intent(context,
								Myservier.class);
							stopService(intent);
							View mView=LayoutInflater.from(context).inflate(R.layout.dialog_text_button, null);
							// The dialog cannot be cancelled, so its button is the only way out,
							// and that button also finishes this activity.
							AbDialogUtil.showDialog(mView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit).setCancelable(false);
							Button leftBtn=(Button) mView.findViewById(R.id.right_btn);
							TextView tv=(TextView) mView.findViewById(R.id.choice_one_text);
							tv.setText(object.getString("message"));
							leftBtn.setText("确定");
							leftBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(context);
									finish();
								}
							});
							}else {
								View mView=LayoutInflater.from(context).inflate(R.layout.dialog_text_button, null);
								AbDialogUtil.showDialog(mView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit).setCancelable(false);
								Button leftBtn=(Button) mView.findViewById(R.id.right_btn);
								TextView tv=(TextView) mView.findViewById(R.id.choice_one_text);
								tv.setText(object.getString("message"));
								leftBtn.setText("确定");
								leftBtn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(context);
										finish();
									}
								});
							}
							// Runs for every state, but only state 0 adds rows. So after state 2
							// or another state, the no-data layout shows behind the dialog.
							adapter.notifyDataSetChanged();
							dialog.dismiss();	
							// For example, state 0 with an empty content array leaves the size at
							// 0, so the no-data layout is shown and the scroll view is hidden.
							if(list.size()==0){
								nodataTv.setVisibility(View.VISIBLE);
								haveData.setVisibility(View.GONE);
							}else{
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
					public void onFailure(HttpException error, String msg) {
						// On a transport failure the list stays empty and neither layout's
						// visibility is changed.
						T.showShort(context, "与服务器交互失败");
						dialog.dismiss();
						}
				});
		}else{
			T.showShort(context, "网络连接失败");
		}
	}
}
