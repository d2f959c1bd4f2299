/*
 * Runs a timed identity re-check during an exam: the user photographs themselves, crops the photo
 * and uploads it before a countdown ends. The photo goes to the camera app, then to
 * CropImageActivity, whose returned path is shown and kept for upload. A successful upload sets
 * ZhengShiExamActivity.yes to true and closes the screen. If the countdown finishes first, it sets
 * that flag to false and closes instead. The back key is disabled, so the screen ends only through
 * upload or timeout.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.ExamListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 考试作弊再次上传照片界面
 */
public class UploadPicAgainActivity extends Activity {
	private ColumValue value; // 公共类
	private LoadingDialog dialog; // 等待窗口
	private Context context; // 上下文
	private Intent intent; // 意图
	private TitleBarView titleBar; // 标题
	private Button choosePic; // 选择图片按钮
	private Button goExam; // 上传图片按钮
	private TextView hint; // 提示判断为作弊
	private TextView time; // 时间提示
	/**
	 * Stays null when AbFileUtil reports no image directory.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Request codes that onActivityResult uses to tell which started activity is returning.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021; // 调用手机相册
	private static final int CAMERA_WITH_DATA = 3023; // 调用照相机
	private static final int CAMERA_CROP_DATA = 3022; // 裁剪
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String mFileName; // 拍照的文件名
	/**
	 * Path of the cropped image. It stays empty until the crop screen returns, and uploadFile
	 * refuses to send while it is empty.
	 */
	private String lastPath = ""; // 照片所在路径
	private List<ExamListInfo> list = new ArrayList<ExamListInfo>(); // 考试列表
	private ImageView attestPic; // 验证身份图片
	private int attest_again_time; // 再次验证身份时间
	private timeout cdt; // 倒计时
	/**
	 * Path the camera writes to. It is saved in the instance state because the activity may be
	 * recreated while the camera app is open, and the crop step still needs it afterwards.
	 */
	private String currPath; // 当前图片位置
	private String record_id; // 当前考试记录id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (savedInstanceState != null) {
			// Restores the camera path early so it is ready before onActivityResult delivers the
			// camera result.
			currPath = savedInstanceState.getString("path");
		}
		setContentView(R.layout.exam_attest_img_again_layout);
		initControl();
		String photo_dir = AbFileUtil.getImageDownloadDir(this);
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pending camera path so a recreated instance can hand it to the crop screen.
		outState.putString("path", currPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currPath = savedInstanceState.getString("path");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the camera output File to the instance that replaces this one on a configuration
		// change.
		return mCurrentPhotoFile;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}

	private void initControl() {
		context = this;
		dialog = new LoadingDialog(context);
		value = new ColumValue(context);
		intent = getIntent();
		// The time limit in minutes, or -1 when the caller passes none.
		attest_again_time = intent.getIntExtra("attest_again_time", -1);
		record_id = intent.getStringExtra("record_id");
		// Converts minutes to milliseconds and ticks once a second. For example, 5 minutes gives 5
		// * 60 * 1000 = 300000 ms.
		cdt = new timeout(attest_again_time * 60 * 1000, 1000);
		cdt.start();
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(false);
		titleBar.setTitleText("再次验证身份");
		choosePic = (Button) findViewById(R.id.chose_pic);
		goExam = (Button) findViewById(R.id.upload);
		attestPic = (ImageView) findViewById(R.id.attest_img);
		// Height is the screen width rounded down to a multiple of 16 by integer division. For
		// example, 1080 / 16 = 67, and 67 * 16 = 1072.
		attestPic.setLayoutParams(new RelativeLayout.LayoutParams(value.getScreenWidth(), value.getScreenWidth() / 16 * 16));
		hint = (TextView) findViewById(R.id.hint);
		time = (TextView) findViewById(R.id.attest_again_time);
		time.setText("请在" + attest_again_time + "分钟内再次上传照片,否则视为考试作废");
		hint.setText("请再次拍照验证身份");
		// 选择图片
		choosePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});
		// 上传照片
		goExam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadFile(); // 上传文件
			}
		});
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	private void doPickPhotoAction() {
		final String status = Environment.getExternalStorageState();
		// The camera output file lives on external storage, so capture is offered only while it is
		// mounted.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			AbToastUtil.showToast(context, "没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		try {
			// A millisecond timestamp gives each capture its own file name.
			mFileName = System.currentTimeMillis() + ".jpg";
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String path = Environment.getExternalStorageDirectory().toString() + File.separator + "/pufaImg";
			File photoDir = new File(path);
			// 在指定路径下创建存放照片的文件夹
			if (!photoDir.exists()) {
				photoDir.mkdirs();
			}
			mCurrentPhotoFile = new File(photoDir, mFileName);

			if (!mCurrentPhotoFile.exists()) {
				// Creates the empty target file before the camera app is asked to write into it.
				mCurrentPhotoFile.createNewFile();
			}
			// The string form of the same file as mCurrentPhotoFile. It is kept for the crop step
			// and for instance-state saving.
			currPath = Environment.getExternalStorageDirectory().toString() + File.separator + "pufaImg" + File.separator + mFileName;
			// 下面这句指定调用相机拍照后的照片存储的路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			// The result arrives in onActivityResult under CAMERA_WITH_DATA.
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// Any failure here, including no activity able to capture or an error creating the
			// file, shows this same toast.
			AbToastUtil.showToast(context, "未找到系统相机程序");
		}
	}

	// 自定义返回结果处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the user can start again from the choose
		// button.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: // 调用系统图片
				Uri uri = data.getData();
				String currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					Intent intent1 = new Intent(context, CropImageActivity.class);
					intent1.putExtra("PATH", currentFilePath);
					startActivityForResult(intent1, CAMERA_CROP_DATA);
				} else {
					AbToastUtil.showToast(context, "未在存储卡中找到这个文件");
				}
				break;
			case CAMERA_WITH_DATA:// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				Intent intent2 = new Intent(context, CropImageActivity.class);
				// The photo is read from currPath rather than from data, because EXTRA_OUTPUT made
				// the camera write into that file.
				intent2.putExtra("PATH", currPath);
				startActivityForResult(intent2, CAMERA_CROP_DATA);
				break;
			case CAMERA_CROP_DATA: // 取得裁剪后的图片
				// The crop screen returns the path of its output under the "PATH" extra.
				lastPath = data.getStringExtra("PATH");
				Bitmap bm = BitmapFactory.decodeFile(lastPath);
				attestPic.setImageBitmap(bm);
				// Once a cropped image is shown, the choose button is hidden, leaving only the
				// upload button.
				choosePic.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据相册的URI返回图片的绝对路径
	 * 
	 * @param uri
	 *            选中的图片路径
	 * @return
	 */
	public String getPath(Uri uri) {
		String path = null;
		// Returns null when the uri has no authority. Otherwise it returns the DATA column of the
		// first row the media query yields.
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	/**
	 * 上传图片验证身份
	 */
	public void uploadFile() {
		if (NetworkUtils.isNetworkAvailable(context)) { // 查看网络是否可用
			// lastPath is filled only by the crop result, so an empty value means no photo has
			// been prepared yet.
			if (lastPath.isEmpty()) {
				T.showShort(context, "请先拍照");
			} else {
				RequestParams rp = new RequestParams();
				// Exceptions while building the parameters are only logged, and the request is
				// still sent.
				try {
					rp.addBodyParameter("token", value.getToken());
					rp.addBodyParameter("record_id", record_id);
					rp.addBodyParameter("mark", "banan");
					File file = new File(lastPath);
					rp.addBodyParameter("attest_img", file);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				HTTPUtils.getInstance(context).getHttp().send(HttpRequest.HttpMethod.POST, URLS.ATTEST_AGAIN, rp, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setText("正在上传...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("tag", responseInfo.result);
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// A state of 0 means the server accepted the photo.
							if (object.getInt("state") == 0) {
								// Sets the flag that the exam screen reads; true means the
								// identity check passed.
								ZhengShiExamActivity.yes = true;
								// Stops the timer so its onFinish cannot later set the flag back
								// to false.
								cdt.cancel();
								finish();
							} else {
								// Shows the server's message and leaves the screen open, so the
								// user can retry before time runs out.
								T.showShort(context, object.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							T.showShort(context, "与服务器交互失败");
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("tag", msg);
						T.showShort(context, "与服务器交互失败");
						dialog.dismiss();
					}
				});
			}
		} else {
			T.showShort(context, "网络连接失败");
		}
	}

	/**
	 * 返回键点击不起作用
	 */
	@Override
	public void onBackPressed() {
		// Swallows the back key so the user cannot leave without uploading; only a toast is shown.
		T.showShort(context, "请先拍照验证身份");
	}

	/**
	 * 计时器
	 * 
	 */
	class timeout extends CountDownTimer {
		public timeout(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// On expiry, the check is marked as failed and the screen closes.
			ZhengShiExamActivity.yes = false;
			finish();
		}
	}
}
