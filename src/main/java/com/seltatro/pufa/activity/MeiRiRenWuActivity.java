/*
 * Shows the signed-in user's daily task list with their name, avatar and gold count, all read from
 * the ColumValue store. Each time the screen resumes, and whenever the adapter reports a holder
 * click, initData posts the user id and token to the task-list endpoint. A state 0 reply saves the
 * new gold count and refills the shared list that the adapter renders, and then bindData redraws
 * the screen. A state 2 reply wipes the stored login fields and shows a blocking dialog whose
 * button closes the screen. Any other state marks the user logged out and closes the screen at
 * once.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.RenWuAdapter;
import com.seltatro.pufa.bean.RenwuListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.CircleImageView;
import com.seltatro.pufa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  每日任务界面
 */
public class MeiRiRenWuActivity extends FragmentActivity {
	
	private ListView lv;
	/**
	 * The same instance is given to RenWuAdapter, and initData clears and refills it in place
	 * rather than replacing it.
	 */
	private List<RenwuListInfo> list = new ArrayList<RenwuListInfo>();
	private RenWuAdapter adapter;
	private ImageView back;
	private LoadingDialog dialog;
	
	private CircleImageView loginImg;
	private TextView username;
	private TextView jinbi;
	
	private Context context;
	
	private ColumValue value;
	private BitmapUtils bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meirirenwu_layout);
		// Must be created before initControl, which reads the stored name and gold count from it.
		value=new ColumValue(this);
		// Set before initControl because the LoadingDialog and every later toast are built with
		// this context.
		context=this;
		initControl();
	}
	@Override
	public void onPause() {
		//友盟统计，页面跳转、统计的基本方法
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initControl() {
		bitmapUtils = new BitmapUtils(this);
		// Both the loading image and the failure image are the default head, so the avatar shows
		// it until onResume's display call finishes or fails.
		bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.userhead));
		//配置加载失败后显示的图片
		bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.userhead));
		dialog = new LoadingDialog(context);
		loginImg = (CircleImageView) findViewById(R.id.login);
		lv = (ListView)findViewById(R.id.renwu_lv);
		lv.setFocusable(false);
		username = (TextView) findViewById(R.id.usersname);
		jinbi = (TextView) findViewById(R.id.jinbi);
		
		username.setText(value.getName());
		// Appending an empty string turns the int into text, so setText(CharSequence) is called
		// rather than setText(int), which would treat the number as a resource id.
		jinbi.setText(value.getGold_num()+"");
		
		adapter = new RenWuAdapter(list, this);
		lv.setAdapter(adapter);
		
		// A holder click reloads the whole list from the server instead of updating one row
		// locally.
		adapter.SetOnSetHolderClickListener(new RenWuAdapter.HolderClickListener() {
			
			@Override
			public void onHolderClick() {
				initData();
			}
		});
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Fetches the task list and the user's gold count. The loading dialog is shown in onStart and
	 * dismissed on every path; on state 2 the activity closes from the dialog's button.
	 */
	private void initData() {
		if(NetworkUtils.isNetworkAvailable(context)){
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("mark","banan");
			
			HTTPUtils.getInstance(context).getHttp().send(HttpRequest.HttpMethod.POST, URLS.RENWU_LIST, rp , new RequestCallBack<String>(){

				@Override
				public void onStart() {
					super.onStart();
					dialog.show();
				}
					
				@Override
				public void onSuccess(ResponseInfo<String> result) {
						try {
							// The list is cleared before parsing, so a JSONException part way
							// through leaves only the rows already added: a failure on the third
							// item leaves two rows for bindData to show.
							list.clear();
							JSONObject obj = new JSONObject(result.result);
							// The state field picks the branch: 0 means success, 2 means the login
							// is no longer valid, and any other value closes the screen with the
							// server's message.
							if(obj.getInt("state")==0){
								JSONObject object = obj.getJSONObject("content");
								JSONObject object3 = object.getJSONObject("user");
								value.setGold_num(object3.getInt("gold_num"));
								JSONObject object1 = object.getJSONObject("task");
								JSONArray array = object1.getJSONArray("list");
								
								for(int i=0;i<array.length();i++){
									JSONObject oo = array.getJSONObject(i);
									RenwuListInfo info = new RenwuListInfo();
									
									// correct_num comes from the user object, not the task, so
									// every row gets the same value.
									info.setUser_answer_num(object3.getInt("correct_num"));
									info.setComplete(oo.getBoolean("complete"));
									info.setId(oo.getString("id"));
									info.setGold_num(oo.getInt("gold_num"));
									info.setTrue_answer_num(oo.getInt("true_answer_num"));
									info.setType(oo.getInt("type"));
									info.setName(oo.getString("name"));
									Log.i("tag", "complete-->"+oo.getBoolean("complete")+"name"+oo.getString("name"));
									list.add(info);
								}
								// The redraw happens only after all rows have been added.
								bindData();
							}else if(obj.getInt("state")==2){
								dialog.dismiss();
								// Resets the stored login fields to empty or zero, with user type
								// 1, so other screens see a logged-out user.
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
								
								View mView=LayoutInflater.from(context).inflate(R.layout.dialog_text_button, null);
								// With setCancelable(false), the back key cannot dismiss the
								// dialog, so the user has to press its button, which also finishes
								// this activity.
								AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
										R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit).setCancelable(false);
								Button leftBtn1 =(Button) mView.findViewById(R.id.right_btn);
								
								TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
								tv.setText(obj.getString("message"));
								leftBtn1.setText("确定");
								leftBtn1.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(context);
										((Activity)context).finish();
									}
								});
							}else{
								dialog.dismiss();
								T.showShort(context, obj.getString("message"));
								// Only the login flag is cleared here; the other stored fields are
								// kept.
								value.setIsLogin(false);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The rows parsed so far are still shown, and the dialog is dismissed,
							// before the error toast appears.
							bindData();
							T.showShort(context, "与服务器交互失败");
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						T.showShort(context, "与服务器交互失败");
						dialog.dismiss();
					}});
		}else{
			dialog.dismiss();
			T.showShort(context, "网络连接异常");
		}
	}
	
	/**
	 * Runs after the list has been refilled, or partly refilled when the reply fails to parse; the
	 * gold text is read back from ColumValue, which onSuccess has just updated.
	 */
	private void bindData() {
		adapter.notifyDataSetChanged();
		dialog.dismiss();
		// The gold text is refreshed from the store, so on a successful reply it shows the
		// gold_num just saved.
		jinbi.setText(value.getGold_num()+"");
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计相关，页面跳转、统计的基本方法
		MobclickAgent.onResume(this);
		// The avatar is reloaded on every resume, so a head image path changed elsewhere shows up
		// when the user returns.
		bitmapUtils.display(loginImg, value.getHead_img_path());
		// Also runs on the first resume after onCreate, so the list loads when the screen opens
		// and again each time it comes back to the front.
		initData();
	}
}
