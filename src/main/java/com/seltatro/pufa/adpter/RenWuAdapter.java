/*
 * Binds a list of reward tasks to rows that show each task's name, its gold amount and a claim
 * button, and sends the claim request when that button is pressed. getView chooses the button's
 * text, colour and enabled state from the task's completion flag, its type and its answer counts.
 * It then attaches a click listener that posts the claim with the stored user id and token. The
 * request callbacks share the adapter's dialog field: onStart creates and shows the loading
 * dialog, and onSuccess or onFailure dismisses it. A reply with state 0 marks the task complete,
 * redraws the list and notifies the optional HolderClickListener, while state 2 clears the saved
 * login data.
 */
package com.seltatro.pufa.adpter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.RenwuListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RenWuAdapter extends BaseAdapter {

	/**
	 * Set by each request's onStart and dismissed by that request's callbacks; a later request
	 * replaces the reference.
	 */
	private LoadingDialog dialog;
	private List<RenwuListInfo> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Supplies the saved user id and token for the claim request, and is reset when the reply has
	 * state 2.
	 */
	private ColumValue value;

	public RenWuAdapter(List<RenwuListInfo> list, Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		value = new ColumValue(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.renwu_list_item, null);
			holder = new MyViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.renwu_name);
			holder.jinbi = (TextView) convertView.findViewById(R.id.jinbi);
			holder.bt = (Button) convertView.findViewById(R.id.lingqu);
			holder.lv = (RelativeLayout) convertView.findViewById(R.id.ll);
			// Keeping the holder on the row lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		// Every branch below sets the button's text, colour and enabled flag, so a recycled row
		// does not keep the previous task's look.
		final RenwuListInfo info = list.get(position);
		holder.name.setText(info.getName());
		holder.jinbi.setText(info.getGold_num()+"");
		// 判断该任务是否完成
		if (!info.isComplete()) {
			// Example: an unfinished type 1 task can be claimed at once; for another type with 3
			// of 5 answers the button reads "3/5" and is disabled, and at 5 of 5 it becomes the
			// claim button.
			if (info.getType()==1) {
				holder.bt.setText("领取");
				holder.bt.setEnabled(true);
				holder.bt.setBackgroundResource(R.drawable.lingqu_selector);
				holder.bt.setTextColor(context.getResources().getColor(R.color.white));
			}else{
				if (info.getUser_answer_num() >= info.getTrue_answer_num()) {
					holder.bt.setText("领取");
					holder.bt.setEnabled(true);
					holder.bt.setBackgroundResource(R.drawable.lingqu_selector);
					holder.bt.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					holder.bt.setText(info.getUser_answer_num() + "/"+ info.getTrue_answer_num());
					holder.bt.setTextColor(context.getResources().getColor(R.color.text));
					holder.bt.setBackground(null);
					holder.bt.setEnabled(false);
				}
			}
		} else {
			// A task that is already complete shows a disabled button labelled as claimed.
			holder.bt.setTextColor(context.getResources().getColor(R.color.white));
			holder.bt.setEnabled(false);
			holder.bt.setBackgroundResource(R.drawable.anniu1);
			holder.bt.setText("已领取");
		}
		
		// A new listener is attached on every bind because it captures this row's task; a disabled
		// button does not receive the click.
		holder.bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When NetworkUtils reports a network, the user id, task id, token and a fixed
				// mark field are posted as form body fields through the shared HTTPUtils client.
				if (NetworkUtils.isNetworkAvailable(context)) {
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("user_id", value.getUid());
					rp.addBodyParameter("task_id", info.getId());
					rp.addBodyParameter("token", value.getToken());
					rp.addBodyParameter("mark", "banan");
					HTTPUtils.getInstance(context)
							.getHttp()
							.send(HttpRequest.HttpMethod.POST, URLS.LINGQU_RENWU,
									rp, new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
											dialog = new LoadingDialog(
													context);
											dialog.show();
											dialog.setText("加载中...");
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											Log.i("tag", responseInfo.result);
											try {
												JSONObject obj = new JSONObject(
														responseInfo.result);
												// State 0 means the claim succeeded: a
												// non-cancelable dialog reports the gold amount, and
												// its OK button is the way to close it.
												if (obj.getInt("state") == 0) {
													View mView = inflater
															.inflate(
																	R.layout.dialog_text_button,
																	null);
													AbDialogUtil
															.showDialog(
																	mView,
																	R.animator.fragment_top_enter,
																	R.animator.fragment_top_exit,
																	R.animator.fragment_pop_top_enter,
																	R.animator.fragment_pop_top_exit)
															.setCancelable(
																	false);
													final Button leftBtn1 = (Button) mView
															.findViewById(R.id.right_btn);
													TextView tv = (TextView) mView
															.findViewById(R.id.choice_one_text);
													tv.setText("成功领取金币"+info.getGold_num()+"个");
													leftBtn1.setText("确定");
													leftBtn1.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															AbDialogUtil
																	.removeDialog(context);
															// The task is marked complete before
															// notifyDataSetChanged, so getView redraws this row
															// with the claimed button.
															info.setComplete(true);
															notifyDataSetChanged();
															// The outside listener is optional and runs only
															// after the user closes the success dialog.
															if (mHolderClickListener!=null) {
																mHolderClickListener.onHolderClick();
															}
														}
													});

												} else if (obj.getInt("state") == 2) {
													// State 2 resets the saved profile to the same
													// defaults the ColumValue getters return; the
													// dialog's OK button then closes it and finishes the
													// host activity.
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
													View mView = LayoutInflater
															.from(context)
															.inflate(
																	R.layout.dialog_text_button,
																	null);
													AbDialogUtil
															.showDialog(
																	mView,
																	R.animator.fragment_top_enter,
																	R.animator.fragment_top_exit,
																	R.animator.fragment_pop_top_enter,
																	R.animator.fragment_pop_top_exit)
															.setCancelable(
																	false);
													Button leftBtn1 = (Button) mView
															.findViewById(R.id.right_btn);
													TextView tv = (TextView) mView
															.findViewById(R.id.choice_one_text);
													tv.setText(obj
															.getString("message"));
													leftBtn1.setText("确定");
													leftBtn1.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															AbDialogUtil
																	.removeDialog(context);
															((Activity) context)
																	.finish();
														}
													});
												} else {
													// Any other state shows the server message as a
													// toast and finishes the activity at once; the cast
													// requires the adapter's context to be an Activity.
													T
															.showShort(
																	context,
																	obj.getString("message"));
													((Activity) context)
															.finish();
												}
											} catch (JSONException e) {
												// A malformed reply is only logged, and execution
												// still reaches the dismiss below.
												e.printStackTrace();
											}
											// Placed after the try so the loading dialog also
											// closes when the reply fails to parse.
											dialog.dismiss();
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											// On a transport failure the library's message is
											// shown and the loading dialog closes.
											T.showShort(context, msg);
											dialog.dismiss();
										}
									});
				} else {
					// With no network nothing is sent and onStart never runs, so the null check
					// covers the case where no dialog has been created yet.
					T.showShort(context, "网络连接异常");
					if (dialog != null) {
						dialog.dismiss();
					}
				}

			}
		});
		return convertView;
	}

	/**
	 * Optional callback set from outside; while it is null, nobody is told about a claim.
	 */
	private HolderClickListener mHolderClickListener;

	public void SetOnSetHolderClickListener(
			HolderClickListener holderClickListener) {
		this.mHolderClickListener = holderClickListener;

	}

	public static interface HolderClickListener {
		void onHolderClick();
	}

	static class MyViewHolder {
		TextView name;
		TextView jinbi;
		Button bt;
		RelativeLayout lv;
	}

	/**
	 * Replaces the backing list and redraws; passing null makes the list show no rows.
	 */
	public void initAdapter(List<RenwuListInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
