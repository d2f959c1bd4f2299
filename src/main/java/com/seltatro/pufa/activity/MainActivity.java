/*
 * Runs the app's home screen. It wires the tile views and the settings button to one click
 * listener, loads a text from the server into a text view, and asks the server whether a newer
 * build exists. Five of the tiles open their screens only when the stored login flag is set;
 * otherwise a confirm dialog offers the login screen. onResume shows or hides the exam tiles and
 * the zhanwei layouts according to the stored user type. The update path is sequential: Update
 * stores version and url from the reply, the user confirms, showNoticeDialog1 downloads through
 * the shared call callback, and installApk hands the file on only after isSignedLikeThisApp
 * accepts it.
 */
package com.seltatro.pufa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.CommandUtils;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity {
	private ImageButton setup;
	private RelativeLayout falvzixun, datiyoujiang, jinbiduihuan, meirirenwu, kaoshilianxi, kaoshirukou,
			kaoshichengji;
	/**
	 * These layouts get no click handling; onResume shows them in pairs, opposite to the exam
	 * tiles.
	 */
	private RelativeLayout zhanwei1, zhanwei2, zhanwei3, zhanwei4;

	/** 上下文 */
	private Context context;
	/**
	 * Download address of the newer package. It is set by Update's server reply, read by
	 * showNoticeDialog1, and null until that reply arrives.
	 */
	private String url;
	/** 版本名 */
	private String version, versionName;
	/**
	 * Installed versionCode, which is compared against the server's code. It stays 0 if the
	 * package lookup fails, so any positive server code would then prompt an update.
	 */
	private int code;
	/**
	 * Store for the login flag and the user type, read by the listener and by onResume.
	 */
	private ColumValue value;
	/**
	 * Handle of the running download, which the progress dialog's cancel button needs. It stays
	 * null until showNoticeDialog1 starts a download.
	 */
	HttpHandler handler;
	private View progressDialogView;
	/**
	 * Progress bar inside progressDialogView, driven by onLoading in call; showNoticeDialog1 sets
	 * it before the download begins.
	 */
	private NumberProgressBar mProgress;
	/**
	 * Text view that initData fills with the content field of the server reply.
	 */
	private TextView changshi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_main);

		context = this;
		value = new ColumValue(context);
		// initContorl must run before initData, because the request's success handler writes into
		// changshi, which initContorl looks up.
		initContorl();
		initData();
		Update();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, so the analytics session covers each
		// visible period.
		MobclickAgent.onPause(this);
	}

	/** 初始化控件 */
	private void initContorl() {
		// A local ColumValue records screen height and width; the listener and onResume read the
		// field set in onCreate, not this one.
		ColumValue value = new ColumValue(this);
		value.setScreenHeight(CommandUtils.getScreenHeight(this));
		value.setScreenWidth(CommandUtils.getScreenWidth(this));

		setup = (ImageButton) findViewById(R.id.setup);

		falvzixun = (RelativeLayout) findViewById(R.id.falv);
		datiyoujiang = (RelativeLayout) findViewById(R.id.dati);
		jinbiduihuan = (RelativeLayout) findViewById(R.id.jinbi);

		meirirenwu = (RelativeLayout) findViewById(R.id.renwu);
		kaoshilianxi = (RelativeLayout) findViewById(R.id.lianxi);
		kaoshirukou = (RelativeLayout) findViewById(R.id.rukou);
		kaoshichengji = (RelativeLayout) findViewById(R.id.chengji);

		zhanwei1 = (RelativeLayout) findViewById(R.id.zhanwei1);
		zhanwei2 = (RelativeLayout) findViewById(R.id.zhanwei2);
		zhanwei3 = (RelativeLayout) findViewById(R.id.zhanwei3);
		zhanwei4 = (RelativeLayout) findViewById(R.id.zhanwei4);
		changshi = (TextView) findViewById(R.id.knowledge);

		// One shared listener serves all eight clickable views and picks the action by view id.
		falvzixun.setOnClickListener(listener);
		datiyoujiang.setOnClickListener(listener);
		jinbiduihuan.setOnClickListener(listener);

		meirirenwu.setOnClickListener(listener);
		kaoshilianxi.setOnClickListener(listener);
		kaoshirukou.setOnClickListener(listener);
		kaoshichengji.setOnClickListener(listener);

		setup.setOnClickListener(listener);
	}

	/** 获取常识内容 */
	private void initData() {
		// Offline, nothing is requested and the text view keeps what the layout gives it.
		if (NetworkUtils.isNetworkAvailable(context)) {
			String url = URLS.SMALLFALV;
			HTTPUtils.getInstance(context).getHttp()
					.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("tag", responseInfo.result);
							try {
								JSONObject object = new JSONObject(responseInfo.result);
								// optInt yields 0 when state is missing as well, so such a reply
								// also counts as success. A missing content object or key then
								// throws, the catch only logs it, and the text stays unchanged.
								if (object.optInt("state") == 0) {
									JSONObject obj = object.getJSONObject("content");
									changshi.setText(obj.getString("content"));
								} else {
									T.showShort(context, "获取数据失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a transport failure the library's message is shown as is.
							T.showShort(context, msg);
						}
					});
		}
	}

	/** 点击事件监听器 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Settings, legal news and coin exchange open directly; the other five targets need
			// the login flag from value.
			switch (v.getId()) {
			case R.id.setup:// 设置
				intent.setClass(context, SetupActivity.class);
				startActivity(intent);
				break;
			case R.id.falv:// 法律资讯
				intent.setClass(context, FaLvZiXunActivity.class);
				startActivity(intent);
				break;

			case R.id.dati:// 答题有奖
				if (value.getIsLogin()) {
					intent.setClass(context, DaTiYouJiangActivity.class);
					startActivity(intent);
				} else {
					// The prompt reuses confirm_dialog: the left button only closes it, and the
					// right one closes it and opens LoginActivity. The four cases below repeat
					// this block unchanged, so any change to the prompt must be made in all five.
					View mView = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.confirm_dialog, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit);
					Button leftBtn = (Button) mView.findViewById(R.id.canel);
					Button rightBtn = (Button) mView.findViewById(R.id.submit);
					TextView tv = (TextView) mView.findViewById(R.id.title);
					tv.setText("是否去登录");
					leftBtn.setText("我再看看");
					rightBtn.setText("前去登录");

					leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
						}
					});
					rightBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
				}
				break;

			case R.id.jinbi:// 金币兑换
				intent.setClass(context, JinBiDuiHuanActivity.class);
				startActivity(intent);
				break;

			case R.id.renwu:// 每日任务
				if (value.getIsLogin()) {
					intent.setClass(context, MeiRiRenWuActivity.class);
					startActivity(intent);
				} else {
					View mView = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.confirm_dialog, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit);
					Button leftBtn = (Button) mView.findViewById(R.id.canel);
					Button rightBtn = (Button) mView.findViewById(R.id.submit);
					TextView tv = (TextView) mView.findViewById(R.id.title);
					tv.setText("是否去登录");
					leftBtn.setText("我再看看");
					rightBtn.setText("前去登录");

					leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
						}
					});
					rightBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
				}
				break;

			case R.id.lianxi:// 考试练习
				if (value.getIsLogin()) {
					intent.setClass(context, KaoShiLianXiActivity.class);
					startActivity(intent);
				} else {
					View mView = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.confirm_dialog, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit);
					Button leftBtn = (Button) mView.findViewById(R.id.canel);
					Button rightBtn = (Button) mView.findViewById(R.id.submit);
					TextView tv = (TextView) mView.findViewById(R.id.title);
					tv.setText("是否去登录");
					leftBtn.setText("我再看看");
					rightBtn.setText("前去登录");

					leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
						}
					});
					rightBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
				}
				break;

			case R.id.rukou:// 考试入口
				if (value.getIsLogin()) {
					intent.setClass(context, ExamActivity.class);
					startActivity(intent);
				} else {
					View mView = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.confirm_dialog, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit);
					Button leftBtn = (Button) mView.findViewById(R.id.canel);
					Button rightBtn = (Button) mView.findViewById(R.id.submit);
					TextView tv = (TextView) mView.findViewById(R.id.title);
					tv.setText("是否去登录");
					leftBtn.setText("我再看看");
					rightBtn.setText("前去登录");

					leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
						}
					});
					rightBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
				}
				break;

			case R.id.chengji:// 考试成绩
				if (value.getIsLogin()) {
					intent.setClass(context, ChengJiActivity.class);
					startActivity(intent);
				} else {
					View mView = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.confirm_dialog, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit);
					Button leftBtn = (Button) mView.findViewById(R.id.canel);
					Button rightBtn = (Button) mView.findViewById(R.id.submit);
					TextView tv = (TextView) mView.findViewById(R.id.title);
					tv.setText("是否去登录");
					leftBtn.setText("我再看看");
					rightBtn.setText("前去登录");

					leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
						}
					});
					rightBtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(context);
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// User type 0 shows the three exam tiles with zhanwei1 and zhanwei2; any other value hides
		// them and shows zhanwei3 and zhanwei4. This runs in onResume, not onCreate, so a type
		// change made on another screen takes effect on return.
		if (value.getUserType() == 0) {
			kaoshichengji.setVisibility(View.VISIBLE);
			kaoshilianxi.setVisibility(View.VISIBLE);
			kaoshirukou.setVisibility(View.VISIBLE);

			zhanwei1.setVisibility(View.VISIBLE);
			zhanwei2.setVisibility(View.VISIBLE);
			zhanwei3.setVisibility(View.GONE);
			zhanwei4.setVisibility(View.GONE);
		} else {
			kaoshichengji.setVisibility(View.GONE);
			kaoshilianxi.setVisibility(View.GONE);
			kaoshirukou.setVisibility(View.GONE);

			zhanwei1.setVisibility(View.GONE);
			zhanwei2.setVisibility(View.GONE);
			zhanwei3.setVisibility(View.VISIBLE);
			zhanwei4.setVisibility(View.VISIBLE);
		}
	}

	/** 判断版本 */
	private void Update() {
		// No version check is made offline.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				versionName = pi.versionName;
				// The installed code is read before the request so the reply handler can compare
				// against it; on NameNotFoundException it stays 0.
				code = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			HTTPUtils.getInstance(this).getHttp()
					.send(HttpRequest.HttpMethod.GET, URLS.VERSION, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@SuppressLint("InflateParams")
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("tag", responseInfo.result);
							Log.i("tag", versionName);
							try {
								JSONObject object = new JSONObject(responseInfo.result);
								if (object.optInt("state") == 0) {
									JSONObject obj = object.getJSONObject("content");
									version = obj.getString("codename");
									// The server sends code as a string. A non-numeric value
									// throws NumberFormatException, the catch below logs it, and
									// no dialog appears.
									int code1 = Integer.parseInt(obj.getString("code"));

									// version and url are kept in fields because the download and
									// installApk run later, after the user confirms.
									url = obj.getString("path");
									Log.i("tag", (!version.equals(versionName)) + "");
									// Only a strictly higher server code prompts: with installed
									// code 5, a reply of "6" shows the dialog, while "5" or "4"
									// shows nothing. The codename comparison is only logged and
									// never decides.
									if (code1 > code) {
										View mView = LayoutInflater.from(MainActivity.this)
												.inflate(R.layout.version_dialog, null);
										AbDialogUtil.showDialog(mView,
												R.animator.fragment_top_enter,
												R.animator.fragment_top_exit,
												R.animator.fragment_pop_top_enter,
												R.animator.fragment_pop_top_exit);
										Button leftBtn = (Button) mView.findViewById(R.id.canel);
										Button rightBtn = (Button) mView.findViewById(R.id.submit);
										TextView tv = (TextView) mView.findViewById(R.id.title);
										TextView content = (TextView) mView.findViewById(R.id.content);
										tv.setText("最新版本：" + version);
										content.setText(obj.getString("content"));
										leftBtn.setText("稍后更新");
										rightBtn.setText("确认更新");

										leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

											@Override
											public void onClick(View v) {
												AbDialogUtil.removeDialog(MainActivity.this);
											}
										});
										rightBtn.setOnClickListener(new android.view.View.OnClickListener() {

											@Override
											public void onClick(View v) {
												AbDialogUtil.removeDialog(MainActivity.this);
												// showNoticeDialog1 reads the version and url fields
												// that this reply set above.
												showNoticeDialog1();
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.i("tag", "banben3");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							Log.i("tag", "banben4");
						}
					});

		}
	}

	/**
	 * 显示下载进度对话框并开始下载新版本
	 * */
	@SuppressLint("InflateParams")
	private void showNoticeDialog1() {
		progressDialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
		// setCancelable(false) keeps a back press from dismissing the progress dialog, so the
		// cancel button is the only way to stop the download from here.
		AbDialogUtil.showDialog(progressDialogView, R.animator.fragment_top_enter,
				R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
				R.animator.fragment_pop_top_exit).setCancelable(false);
		mProgress = (NumberProgressBar) progressDialogView.findViewById(R.id.pro);

		Button can = (Button) progressDialogView.findViewById(R.id.can);

		can.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The transfer is stopped before its dialog goes away.
				handler.cancel();
				AbDialogUtil.removeDialog(MainActivity.this);
			}
		});

		HttpUtils http = new HttpUtils();
		// The handler is assigned only here, and the cancel button above relies on it. The dialog
		// is shown first, so the button exists before the download starts. The boolean flags ask
		// the library to resume a partial file and to keep the target's name, which installApk reads.
		handler = http.download(url, Environment.getExternalStorageDirectory()
				+ "/download/pufa//pufa" + version + ".apk", true, false, call);
	}

	/** 下载回调 */
	RequestCallBack<File> call = new RequestCallBack<File>() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("tag", "进度开始");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// 总大小未知或过小时无法按百分比计算
			if (total >= 100) {
				// The percent is current divided by one hundredth of total, in integer steps. For
				// example, total 5,000,000 and current 1,250,000 give 50,000 bytes per percent, so
				// the progress is 25. The guard above keeps that divisor from being zero.
				Log.i("tag", "进度" + (int) (current / (total / 100)));
				mProgress.setProgress((int) (current / (total / 100)));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			// installApk runs before the dialog is removed. It starts the installer only when the
			// file exists and passes the signature check, so a rejected file just closes the
			// dialog.
			installApk();
			AbDialogUtil.removeDialog(MainActivity.this);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.i("tag", "" + msg);
			// Only this exact library message counts as a finished file and leads to install. Any
			// other failure is only logged, and the progress dialog stays open until cancel is
			// pressed.
			if ("maybe the file has downloaded completely".equals(msg)) {
				mProgress.setProgress(100);
				installApk();
				AbDialogUtil.removeDialog(MainActivity.this);
			}
		}
	};

	/** 安装新版本 */
	private void installApk() {
		// The path is rebuilt from the same version field the download used, so version must not
		// change between the download and this call.
		File apkfile = new File(Environment.getExternalStorageDirectory() + "/download/pufa/",
				"/pufa" + version + ".apk");
		if (apkfile.exists() && isSignedLikeThisApp(apkfile)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	/** 检查安装包与当前应用包名和签名是否一致 */
	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
				PackageManager.GET_SIGNATURES);
		// The file is rejected if the archive can't be read, carries no signatures, or names a
		// package other than this app's.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, so both must hold
			// the same signatures in the same order and of the same count.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private long exitTime = 0;

	/**
	 * 点击两次返回键退出程序
	 */
	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always shows the hint. A second press within
		// 2000 ms of the last hint exits: presses 1500 ms apart exit, while presses 2500 ms apart
		// only show the hint again and reset the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			T.showShort(this, "再点一次退出应用");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// After finish, System.exit ends the whole process, not just this activity.
			System.exit(0);
		}
	}
}
