/*
 * Runs the settings and profile screen: it shows a logged-in or a logged-out panel from the values
 * stored in ColumValue, lets a logged-in user replace the head image, and checks for and installs
 * a newer app build. A new head image comes from the camera or the gallery, goes through
 * CropImageActivity, and returns to onActivityResult under CAMERA_CROP_DATA, where uploadFile
 * posts it. The update path is Update, then the confirm dialog, then showNoticeDialog1, whose
 * download callback calls installApk. Update must have filled version and url first, because
 * getApkFile and the download both read these fields.
 */
package com.seltatro.pufa.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.CircleImageView;
import com.seltatro.pufa.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class SetupActivity extends FragmentActivity {

	/**
	 * Installed versionCode, filled by Update and compared with the server's code; it stays 0 if
	 * the package lookup fails.
	 */
	private int code;
	/**
	 * Server version name, set from the version response; getApkFile builds the APK file name from
	 * it, so that name is only correct after Update has run.
	 */
	private String version;
	private String versionName;
	/**
	 * Download address of the new APK from the version response, read by showNoticeDialog1.
	 */
	private String url;
	private View mView;
	private Button goLogin;
	private Button goRegister;
	private Button exit;
	private ImageView back;
	
	private LinearLayout answer;
	private TextView answerNum, answerAccuracy;
	private TextView username,jinbi;
	
	private LinearLayout help, feedback, banben, guanyuwomen,jilu;
	private RelativeLayout yijingdenglu,meiyoudenglu;
	private BitmapUtils bitmapUtils ;
	private View progressDialogView;
	private NumberProgressBar mProgress;
	private CircleImageView loginImg;
	private File PHOTO_DIR = null;// 相机拍照后照片储存路径
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String mFileName;// 生成的照片的文件名
	/**
	 * Path of the cropped image that was last handed to uploadFile.
	 */
	private String lastPath = "";
	private ColumValue value;
	/**
	 * The three request codes route results in onActivityResult; the gallery route and the camera
	 * route both end in a CAMERA_CROP_DATA request.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册中选择
	private static final int CAMERA_CROP_DATA = 3022;// 拍照裁剪
	
	private static final int CAMERA_WITH_DATA = 3023;// 拍照
	private Button choose_camera;
	private Button choose_photo;
	/**
	 * Download handle assigned in showNoticeDialog1 and used by the progress dialog's cancel
	 * button to stop the same transfer.
	 */
	HttpHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_layout);
		// The camera's result reads mCurrentPhotoFile, so the file saved in onSaveInstanceState is
		// restored before any result can arrive.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo");
		}
		// The userhead drawable is shown both while the head image loads and when it fails to
		// load.
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(this.getResources().getDrawable(R.drawable.userhead));
		bitmapUtils.configDefaultLoadFailedImage(this.getResources().getDrawable(R.drawable.userhead));
		String photo_dir = AbFileUtil.getImageDownloadDir(this);
		// With no download directory, PHOTO_DIR stays null; doTakePhoto then passes a null parent
		// to File, which treats the name alone as the path.
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		initContorl();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may be in front while this activity is destroyed; its result needs the file.
		outState.putSerializable("photo", mCurrentPhotoFile);
	}

	private void initContorl() {
		// The stored values object must exist before onResume, which reads the login state from
		// it.
		value=new ColumValue(this);
		goLogin = (Button) findViewById(R.id.go_login);
		goRegister = (Button) findViewById(R.id.go_register);
		help = (LinearLayout) findViewById(R.id.help_linear);
		feedback = (LinearLayout) findViewById(R.id.feedback_linear);
		guanyuwomen = (LinearLayout) findViewById(R.id.guanyuwomen_linear);
		jilu= (LinearLayout) findViewById(R.id.jilu_linear);
		banben = (LinearLayout) findViewById(R.id.banben_linear);
		yijingdenglu =(RelativeLayout) findViewById(R.id.yijingdenglu);
		meiyoudenglu = (RelativeLayout) findViewById(R.id.meiyoudenglu);
		username =(TextView) findViewById(R.id.usersname);
		jinbi = (TextView) findViewById(R.id.jinbi);
		answerNum = (TextView) findViewById(R.id.answer_num);
		answerAccuracy = (TextView) findViewById(R.id.answer_accuracy);
		answer = (LinearLayout) findViewById(R.id.answer);
		exit = (Button) findViewById(R.id.exit);
		loginImg = (CircleImageView) findViewById(R.id.login);
		back = (ImageView) findViewById(R.id.back);
		goLogin.setOnClickListener(listener);
		goRegister.setOnClickListener(listener);
		feedback.setOnClickListener(listener);
		help.setOnClickListener(listener);
		guanyuwomen.setOnClickListener(listener);
		banben.setOnClickListener(listener);
		exit.setOnClickListener(listener);
		loginImg.setOnClickListener(listener);
		back.setOnClickListener(listener);
		jilu.setOnClickListener(listener);
		
	}
	/**
	 * One listener serves every view, including the chooser dialog's buttons, which are only
	 * attached when that dialog is built under R.id.login.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.choose_camera:
				// The chooser dialog is removed before the camera or the gallery starts, so it is
				// not left showing when the user returns.
				AbDialogUtil.removeDialog(SetupActivity.this);
				doPickPhotoAction();
				break;
			case R.id.choose_photo:
				AbDialogUtil.removeDialog(SetupActivity.this);
				try {
					// The gallery result comes back under PHOTO_PICKED_WITH_DATA as a content URI,
					// which getPath turns into a file path.
					Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
					i.setType("image/*");
					startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					AbToastUtil.showToast(SetupActivity.this, "没有找到照片");
				}
				
				break;
			case R.id.back:
				SetupActivity.this.finish();
				break;
			case R.id.guanyuwomen_linear:  
				intent.setClass(SetupActivity.this, AboutUsActivity.class);
				startActivity(intent);
				break;
			case R.id.help_linear:
				intent.setClass(SetupActivity.this, HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.login:
				// A logged-out tap on the head image opens login; a logged-in tap inflates a new
				// chooser view each time and shows it as a cancelable centered dialog.
				if (!value.getIsLogin()) {
					Intent loginIntent = new Intent(SetupActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					mView = LayoutInflater.from(SetupActivity.this).inflate(
							R.layout.choose_image_layout, null);
					choose_camera = (Button) mView
							.findViewById(R.id.choose_camera);
					choose_photo = (Button) mView
							.findViewById(R.id.choose_photo);
					choose_camera.setOnClickListener(listener);
					choose_photo.setOnClickListener(listener);
					AbDialogUtil.showDialog(mView,Gravity.CENTER).setCancelable(true);
				}
				break;
			case R.id.go_login:
				intent.setClass(SetupActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.go_register:
				intent.setClass(SetupActivity.this, GetCodeActivity.class);
				startActivity(intent);
				break;
			case R.id.banben_linear:
				Update();
				break;
			case R.id.feedback_linear: 
				intent.setClass(SetupActivity.this, FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.jilu_linear:  
				intent.setClass(SetupActivity.this, DuiHuanJiLuActivity.class);
				startActivity(intent);
				break;
				
			// Logout clears each stored field to an empty string or zero, sets user type 1, and
			// switches the panels directly, matching the logged-out branch of onResume.
			case R.id.exit:
				exit.setVisibility(View.GONE);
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
				loginImg.setImageResource(R.drawable.userhead);
				yijingdenglu.setVisibility(View.GONE);
				meiyoudenglu.setVisibility(View.VISIBLE);
				answer.setVisibility(View.GONE);
				jilu.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	private void doPickPhotoAction() {
		// The photo file goes to external storage, so the camera is only started when the storage
		// state is MEDIA_MOUNTED.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			doTakePhoto();
		} else {
			AbToastUtil.showToast(this, "没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		try {
			// 照片命名
			mFileName = new StringBuilder(String.valueOf(System
					.currentTimeMillis())).append(".jpg").toString();
			// 指定调用相机拍照后照片的存储路径
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra("camerasensortype", 2); // 调用前置摄像头
			intent.putExtra("autofocus", true); // 自动对焦
			intent.putExtra("fullScreen", false); // 非全屏
			intent.putExtra("showActionIcons", false);
			// 指定照片存储路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			AbToastUtil.showToast(SetupActivity.this, "未找到系统相机程序");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK, such as a cancelled camera or crop, are ignored, so
		// nothing is uploaded for them.
		if (resultCode == RESULT_OK) {
			Uri uri;
			String currentFilePath;
			Intent intent;
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 选择图片
				// 从相册返回的数据
				uri = data.getData();
				currentFilePath = getPath(uri);

				if (!AbStrUtil.isEmpty(currentFilePath)) {
					intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("PATH", currentFilePath);
					startActivityForResult(intent, CAMERA_CROP_DATA);
				} else {
					AbToastUtil.showToast(this, "未在存储卡中找到这个文件");
				}
				break;
			case CAMERA_CROP_DATA:// 相册 拍照裁剪
				// The crop screen returns the cropped file's path in its PATH extra, and that path
				// is uploaded.
				lastPath = data.getStringExtra("PATH");
				uploadFile(lastPath);
				break;
			case CAMERA_WITH_DATA:// 拍照
				// mCurrentPhotoFile is the file named in doTakePhoto, or the one restored in
				// onCreate if the activity was recreated while the camera was open.
				AbLogUtil.d(this, "将要进行裁剪的图片的路径是 = "
						+ mCurrentPhotoFile.getPath());
				currentFilePath = mCurrentPhotoFile.getPath();
				intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only URIs with an authority are looked up, by reading the media DATA column from the first
	 * row. Other URIs, and a lookup with no such column or no row, return null, which the caller
	 * reports as a file not found.
	 */
	public String getPath(Uri uri) {
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// managedQuery leaves the cursor to the activity's lifecycle, so it is not closed
			// here.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				return cursor.getString(column_index);
			}
		}
		return null;
	}

	
	/**
	 * 
	 * 上传图片
	 * 
	 * @param path
	 * 
	 */

	public void uploadFile(String path) {
		// The dialog is shown in onStart, and both onSuccess and onFailure dismiss it.
		final  LoadingDialog dialog=new LoadingDialog(this);
		String url = URLS.UPLOAD_HEAD_IMG;
		RequestParams params = new RequestParams();
		params.addBodyParameter("mark", "banan");
		// An exception while adding the user id or the file is only printed, and the request is
		// still sent with the parameters added so far.
		try {
			params.addBodyParameter("user_id", value.getUid());
			File file = new File(path);
			params.addBodyParameter("head_img", file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HTTPUtils.getInstance(this).getHttp().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
				dialog.setText("正在上传");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					Log.i("tag", responseInfo.result);
					int state = jo.getInt("state");
					// State 0 means the server took the image; its content is a relative path that
					// is prefixed with IMGHOST, stored, and then displayed at once on the head
					// view.
					if (state == 0) {
						value.setHead_img_path(URLS.IMGHOST
								+ jo.getString("content"));
						T.showShort(SetupActivity.this, "上传成功");
						bitmapUtils.display(loginImg, value.getHead_img_path());
					} else {
						T.showShort(SetupActivity.this,
								jo.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// The dialog is dismissed after the parse even when the JSON could not be read,
				// because the catch falls through to this line.
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				T.showShort(SetupActivity.this, "上传失败");
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The panels are refreshed on every resume so that they reflect a login or logout done in
		// another screen. The answer figures are drawn from stored values first, and
		// getAnswerInfo() redraws them with the server's numbers when they arrive.
		if (value.getIsLogin()) {
			getAnswerInfo();
			exit.setVisibility(View.VISIBLE);
			jilu.setVisibility(View.VISIBLE);
			yijingdenglu.setVisibility(View.VISIBLE);
			meiyoudenglu.setVisibility(View.GONE);
			answer.setVisibility(View.VISIBLE);
			bitmapUtils.display(loginImg, value.getHead_img_path());
			username.setText(value.getName());
			jinbi.setText(value.getGold_num()+"");
			answerNum.setText("答题总数：" + value.getTotal_answer_num());
			answerAccuracy.setText("正确率：" + value.getAnswer_scale());
		} else {
			exit.setVisibility(View.GONE);
			jilu.setVisibility(View.GONE);
			loginImg.setImageResource(R.drawable.userhead);
			yijingdenglu.setVisibility(View.GONE);
			meiyoudenglu.setVisibility(View.VISIBLE);
			answer.setVisibility(View.GONE);
		}
	}

	private void getAnswerInfo() {
		// Without a network the figures drawn from stored values in onResume stay on screen, and
		// only a message is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			final LoadingDialog dialog=new LoadingDialog(this);
			String url = URLS.GET_ANSWER_INFO;
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", value.getUid());
			params.addBodyParameter("mark", "banan");
			HTTPUtils.getInstance(this).getHttp().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					dialog.show();
					dialog.setText("加载中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(
								responseInfo.result);
						Log.i("tag", responseInfo.result);
						int state = object.getInt("state");
						// On state 0 the four numbers in content replace the stored ones, and the
						// gold and answer texts are redrawn from the new values.
						if (state == 0) {
							JSONObject obj = object.getJSONObject("content");
							value.setAnswer_scale(obj
									.getString("true_answer_scale"));
							value.setTotal_answer_num(obj
									.getInt("total_answer_num"));
							value.setTrue_answer_num(obj
									.getInt("true_answer_num"));
							value.setGold_num(obj.getInt("gold_num"));
							jinbi.setText(value.getGold_num()+"");
							answerNum.setText("答题总数：" + value.getTotal_answer_num());
							answerAccuracy.setText("正确率：" + value.getAnswer_scale());
						} else {
							T.showShort(SetupActivity.this,
									object.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure, the message passed in by the HTTP library is what the user sees.
					T.showShort(SetupActivity.this, msg);
					dialog.dismiss();
				}
			});
		} else {
			T.showShort(SetupActivity.this, "网络连接失败");
		}
	}

	private void Update() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// The installed version is read before the request so the response callback can
				// compare against code.
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				versionName = pi.versionName;
				code = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			HTTPUtils.getInstance(this).getHttp().send(HttpMethod.GET, URLS.VERSION,new RequestCallBack<String>() {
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
						JSONObject object = new JSONObject(
								responseInfo.result);
						// optInt returns 0 when state is missing, so a response without a state is
						// handled as success.
						if (object.optInt("state") == 0) {
							JSONObject obj = object.getJSONObject("content");
							version = obj.getString("codename");
							// The server sends code as a string; for example "12" against an
							// installed 11 opens the update dialog, while 11 or lower shows the
							// up-to-date message. A non-numeric code throws and is caught below.
							int code1 = Integer
									.parseInt(obj.getString("code"));
							// version and url are kept in fields because the confirm button's
							// showNoticeDialog1, and getApkFile after it, read them later.
							url = obj.getString("path");
							if (code1 > code) {
					
								View mView = LayoutInflater.from(SetupActivity.this)
										.inflate(R.layout.version_dialog, null);
								AbDialogUtil.showDialog(
										mView,
										R.animator.fragment_top_enter,// 顶部进入
										R.animator.fragment_top_exit,// 顶部退出
										R.animator.fragment_pop_top_enter,// 弹出顶部进入
										R.animator.fragment_pop_top_exit);
								Button leftBtn1 = (Button) mView
										.findViewById(R.id.canel);
								Button rightBtn1 = (Button) mView
										.findViewById(R.id.submit);
								TextView tv = (TextView) mView
										.findViewById(R.id.title);
								TextView content = (TextView) mView
										.findViewById(R.id.content);
								tv.setText("最新版本：" + version);
								Log.i("tag", responseInfo.result);
								content.setText(obj.getString("content"));
								leftBtn1.setText("稍后更新");
								rightBtn1.setText("确认更新");
								leftBtn1.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												AbDialogUtil
														.removeDialog(SetupActivity.this);
											}
										});
								rightBtn1.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// 版本更新，去更新
												AbDialogUtil.removeDialog(SetupActivity.this);
												// The confirm dialog is removed before the progress
												// dialog is shown.
												showNoticeDialog1();
											}
										});
							} else {
								Log.i("tag", "banben2");
								T.showShort(SetupActivity.this,"当前已是最新版本");
							}
						} else {
							T.showShort(SetupActivity.this,
									object.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.i("tag", "banben3");
					}
				}

				// A failed version check is only logged, and the user sees nothing.
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("tag", "banben4");
				}
			});
		} else {
			T.showShort(this, "网络连接失败");
		}
	}

	@SuppressLint("InflateParams")
	private void showNoticeDialog1() {
		// The target file is resolved before any dialog is shown; a null target ends the update
		// with a message.
		File apkTarget = getApkFile();
		if (apkTarget == null) {
			T.showShort(this, "更新失败");
			return;
		}
		progressDialogView = LayoutInflater.from(this).inflate(
				R.layout.progress_dialog, null);
		// The progress dialog is not cancelable, so it closes only through the cancel button or
		// the download callback.
		AbDialogUtil.showDialog(progressDialogView,
				R.animator.fragment_top_enter,// 顶部进入
				R.animator.fragment_top_exit,// 顶部退出
				R.animator.fragment_pop_top_enter,// 弹出顶部进入
				R.animator.fragment_pop_top_exit).setCancelable(false);
		mProgress = (NumberProgressBar) progressDialogView
				.findViewById(R.id.pro);
		Button can = (Button) progressDialogView.findViewById(R.id.can);
		can.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.cancel();
				AbDialogUtil.removeDialog(SetupActivity.this);
			}
		});
		// The download uses a new HttpUtils instance rather than the shared one from HTTPUtils.
		HttpUtils http = new HttpUtils();
		// The flags turn on resuming from a partial file and keep the name that installApk looks for.
		// The returned handler is kept so the cancel button can stop this same transfer.
		handler =http.download(
				url,
				apkTarget.getPath(), true,false, call); 
	
	}

	private File getApkFile() {
		// For example, version "2.1" gives download/pufa/pufa2.1.apk under external storage; a
		// null version gives pufanull.apk.
		File dir = new File(Environment.getExternalStorageDirectory()+"/download/pufa/");
		File apk = new File(dir, "pufa" + version + ".apk");
		try {
			// The canonical path must stay inside the download directory; for example, a version
			// containing "/../../" resolves outside it, and null is returned. An IOException also
			// returns null.
			if (!apk.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return apk;
	}

	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		// Any of these failures returns false: unreadable archive info, no signatures, or a
		// package name different from this app's.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order and number as the
			// installed package.
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * One shared callback drives every download started by showNoticeDialog1 and updates that
	 * dialog's progress bar.
	 */
	RequestCallBack<File> call = new RequestCallBack<File>() {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("tag", "进度开始");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// Percent is current divided by total/100 in integer math; for example, total
			// 5,000,000 and current 1,250,000 give 1,250,000 / 50,000 = 25. Totals below 100,
			// which would make the divisor 0, leave the bar unchanged.
			if (total >= 100) {
				Log.i("tag", "进度" + (int) (current / (total / 100)));
				mProgress.setProgress((int) (current / (total / 100)));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The APK is installed first and the progress dialog is removed after.
			installApk();
			AbDialogUtil.removeDialog(SetupActivity.this);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.i("tag", "" + msg);
			// The library sends this message when a resumed download finds the file already
			// complete, so it is handled like success. Other failures are only logged, and the
			// dialog stays until cancel.
			if("maybe the file has downloaded completely".equals(msg)){
				mProgress.setProgress(100);
				installApk();
				AbDialogUtil.removeDialog(SetupActivity.this);
			}
		}
	};

	private void installApk() {
		// The file is resolved again from version, so it must match the name the download used; a
		// missing file returns without any message.
		File apkfile = getApkFile();
		if (apkfile == null || !apkfile.exists()) {
			return;
		}
		// A file whose package or signature does not match is deleted, so a later resumed download
		// does not pick it up.
		if (!hasSameSignature(apkfile)) {
			apkfile.delete();
			T.showShort(this, "更新失败");
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type passes the APK to the system installer.
		installIntent.setDataAndType(
				Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(installIntent);

	}

}
