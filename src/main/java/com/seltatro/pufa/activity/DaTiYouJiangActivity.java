/*
 * Loads one quiz question from the server, shows its answers in a list, runs a countdown and posts
 * the chosen answer ids back. onResume calls initData on the first visit (dijici is 1) and
 * otherwise shows a dialog offering to continue. initData fills list, gives the adapter one false
 * flag in mchecked per answer, and starts Myservier and the timer. Tap and submit handlers build
 * aid from mchecked and call submitAnswer, whose result dialog can call initData again for the
 * next question. The static cdt and keyidianji are shared by the handlers, timer and lifecycle
 * callbacks, and each exit path cancels cdt and stops services.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.AnswerAdapter;
import com.seltatro.pufa.bean.DaTiYouJiangAnswerListInfo;
import com.seltatro.pufa.servier.Myservier;
import com.seltatro.pufa.servier.Rightservier;
import com.seltatro.pufa.servier.cuoservier;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaTiYouJiangActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datiyoujiang_layout);
		MobclickAgent.onResume(this);
		// Publishes this instance in the static content field; each new instance overwrites it.
		content=this;
		// Only binds views and handlers here; the first question is requested from onResume, which
		// runs after onCreate.
		initControl();
	}

	/**
	 * 答题有奖界面
	 */

	private TextView jinbi;
	private TextView timu;
	private MyListView lv;
	/**
	 * The adapter holds this same list instance, so initData's clear and add calls are what the
	 * adapter shows after setList. Index i here matches index i in adapter.mchecked.
	 */
	private ArrayList<DaTiYouJiangAnswerListInfo> list = new ArrayList<DaTiYouJiangAnswerListInfo>();
	private ColumValue value;
	private LoadingDialog dialog;
	private AnswerAdapter adapter;
	private Button submit;
	private TextView time;
	private ProgressBar pro;
	/**
	 * Comma-separated ids of the checked answers, for example "12,15". It is rebuilt from scratch
	 * before each submit and cleared when a new question arrives.
	 */
	private String aid = "";
	/**
	 * Question time limit in milliseconds, taken from answer_time times 1000. It is also the
	 * denominator of the progress ratio in onTick.
	 */
	private long second = 0;
	private long interval = 10;
	private ImageView back;
	private Context context;
	/**
	 * Static so any handler or callback can cancel it. A new timer replaces it for every loaded
	 * question.
	 */
	public static timeout cdt;
	public static DaTiYouJiangActivity content;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	private LinearLayout root_view;
	private RelativeLayout netWorkNoConnect;
	/**
	 * Taken from the response's common object. It is shown in the result message for both right
	 * and wrong answers.
	 */
	private int common_gold_num;

	private void initControl() {
		context = DaTiYouJiangActivity.this;
		value = new ColumValue(context);
		dialog = new LoadingDialog(context);
		time = (TextView) findViewById(R.id.time);
		pro = (ProgressBar) findViewById(R.id.pro);
		// The bar starts full; onTick then shrinks it in proportion to the time left.
		pro.setProgress(100);
		jinbi = (TextView) findViewById(R.id.jinbi);
		timu = (TextView) findViewById(R.id.question);
		lv = (MyListView) findViewById(R.id.answer_lv);
		submit = (Button) findViewById(R.id.submit);
		adapter = new AnswerAdapter(list, DaTiYouJiangActivity.this, lv);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		loadImage.setImageResource(R.drawable.loadingimage_anim);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		// The loading animation runs until initData either receives state 0 or finds no network.
		animationDrawable.start();
		root_view = (LinearLayout) findViewById(R.id.root_view);
		netWorkNoConnect = (RelativeLayout) findViewById(R.id.netNoconnect);
		back = (ImageView) findViewById(R.id.back);

		lv.setAdapter(adapter);
		initClick();
	}

	/**
	 * Wires the submit button, back arrow and answer rows. Every path that submits cancels cdt and
	 * stops Myservier first, so the timeout dialog cannot appear while the answer is being posted.
	 */
	private void initClick() {
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a comma-separated answer id string afresh from every checked row, in list
				// order. Index i of mchecked must refer to the same answer as index i of list.
				aid = "";
				for (int i = 0; i < adapter.mchecked.size(); i++) {
					if (adapter.mchecked.get(i)) {
						if (aid.isEmpty()) {
							aid += list.get(i).getAid();
						} else {
							aid += ("," + list.get(i).getAid());
						}
					}
				}
				// With nothing checked, only the message is shown. The timer keeps running and
				// nothing is sent.
				if (aid.isEmpty()) {
					T.showShort(DaTiYouJiangActivity.this, "请选择答案");
				} else {
					if (cdt != null) {
						cdt.cancel();
					}
					Intent intent = new Intent(context, Myservier.class);
					context.stopService(intent);
					
					if(cdt !=null){
						cdt.cancel();
					}
					 
					// Every row carries the same qid, set in initData, so reading row 0 is enough.
					// list is not empty here because aid came from a checked row.
					submitAnswer(aid, list.get(0).getQid());
					
				}

			}
		});

		// Stops only Myservier here. onDestroy stops cuoservier and Rightservier after finish.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cdt !=null){
					cdt.cancel();
				}
				 
				Intent intent = new Intent(DaTiYouJiangActivity.this,
						Myservier.class);
				stopService(intent);
				finish();
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's type is the question type that initData copied into every row. Case 0
				// submits on a tap, case 1 only toggles the row.
				DaTiYouJiangAnswerListInfo info = (DaTiYouJiangAnswerListInfo) parent
						.getItemAtPosition(position);

				int type = info.getType();
				switch (type) {
				case 0:
					// 单选：点击即提交
					if (keyidianji) {
						// Clears every flag so that only the tapped row is checked. After
						// initData, list.size() equals mchecked.size().
						for (int i = 0; i < list.size(); i++) {

							adapter.mchecked.set(i, false);
						}

						adapter.mchecked.set(position, true);
						adapter.setList(list);

						aid = "";
						for (int i = 0; i < adapter.mchecked.size(); i++) {
							if (adapter.mchecked.get(i)) {
								if (aid.isEmpty()) {
									aid += list.get(i).getAid();
								} else {
									aid += ("," + list.get(i).getAid());
								}
							}
						}
						if (aid.isEmpty()) {
							T.showShort(DaTiYouJiangActivity.this,
									"请选择答案");
						} else {
							if (cdt != null) {
								cdt.cancel();
							}
							Intent intent = new Intent(context, Myservier.class);
							context.stopService(intent);
							
							if(cdt !=null){
								cdt.cancel();
							}
							 
							// This static flag is set to false by the tap that submits; a submit
							// that fails sets it back, so the question can be tapped again.
							keyidianji = false;
							submitAnswer(aid, list.get(0).getQid());
							
						}
					}

					break;
				case 1:
					// 多选：切换选中状态
					if (adapter.mchecked.get(position)) {
						adapter.mchecked.set(position, false);
					} else {
						adapter.mchecked.set(position, true);
					}
					adapter.setList(list);

					break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * Posts the checked answer ids for question qid. On state 0 it shows a result dialog and
	 * starts Rightservier when content.yes is true, or cuoservier when it is false. Both services
	 * are stopped first, so neither is still running from an earlier answer.
	 */
	public void submitAnswer(String aid2, String qid) {

		Intent cuo = new Intent(DaTiYouJiangActivity.this, cuoservier.class);
		stopService(cuo);

		Intent right = new Intent(DaTiYouJiangActivity.this, Rightservier.class);
		stopService(right);

		// With no network no request is sent, and keyidianji is reset so the question can be
		// tapped again. The caller has already cancelled the timer.
		if (NetworkUtils.isNetworkAvailable(DaTiYouJiangActivity.this)) {
			RequestParams rp = new RequestParams();

			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("id", qid);
			rp.addBodyParameter("aid", aid2);
			rp.addBodyParameter("mark","banan");

			String url = URLS.DATIYOUJIANG_SUBMITANSWER;

			HTTPUtils.getInstance(DaTiYouJiangActivity.this)
					.getHttp()
					.send(HttpMethod.POST, url, rp,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();
									// The loading dialog shown here is dismissed in both onSuccess
									// and onFailure.
									dialog.show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Log.i("tag", responseInfo.result);
									try {
										JSONObject object = new JSONObject(
												responseInfo.result);
										// For any state other than 0, the server's message field
										// is shown and the dialog stays closed.
										if (object.getInt("state") == 0) {
											JSONObject obj = object
													.getJSONObject("content");

											View mView = null;
											LayoutInflater mInflater = LayoutInflater
													.from(DaTiYouJiangActivity.this);
											mView = mInflater.inflate(
													R.layout.confirm_dialog,
													null);

											AbDialogUtil
													.showDialog(
															mView,
															R.animator.fragment_top_enter,
															R.animator.fragment_top_exit,
															R.animator.fragment_pop_top_enter,
															R.animator.fragment_pop_top_exit)
													.setCancelable(false);
											// confirm_dialog's canel button becomes "give up",
											// which closes the activity. Its submit button becomes
											// "continue", which loads the next question through
											// initData.
											final Button leftBtn1 = (Button) mView
													.findViewById(R.id.canel);
											final Button rightBtn1 = (Button) mView
													.findViewById(R.id.submit);
											TextView tv = (TextView) mView
													.findViewById(R.id.title);
											if (obj.getBoolean("yes")) {
												Intent intent = new Intent(
														DaTiYouJiangActivity.this,
														Rightservier.class);
												startService(intent);
												tv.setText("恭喜你,回答正确，奖励金币"+common_gold_num+"个");
											} else {
												Intent intent = new Intent(
														DaTiYouJiangActivity.this,
														cuoservier.class);
												startService(intent);
												tv.setText("很遗憾，回答错误，扣除金币"+common_gold_num+"个");
											}
											leftBtn1.setText("放弃答题");
											rightBtn1.setText("继续答题");
											leftBtn1.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													AbDialogUtil
															.removeDialog(context);
													finish();
												}
											});
											rightBtn1
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// initData only starts an asynchronous request, so
															// the dialog is removed before the new question
															// arrives.
															initData();
															AbDialogUtil
																	.removeDialog(context);
														}
													});

										} else {
											T.showShort(DaTiYouJiangActivity.this,
													object.getString("message"));
										}

										dialog.dismiss();
									} catch (JSONException e) {
										// A malformed response is only logged; the dismiss below
										// still runs.
										e.printStackTrace();
									}

									dialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

									dialog.dismiss();
									// Re-enables single-choice taps so the user can retry after a
									// failed request.
									keyidianji = true;
									T.showShort(DaTiYouJiangActivity.this,
											"与服务器交互失败");
								}
							});
		} else {

			keyidianji = true;
			T.showShort(DaTiYouJiangActivity.this, "网络连接失败");
		}

	}

	/**
	 * Requests the next question with user_id, token and mark. On state 0 it checks enable, then
	 * num_enable, and only then loads the question. State 2 clears the stored login, and any other
	 * state shows the server's message; each of these dialogs closes the activity. Without network
	 * it swaps to the netNoconnect layout.
	 */
	public void initData() {
		if (NetworkUtils.isNetworkAvailable(DaTiYouJiangActivity.this)) {

			RequestParams rp = new RequestParams();

			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(DaTiYouJiangActivity.this)
					.getHttp()
					.send(HttpMethod.POST, URLS.DATIYOUJIANG, rp,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();
									dialog.show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Log.i("tag", responseInfo.result);
									// list and aid are emptied before the state is checked, so
									// every later branch starts from an empty selection.
									list.clear();
									DaTiYouJiangActivity.this.aid = "";
									JSONArray array = null;
									try {
										JSONObject object = new JSONObject(
												responseInfo.result);
										if (object.getInt("state") == 0) {
											root_view
													.setVisibility(View.VISIBLE);
											
											animationDrawable.stop();
											loadImage.setVisibility(View.GONE);
											
											
											
											JSONObject object_content = object
													.getJSONObject("content");
											
											JSONObject object_common= object_content.getJSONObject("common");
											common_gold_num = object_common.getInt("gold_num");
											// answer_time arrives as a string of seconds. For
											// example, "30" becomes 30 * 1000 = 30000 ms of
											// countdown.
											second = Integer.parseInt(object_common.optString("answer_time"))*1000;
											
											
											JSONObject object_user = object_content
													.getJSONObject("user");
											
											// The gold count is stored in value and then read back
											// for the label, so both stay in step.
											value.setGold_num(object_user
													.optInt("gold_num"));
											jinbi.setText(value.getGold_num()
													+ "");
											// When enable is false, no question is read. A
											// one-button dialog is shown whose button closes the
											// activity.
											if (object_user
													.getBoolean("enable")) {

												if (object_user
														.getBoolean("num_enable")) {

													JSONObject object_question = object_content
															.getJSONObject("question");

													String qid = object_question
															.optString("id");

													// Single-choice questions hide the submit button
													// because a tap on a row submits; multiple-choice
													// questions show it.
													if (object_question
															.optInt("type") == 0) {
														submit.setVisibility(View.GONE);
														timu.setText("【单选】"
																+ "  "
																+ object_question
																		.optString("problem"));
													} else {
														timu.setText("【多选】"
																+ "  "
																+ object_question
																		.optString("problem"));
														submit.setVisibility(View.VISIBLE);
													}

													array = object_question
															.optJSONArray("answer");

													// Each row receives the question's id and type, so
													// the click handlers can read them from any row.
													for (int i = 0; i < array
															.length(); i++) {
														JSONObject obj = array
																.optJSONObject(i);

														DaTiYouJiangAnswerListInfo info = new DaTiYouJiangAnswerListInfo();
														info.setAid(obj
																.getString("aid"));
														info.setQid(qid);
														info.setType(object_question
																.optInt("type"));
														info.setEnable(object_user
																.optBoolean("enable"));
														info.setText(obj
																.optString("text"));
														list.add(info);

													}

													// Myservier runs while the question is open. It is
													// stopped on submit, timeout, back, pause and
													// destroy.
													Intent intent = new Intent(
															context,
															Myservier.class);
													startService(intent);
													pro.setProgress(100);
													// The timer ticks every interval (10) ms for second ms.
													// It is kept in a static field so the click handlers
													// and lifecycle callbacks can cancel it.
													cdt = new timeout(second,
															interval);
													cdt.start();
													// A new flag list with one false per answer keeps
													// mchecked's indexes aligned with list. It must
													// exist before setList redraws the rows.
													adapter.mchecked = new ArrayList<Boolean>();
													for (int i = 0; i < list
															.size(); i++) {
														adapter.mchecked
																.add(false);
													}

													lv.setVisibility(View.GONE);
													adapter.setList(list);
													lv.setVisibility(View.VISIBLE);
													// Once a question has been shown, dijici is above 1,
													// so a later onResume offers the continue dialog
													// instead of loading directly.
													dijici++;
												} else {
													// num_enable is false: Myservier is stopped and a
													// one-button dialog closes the activity.
													Intent intent = new Intent(
															context,
															Myservier.class);
													stopService(intent);

													View mView = null;
													LayoutInflater mInflater = LayoutInflater
															.from(DaTiYouJiangActivity.this);
													mView = mInflater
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
															.setCancelable(false);
													final Button leftBtn1 = (Button) mView
															.findViewById(R.id.right_btn);
													TextView tv = (TextView) mView
															.findViewById(R.id.choice_one_text);
													tv.setText("你今日的答题数量已到上限");
													leftBtn1.setText("确定");
													leftBtn1.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															AbDialogUtil
																	.removeDialog(context);
															finish();

														}
													});
												}
											} else {

												Intent intent = new Intent(
														context,
														Myservier.class);
												stopService(intent);

												View mView = null;
												LayoutInflater mInflater = LayoutInflater
														.from(DaTiYouJiangActivity.this);
												mView = mInflater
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
														.setCancelable(false);
												final Button leftBtn1 = (Button) mView
														.findViewById(R.id.right_btn);
												TextView tv = (TextView) mView
														.findViewById(R.id.choice_one_text);
												tv.setText("你的金币不足  ，无法答题");
												leftBtn1.setText("确定");
												leftBtn1.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														AbDialogUtil
																.removeDialog(context);
														finish();

													}
												});

											}

										} else if (object.getInt("state") == 2) {
											// 登录状态失效，清除本地用户信息
											value.setIsLogin(false);
											// Every stored user field is reset to an empty string
											// or zero, except userType, which is set to 1.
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

											Intent intent = new Intent(
													DaTiYouJiangActivity.this,
													Myservier.class);
											stopService(intent);

											View mView = null;
											LayoutInflater mInflater = LayoutInflater
													.from(context);
											mView = mInflater.inflate(
													R.layout.dialog_text_button,
													null);
											AbDialogUtil
													.showDialog(
															mView,
															R.animator.fragment_top_enter,
															R.animator.fragment_top_exit,
															R.animator.fragment_pop_top_enter,
															R.animator.fragment_pop_top_exit)
													.setCancelable(false);
											final Button leftBtn1 = (Button) mView
													.findViewById(R.id.right_btn);
											TextView tv = (TextView) mView
													.findViewById(R.id.choice_one_text);
											tv.setText(object
													.getString("message"));
											leftBtn1.setText("确定");
											leftBtn1.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													AbDialogUtil
															.removeDialog(context);
													finish();

												}
											});

										} else {
											// For any other state, the server's message is shown
											// in a one-button dialog that closes the activity.
											View mView = null;
											LayoutInflater mInflater = LayoutInflater
													.from(context);
											mView = mInflater.inflate(
													R.layout.dialog_text_button,
													null);
											AbDialogUtil
													.showDialog(
															mView,
															R.animator.fragment_top_enter,
															R.animator.fragment_top_exit,
															R.animator.fragment_pop_top_enter,
															R.animator.fragment_pop_top_exit)
													.setCancelable(false);
											final Button leftBtn1 = (Button) mView
													.findViewById(R.id.right_btn);
											TextView tv = (TextView) mView
													.findViewById(R.id.choice_one_text);
											tv.setText(object
													.getString("message"));
											leftBtn1.setText("确定");
											leftBtn1.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													AbDialogUtil
															.removeDialog(context);
													finish();

												}
											});

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Runs after every branch, including a JSON parse error.
									dialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

									// Only dismisses the loading dialog; the views are left as
									// they were.
									dialog.dismiss();
								}
							});
		} else {

			// Hides both the animation and the content so that only the netNoconnect layout is
			// visible.
			T.showShort(DaTiYouJiangActivity.this, "网络连接失败");

			animationDrawable.stop();
			loadImage.setVisibility(View.GONE);
			root_view.setVisibility(View.GONE);
			netWorkNoConnect.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}

	}

	/**
	 * Counts down second milliseconds in interval-millisecond ticks. Each tick refreshes the time
	 * label and the progress bar, and onFinish shows the time-up dialog without submitting any
	 * answer.
	 */
	public class timeout extends CountDownTimer {

		public timeout(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// The last tick may fire before zero, so the display is set to empty explicitly.
			pro.setProgress(0);
			time.setText("00:00");
			Intent intent = new Intent(DaTiYouJiangActivity.this,
					Myservier.class);
			stopService(intent);

			View mView = null;
			LayoutInflater mInflater = LayoutInflater
					.from(DaTiYouJiangActivity.this);
			mView = mInflater.inflate(
					R.layout.confirm_dialog, null);

			AbDialogUtil
					.showDialog(mView,
							R.animator.fragment_top_enter,
							R.animator.fragment_top_exit,
							R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit)
					.setCancelable(false);
			final Button leftBtn1 = (Button) mView
					.findViewById(R.id.canel);
			final Button rightBtn1 = (Button) mView
					.findViewById(R.id.submit);
			TextView tv = (TextView) mView
					.findViewById(R.id.title);

			tv.setText("很遗憾，时间到！");

			leftBtn1.setText("放弃答题");
			rightBtn1.setText("继续答题");
			leftBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AbDialogUtil.removeDialog(context);
					finish();
				}
			});
			// Continue removes the dialog and asks initData for a new question. The unanswered
			// question is not posted.
			rightBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AbDialogUtil.removeDialog(context);
					initData();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Once the activity is finishing, the timer is cancelled instead of updating views.
			if (!DaTiYouJiangActivity.this.isFinishing()) {

				// Formats the remaining time as "seconds:hundredths". For example, 9530 ms gives 9
				// seconds, padded on the left to "09", and (530 / 10) = 53, so the label reads
				// "09:53". A single-digit hundredths value is padded on the left too.
				String second1 = (millisUntilFinished / 1000) + "";

				String millisecond = (millisUntilFinished % 1000) / 10 + "";

				if (second1.length() < 2) {
					second1 = "0" + second1;
				}

				if (millisecond.length() < 2) {
					millisecond = "0" + millisecond;
				}

				time.setText(second1 + ":" + millisecond);

				// 100 / (second / remaining) equals 100 * remaining / second. For example, second
				// = 30000 and remaining 15000 gives 100 / 2.0 = 50, while remaining 29995 gives
				// 99.98, which the cast truncates to 99.
				pro.setProgress((int) (100 / ((double)second / millisUntilFinished)));

			} else {

				Log.i("tag", "cancel");
				cancel();

				if (cdt != null) {
					cdt.cancel();
				}
			}

		}
	}

	/**
	 * Starts at 1 and rises by one each time initData shows a question.
	 */
	private int dijici = 1;

	/**
	 * Removes any open dialog, cancels the timer and stops all three services. The question is
	 * left unanswered, so on return onResume offers to continue with a fresh question.
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		 AbDialogUtil.removeDialog(context);
		 
	      if(cdt !=null){
				cdt.cancel();
			}
	    
		Intent intent = new Intent(DaTiYouJiangActivity.this,
				cuoservier.class);
		stopService(intent);

		intent = new Intent(DaTiYouJiangActivity.this,
				Rightservier.class);
		stopService(intent);
		intent = new Intent(DaTiYouJiangActivity.this,
				Myservier.class);
		stopService(intent);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		// dijici is still 1 until a question has been shown, so a new activity loads directly.
		if (dijici == 1) {
			initData();
			// This stop runs right after initData returns. That is before its asynchronous
			// response arrives and starts Myservier.
			Intent intent = new Intent(context, Myservier.class);
			stopService(intent);
		} else {

			// After a question has been shown, returning asks whether to continue. Continue loads
			// a new question because onPause cancelled the old timer.
			View mView = null;
			LayoutInflater mInflater = LayoutInflater
					.from(DaTiYouJiangActivity.this);
			mView = mInflater.inflate(
					R.layout.confirm_dialog, null);

			AbDialogUtil
					.showDialog(mView,
							R.animator.fragment_top_enter,
							R.animator.fragment_top_exit,
							R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit)
					.setCancelable(false);
			final Button leftBtn1 = (Button) mView
					.findViewById(R.id.canel);
			final Button rightBtn1 = (Button) mView
					.findViewById(R.id.submit);
			TextView tv = (TextView) mView
					.findViewById(R.id.title);
			tv.setText("是否继续答题");
			leftBtn1.setText("放弃答题");
			rightBtn1.setText("继续答题");
			leftBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AbDialogUtil.removeDialog(context);
					finish();

				}
			});
			rightBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AbDialogUtil.removeDialog(context);

					initData();

				}
			});
		}

	}

	/**
	 * Static and true at start. It is set to false by a single-choice submit, and set back to true
	 * when the request fails or there is no network.
	 */
	public static boolean keyidianji = true;

	/**
	 * Cancels the timer and stops all three services before the default back handling closes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {

		if (cdt != null) {
			cdt.cancel();
		}
		Intent cuo = new Intent(DaTiYouJiangActivity.this, cuoservier.class);
		stopService(cuo);

		Intent intent = new Intent(DaTiYouJiangActivity.this,
				Rightservier.class);
		stopService(intent);

		intent = new Intent(DaTiYouJiangActivity.this, Myservier.class);
		stopService(intent);

		super.onBackPressed();
	}

	
	/**
	 * Stops all three services again. This covers exits through finish() in dialogs and handlers
	 * that stop only some of them.
	 */
	@Override
	protected void onDestroy() {
	
		Intent cuo = new Intent(DaTiYouJiangActivity.this, cuoservier.class);
		stopService(cuo);

		Intent intent = new Intent(DaTiYouJiangActivity.this,
				Rightservier.class);
		stopService(intent);

		intent = new Intent(DaTiYouJiangActivity.this, Myservier.class);
		stopService(intent);
		super.onDestroy();
	}

}
