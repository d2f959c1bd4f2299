/*
 * Loads and shows the items that coins can be exchanged for; tapping one opens
 * DuihuanDetailsActivity with that item in the "info" extra. onCreate builds the views, binds the
 * adapter to the activity's own list, then posts the request once. The callback refills that same
 * list in place and notifies the adapter. The "zanwu" notice appears when the list is empty after
 * the request ends, or when there is no network.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.DuiHuanAdapter;
import com.seltatro.pufa.bean.DuiHuanListInfo;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币兑换：可兑换商品列表，点击进入商品详情
 */
public class JinBiDuiHuanActivity extends Activity {

	private Context context;
	private TitleBarView titleBar;
	private LoadingDialog dialog;
	private ListView lv;
	private TextView zanwu;
	private DuiHuanAdapter adapter;
	/**
	 * Handed to the adapter in initControl; it is cleared and refilled in place, never replaced.
	 */
	private List<DuiHuanListInfo> list = new ArrayList<DuiHuanListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jinbiduihuan_layout);
		context = this;
		// One dialog is made up front and reused: the request shows it in onStart and dismisses it
		// on success or failure.
		dialog = new LoadingDialog(context);
		initControl();
		initData();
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
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("金币兑换");
		titleBar.setBackButton(true);
		zanwu = (TextView) findViewById(R.id.zanwu);
		// Hidden until a request finishes, so the empty notice doesn't flash before data arrives.
		zanwu.setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new DuiHuanAdapter(list, context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition asks the adapter, so the tap gets the entry at that index.
				DuiHuanListInfo info = (DuiHuanListInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(context, DuihuanDetailsActivity.class);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});
	}

	// 商品列表
	private void initData() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(context).getHttp()
					.send(HttpRequest.HttpMethod.POST, URLS.JINBI_DUIHUAN_LIST, rp,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();
									dialog.show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									Log.i("tag", response.result);
									try {
										JSONObject object = new JSONObject(response.result);
										if (object.getInt("state") == 0) {
											// The list is cleared only on state 0; an error state
											// or a parse failure leaves earlier items in place.
											list.clear();
											JSONArray contentArray = object.getJSONArray("content");
											for (int i = 0; i < contentArray.length(); i++) {
												JSONObject obj = contentArray.getJSONObject(i);
												DuiHuanListInfo info = new DuiHuanListInfo();
												// optString and optInt give "" and 0 for missing
												// fields, so an incomplete entry still makes a row
												// instead of throwing.
												info.setId(obj.optString("id"));
												info.setName(obj.optString("name"));
												info.setStock_num(obj.optInt("stock_num"));
												info.setGold_num(obj.optInt("gold_num"));
												info.setListimg_path(obj.optString("listimg_path"));
												info.setImg_path(obj.optString("img_path"));
												info.setContent(obj.optString("content"));
												// 为空时直接兑换，否则兑换前要填写这些用户信息（以 # 分隔）
												info.setUser_info(obj.optString("user_info"));
												list.add(info);
											}
											adapter.notifyDataSetChanged();
										} else {
											T.showShort(context, object.getString("message"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Checked after success, error state and parse failure alike.
									zanwu.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
									dialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									dialog.dismiss();
									T.showShort(context, "与服务器交互失败");
									// A failed request keeps whatever the list already held, so
									// the notice shows only if it was empty before.
									zanwu.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
								}
							});
		} else {
			// No request is made; the empty notice and a toast are shown instead.
			zanwu.setVisibility(View.VISIBLE);
			T.showShort(context, "网络连接失败");
		}
	}
}
