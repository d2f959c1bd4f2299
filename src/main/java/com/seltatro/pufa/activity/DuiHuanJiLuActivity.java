/*
 * Shows the user's paged exchange records from the server, with pull-down to restart at page 1 and
 * pull-up to append the next page. initControl binds the adapter to list and starts the first
 * load; after that, both pull listeners call initData. initData posts the user id, token and page,
 * parses the content array into newlist and merges it into list. number is shared by onFooterLoad
 * and pullFailed, so a failed page is asked for again. A state of 2 clears the stored login data
 * and stops the background service before showing the server message; any other non-zero state
 * only shows the message.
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
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.DuiHuanJiLuAdapter;
import com.seltatro.pufa.bean.DuiHuanJiLuLIstInfo;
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

/**
 * 兑换记录
 */
public class DuiHuanJiLuActivity extends FragmentActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private Context context;
	private TitleBarView titleBar;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private LoadingDialog dialog;
	private ColumValue value;
	private MyListView lv;
	private DuiHuanJiLuAdapter adapter;
	/**
	 * Given to the adapter in initControl and afterwards only changed in place, followed by
	 * notifyDataSetChanged.
	 */
	private List<DuiHuanJiLuLIstInfo> list = new ArrayList<DuiHuanJiLuLIstInfo>();
	/**
	 * Rows of the page just parsed. It is cleared before each successful parse and decides both
	 * what is appended and whether paging ends.
	 */
	private List<DuiHuanJiLuLIstInfo> newlist = new ArrayList<DuiHuanJiLuLIstInfo>();
	/**
	 * Page number sent as pageNo; starts at 1, is reset on pull-down and is incremented before
	 * each footer load, and decremented again when that load fails.
	 */
	private int number = 1;
	/**
	 * "No records" notice, shown whenever list is empty after a load finishes, fails or is
	 * skipped.
	 */
	private TextView zanwu;
	/**
	 * Lets only this screen's first request show the loading dialog; it is cleared in onStart.
	 */
	private boolean isFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.duihuanjilu_layout);
		this.context = this;
		this.value = new ColumValue(context);
		// Created before initControl, because initControl starts the first request at once and
		// that request uses value and dialog.
		dialog = new LoadingDialog(context);
		initControl();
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

	// 初始化
	private void initControl() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		lv = (MyListView) findViewById(R.id.lv);
		adapter = new DuiHuanJiLuAdapter(list, context);
		lv.setAdapter(adapter);
		lv.setFocusable(false);
		// 设置是否拥有刷新和加载功能
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("兑换记录");
		titleBar.setBackButton(true);
		zanwu = (TextView) findViewById(R.id.zanwu);
		// Hidden at start so the notice does not show while the first page is still loading.
		zanwu.setVisibility(View.GONE);
		// The first load is a refresh of page 1, so list is replaced.
		initData(true,1);

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Advanced before the request and rolled back when it fails, so the next pull asks for
		// the same page again.
		number++;
		initData(false, number);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		number = 1;
		initData(true, number);
	}

	// 初始化列表数据
	private void initData(final boolean isRefreh, int num) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("pageNo", num + "");
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(context).getHttp()
					.send(HttpRequest.HttpMethod.POST, URLS.DUIHUANJILU, rp,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									if (isFrist) {
										dialog.show();
										isFrist = false;
									}
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									Log.i("tag", response.result);
									try {
										JSONObject object = new JSONObject(response.result);
										if (object.getInt("state") == 0) {
											newlist.clear();
											// Here content is itself the array of records, each
											// with time and content strings. A record missing
											// either one throws before list is changed, and the
											// catch handles it.
											JSONArray contentArray = object.getJSONArray("content");
											for (int i = 0; i < contentArray.length(); i++) {
												JSONObject obj = contentArray.getJSONObject(i);
												DuiHuanJiLuLIstInfo info = new DuiHuanJiLuLIstInfo();
												// The record's "time" field is kept as addtime, and
												// its "content" field as contents.
												info.setAddtime(obj.getString("time"));
												info.setContents(obj.getString("content"));
												newlist.add(info);
											}
											// A refresh swaps in page 1; a footer load appends, so
											// two full pages give 24 rows.
											if (isRefreh) {
												list.clear();
												list.addAll(newlist);
											} else {
												list.addAll(newlist);
											}
											// A short page (fewer than 12 entries) ends paging.
											if (newlist.size() < 12) {
												mAbPullToRefreshView.setLoadMoreEnable(false);
											}
											adapter.notifyDataSetChanged();
											if (isRefreh) {
												mAbPullToRefreshView.onHeaderRefreshFinish();
											} else {
												mAbPullToRefreshView.onFooterLoadFinish();
											}
											// This empty check runs only on the state 0 path. The
											// error-state branches leave the notice as it was.
											if (list.size() == 0) {
												zanwu.setVisibility(View.VISIBLE);
											}else{
												zanwu.setVisibility(View.GONE);
											}
										}else if (object.getInt("state") == 2) {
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
											// 停止服务
											Intent serviceIntent = new Intent(context,Myservier.class);
											stopService(serviceIntent);
											// setCancelable(false) leaves the button as the only
											// way to close the dialog, and the button also
											// finishes the activity.
											View mView = LayoutInflater.from(context).inflate(R.layout.dialog_text_button, null);
				    						AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
				    								R.animator.fragment_pop_top_exit).setCancelable(false);
				    						Button leftBtn1 = (Button) mView.findViewById(R.id.right_btn);
				    						TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
				    						tv.setText(object.getString("message"));
				    						leftBtn1.setText("确定");
				    						leftBtn1.setOnClickListener(new View.OnClickListener() {
				    			                @Override
				    			                public void onClick(View v) {
				    			                    AbDialogUtil.removeDialog(context);
				    			                    finish();
				    			                }
				    			            });
										}else{
											// Any other non-zero state shows the server message in
											// the same kind of closing dialog, but keeps the
											// stored login data.
											View mView = LayoutInflater.from(context).inflate(R.layout.dialog_text_button, null);
				    						AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
				    								R.animator.fragment_pop_top_exit).setCancelable(false);
				    						Button leftBtn1 = (Button) mView.findViewById(R.id.right_btn);
				    						TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
				    						tv.setText(object.getString("message"));
				    						leftBtn1.setText("确定");
				    						leftBtn1.setOnClickListener(new View.OnClickListener() {
				    			                @Override
				    			                public void onClick(View v) {
				    			                    AbDialogUtil.removeDialog(context);
				    			                    finish();
				    			                }
				    			            });
										}
										// Skipped when parsing throws; the catch then closes the
										// loading dialog and the pull indicator itself.
										dialog.dismiss();
									} catch (JSONException e) {
										e.printStackTrace();
										dialog.dismiss();
										pullFailed(isRefreh);
										T.showShort(context, "与服务器交互失败");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Besides the parse-failure steps, a transport failure also
									// updates the empty notice, so an empty screen still says
									// there are no records.
									dialog.dismiss();
									T.showShort(context, "与服务器交互失败");
									pullFailed(isRefreh);
									if (list.size() == 0) {
										zanwu.setVisibility(View.VISIBLE);
									}else{
										zanwu.setVisibility(View.GONE);
									}
								}
							});
		} else {
			// With no network nothing is requested: the pull indicator is finished and a footer
			// load's page number is rolled back.
			pullFailed(isRefreh);
			if (list.size() == 0) {
				zanwu.setVisibility(View.VISIBLE);
			}else{
				zanwu.setVisibility(View.GONE);
			}
			T.showShort(context, "网络连接失败");
		}
	}

	// A request that fails or cannot be sent finishes the pull it came from, as success does; a
	// failed footer load gives its page back.
	private void pullFailed(boolean isRefreh) {
		if (isRefreh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
		}else{
			number--;
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
}
