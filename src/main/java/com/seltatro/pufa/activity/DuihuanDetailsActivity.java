/*
 * Shows one exchangeable item passed in the launching Intent under "info": a sliding image
 * carousel built from its comma-separated image paths, its HTML content, and a button that redeems
 * it. initContorl must run before initData, because initData reads info, inflater1, bitmapUtils
 * and mAbSlidingPlayView, which initContorl sets. The button posts a redemption request when the
 * user is logged in and the item's user info is empty, and otherwise opens UserInfoActivity. If
 * the user is not logged in, it asks them to log in instead. Tapping any carousel slide opens
 * PhotoDetailsActivity with the full image list built in initData.
 */
package com.seltatro.pufa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.DuiHuanListInfo;
import com.seltatro.pufa.bean.ImageInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DuihuanDetailsActivity extends FragmentActivity{
	private ColumValue value;
	private TitleBarView titleBar;
	private LoadingDialog dialog;
	private BitmapUtils bitmapUtils;
	private LayoutInflater inflater1;
	private Intent intent;
	private DuiHuanListInfo info;
	/**
	 * Filled once in initData with one ImageInfo per image path, in carousel order; the click
	 * handler always sends the whole list.
	 */
	private List<ImageInfo> list = new ArrayList<>();
	private AbSlidingPlayView mAbSlidingPlayView;
	private String path;
	private String[] imagepath;
	private TextView content;
	private Button buy;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.duihuan_layout);
		initContorl(); 
		initData();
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
	
	
	private void initContorl() {
		dialog = new LoadingDialog(this);
		value = new ColumValue(this);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.dft3));
		bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.dft3));
		inflater1 = LayoutInflater.from(this);
		intent = getIntent();
		// The "info" extra must be present, since initData and the buy handler dereference it
		// without a check.
		info = (DuiHuanListInfo) intent.getSerializableExtra("info");
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("详情");
		titleBar.setBackButton(true);
		content = (TextView) findViewById(R.id.content);
		buy = (Button) findViewById(R.id.buy);
		
  		mAbSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.mAbSlidingPlayView);
		// The height keeps a 16:9 ratio using integer division first. For a 1080-pixel width,
		// 1080/16 gives 67, and 67*9 gives 603 rather than 607.
		mAbSlidingPlayView.setLayoutParams(new LinearLayout.LayoutParams(value.getScreenWidth(),(value.getScreenWidth()/16)*9));
        mAbSlidingPlayView.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener(){
		public void onClick(int position) {
			Intent intent = new Intent(DuihuanDetailsActivity.this,PhotoDetailsActivity.class);
			// The tapped position is not passed, so the receiver gets only the image list.
			intent.putExtra("img", (Serializable)list);
			startActivity(intent);
		}
		});
		
		buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// There are three outcomes: redeem here, go to the user's page, or prompt for
				// login.
				if (value.getIsLogin()) {
					// An empty user info string leads to an immediate redemption request;
					// otherwise the item is handed to UserInfoActivity.
					if (info.getUser_info().isEmpty()) {
						duihuan();
					}else{
						//回到个人中心
						Intent intent = new Intent(DuihuanDetailsActivity.this,UserInfoActivity.class);
						intent.putExtra("info", info);
						startActivity(intent);
					}
				}else{
					//弹框到登录页面
					View mView = LayoutInflater.from(DuihuanDetailsActivity.this)
							.inflate(R.layout.confirm_dialog, null);
					// The dialog stays up until one of its two buttons calls removeDialog.
					AbDialogUtil.showDialog(
							mView,R.animator.fragment_top_enter,
							R.animator.fragment_top_exit,
							R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit);
					Button leftBtn1 = (Button) mView.findViewById(R.id.canel);
					Button rightBtn1 = (Button) mView.findViewById(R.id.submit);
					TextView tv = (TextView) mView.findViewById(R.id.title);
					tv.setText("是否去登录");
					leftBtn1.setText("我再看看");
					rightBtn1.setText("前去登录");
					leftBtn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(DuihuanDetailsActivity.this);
						}
					});
					rightBtn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(DuihuanDetailsActivity.this);
							Intent intent = new Intent(DuihuanDetailsActivity.this,LoginActivity.class);
							startActivity(intent);
						
						}
					});
				}
				
				
			}
		});
		
	}
	
	private void initData() {
		path = info.getImg_path();
		// For "a.jpg,b.jpg" this gives two slides. An empty path still gives one element, an empty
		// string, so one slide is built with just the host prefix.
		imagepath = path.split(",");
		mAbSlidingPlayView.navLayoutParams.height = 0;
		for (int i = 0; i < imagepath.length; i++) {
			View mPlayView2 = inflater1.inflate(R.layout.play_view_item2, null);
			ImageView mPlayImage2 = (ImageView)mPlayView2.findViewById(R.id.mPlayImage);
			TextView tv = (TextView) mPlayView2.findViewById(R.id.tv);
			String iu = URLS.IMGHOST+imagepath[i];
			if(!iu.equals(mPlayImage2.getTag())){
			   bitmapUtils.display(mPlayImage2, iu);
			   mPlayImage2.setTag(iu);
			}
			ImageInfo info = new ImageInfo();
			info.setImg(URLS.IMGHOST+imagepath[i]);
			list.add(info);
			bitmapUtils.display(mPlayImage2, iu);
			// Each slide shows its own counter, for example "2/3" when i is 1 and there are three
			// paths.
			tv.setText((i+1)+"/"+imagepath.length);
			mAbSlidingPlayView.addView(mPlayView2);
		}
		// Playback starts only after every slide has been added.
		mAbSlidingPlayView.startPlay();
		// This reads the field, not the loop's local ImageInfo, whose scope ended with the loop.
		// The item content is HTML and is rendered through Html.fromHtml.
		content.setText(Html.fromHtml(info.getContent()));
	}
	
	
	private void duihuan(){
		// When offline, no request is sent and only a toast is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = URLS.JINBI_DUIHUAN;
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("token", value.getToken());
			rp.addBodyParameter("user_id", value.getUid());
			rp.addBodyParameter("goods_id", info.getId());
			// The server id of the item being redeemed comes from info, alongside the stored uid
			// and token.
			rp.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					// The loading dialog shown here is dismissed in every success, parse-error and
					// failure path.
					dialog.show();
					dialog.setText("加载中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("tag", responseInfo.result);
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						// The server message is shown whatever the state. A response missing
						// "state" or "message" throws JSONException and falls to the catch.
						if (object.getInt("state") == 0) {
							T.showShort(DuihuanDetailsActivity.this, object.getString("message"));
						}else{
							T.showShort(DuihuanDetailsActivity.this, object.getString("message"));
						}
						dialog.dismiss();
						
					} catch (JSONException e) {
						e.printStackTrace();
						T.showShort(DuihuanDetailsActivity.this, "与服务器交互失败");
						dialog.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					// On a transport failure, the library's message text is shown directly.
					T.showShort(DuihuanDetailsActivity.this, msg);
					dialog.dismiss();
				}
			});
		}else{
			T.showShort(this, "网络连接失败");
		}
	}
}
