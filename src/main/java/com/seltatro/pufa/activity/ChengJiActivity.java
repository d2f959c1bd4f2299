/*
 * Shows a paged list of exam score records from the server, with pull-down to reload from page 1
 * and pull-up to append the next page. The first load from initControl and both pull gestures all
 * go through initData. initData posts the stored user id and token with the page number; on a
 * state of 0 it parses content.list into newlist and merges that into the list the adapter shows.
 * The shared counter number holds the last page requested: onFooterLoad advances it before the
 * request and pullFailed rolls it back. Any other state shows the server message in a dialog whose
 * button closes the screen.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.seltatro.pufa.adpter.ChengJiAdapter;
import com.seltatro.pufa.bean.ChengJiListInfo;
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
 * 成绩
 */
public class ChengJiActivity extends FragmentActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{

	private Context context;
	private TitleBarView titleBar;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private LoadingDialog dialog;
	private ColumValue value;
	private MyListView lv;
	private ChengJiAdapter adapter;
	/**
	 * Passed to the adapter in initControl and afterwards only changed in place, always followed
	 * by notifyDataSetChanged, so it should not be reassigned.
	 */
	private List<ChengJiListInfo> list = new ArrayList<ChengJiListInfo>();
	/**
	 * Holds only the page just parsed. It is cleared at the start of each successful parse and is
	 * used both to extend list and to judge whether more pages exist.
	 */
	private List<ChengJiListInfo> newlist = new ArrayList<ChengJiListInfo>();
	/**
	 * Page number sent as pageNo. It starts at 1, is reset by pull-down, and is raised by each
	 * footer load.
	 */
	private int number = 1;
	private RelativeLayout nodataTv;
	/**
	 * Cleared once the first request starts, so the loading dialog appears only for this screen's
	 * first request; later loads show only the pull indicator.
	 */
	private boolean isFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it is the first call after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chengji_layout);
		this.context = this;
		// value and dialog must exist before initControl, because initControl starts the first
		// request right away and that request reads both.
		this.value = new ColumValue(context);
		dialog = new LoadingDialog(context);
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing; it is paired with the onPause call below.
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
		adapter = new ChengJiAdapter(list,context);
		lv.setAdapter(adapter);
		// 设置是否拥有刷新和加载功能
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("考试成绩(最高分)");
		titleBar.setBackButton(true);
		nodataTv = (RelativeLayout) findViewById(R.id.nodata);
		// The first load is treated as a refresh of page 1, so list is replaced rather than
		// appended to.
		initData(true,1);

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page is advanced before the request and rolled back when the load fails, so the next
		// pull asks for the same page again.
		number++;
		initData(false,number);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		number = 1;
		initData(true,number);
	}

	// 初始化列表数据
	private void initData(final boolean isRefreh,int num) {
		// With no network nothing is sent; the else branch finishes the pull and shows a toast
		// instead.
		if (NetworkUtils.isNetworkAvailable(context)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("pageNo", num+"");
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(context).getHttp()
					.send(HttpRequest.HttpMethod.POST, URLS.KAOSHI_CHENGJI, rp,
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
											// The score rows sit under content.list. If a row
											// lacks a field, a JSONException is thrown inside the
											// loop, before list is touched, so the rows already
											// shown stay unchanged.
											JSONObject contentObject = object.getJSONObject("content");
											JSONArray array = contentObject.getJSONArray("list");
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												ChengJiListInfo info = new ChengJiListInfo();
												info.setAddtime(obj.getString("addtime"));
												info.setComplete_time(obj.getInt("complete_time"));
												info.setName(obj.getString("name"));
												info.setScore(obj.getInt("score"));
												newlist.add(info);
											}
											// A refresh replaces all rows with page 1, and a
											// footer load appends. For example, page 2 with 12
											// rows after page 1 with 12 rows gives 24 rows.
											if (isRefreh) {
												list.clear();
												list.addAll(newlist);
											}else{
												list.addAll(newlist);
											}
											// A page with fewer than 12 entries is taken as the
											// last one.
											if (newlist.size() < 12) {
												mAbPullToRefreshView.setLoadMoreEnable(false);
											}
											adapter.notifyDataSetChanged();
											if (isRefreh) {
												mAbPullToRefreshView.onHeaderRefreshFinish();
											}else{
												mAbPullToRefreshView.onFooterLoadFinish();
											}

										}else{
											// The dialog is made non-cancelable, so its button is
											// the only way out, and pressing it also finishes the
											// activity.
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
										// Only reached when parsing succeeds; a JSONException
										// is handled as a failed request.
										dialog.dismiss();
										// When there are no rows, the whole pull view is hidden
										// and the no-data layout shown. An error-state response
										// also reaches this check.
										if (list.size() == 0) {
											nodataTv.setVisibility(View.VISIBLE);
											mAbPullToRefreshView.setVisibility(View.GONE);
										}else{
											mAbPullToRefreshView.setVisibility(View.VISIBLE);
											nodataTv.setVisibility(View.GONE);
										}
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
									// A transport failure ends the same way as a parse failure:
									// the dialog is closed, the pull is finished, and a toast is
									// shown.
									dialog.dismiss();
									pullFailed(isRefreh);
									T.showShort(context, "与服务器交互失败");
								}
							});
		} else {
			pullFailed(isRefreh);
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
