/*
 * Takes an identity photo for an exam, has it cropped, uploads it, and opens the exam on success.
 * Tapping the choose button makes the camera write to currPath. onActivityResult then sends that
 * path to CropImageActivity. The cropped file's path comes back as lastPath and is shown as a
 * preview. The upload button posts lastPath with the plan id. A state-0 reply is parsed into
 * ExamListInfo questions that go to ZhengShiExamActivity. currPath is kept in the saved state so
 * the crop step still finds the photo if the system kills and recreates the screen while the
 * camera is open.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.seltatro.pufa.bean.EaxmAnswerListInfo;
import com.seltatro.pufa.bean.ExamListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamAttestImgActivity extends Activity {

	private TitleBarView titleBar;
	private Context context;
	private Button goExam;
	private ImageView attestPic;
	private ColumValue value;
	private Intent intent;
	private String planId;
	private LoadingDialog dialog;
	/**
	 * Exam duration taken from the "time" extra (0 if absent) and forwarded unchanged to the exam
	 * screen.
	 */
	private int time;
	private Button choosePic;

	/**
	 * Stays null when no image download directory is available; onCreate then only shows a toast.
	 */
	private File PHOTO_DIR = null;
	public File mCurrentPhotoFile;// 照相机拍照得到的文件
	private String mFileName;
	/**
	 * Empty until the crop screen returns a path, and uploadFile refuses to send while it is
	 * empty.
	 */
	private String lastPath = "";// 用于上传的文件路径
	/**
	 * Filled from the upload reply's question list and handed to the exam screen as a Serializable
	 * extra.
	 */
	private List<ExamListInfo> list = new ArrayList<ExamListInfo>();// 考试信息集合
	private String recordId;
	/**
	 * File the camera is told to write into, kept as a string so it can go into the saved-state
	 * bundle and the crop intent.
	 */
	private String currPath;

	/**
	 * Request codes that tell apart the three kinds of result arriving in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 相册

	private static final int CAMERA_CROP_DATA = 3022;

	private static final int CAMERA_WITH_DATA = 3023;// 拍照

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On recreation currPath is restored first; the screen is then set up as on a first start, so
		// onActivityResult finds its views when the camera returns.
		if (savedInstanceState != null) {
			currPath = savedInstanceState.getString("path");
		}
		setContentView(R.layout.exam_attest_img_layout);
		String photo_dir = AbFileUtil.getImageDownloadDir(this);
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		initControl();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns the pending camera file as the object carried across a configuration change.
		return mCurrentPhotoFile;
	}

	/**
	 * 保存现场
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", currPath);//Activity被系统杀死时保存当前的图片路径
	}
	
	/*
	 * 回复现场
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currPath = savedInstanceState.getString("path");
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

	/**
	 * 初始化控件
	 */
	private void initControl() {
		this.context = this;
		dialog = new LoadingDialog(context);
		value = new ColumValue(context);
		intent = getIntent();
		planId = intent.getStringExtra("id");
		time = intent.getIntExtra("time", 0);
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("验证身份");
		choosePic = (Button) findViewById(R.id.chose_pic);
		goExam = (Button) findViewById(R.id.upload);
		attestPic = (ImageView) findViewById(R.id.attest_img);
		// The height is the width rounded down to a multiple of 16 by integer division, so a
		// 1080-pixel-wide screen gives 1080/16=67, times 16 = 1072, an almost square view.
		attestPic.setLayoutParams(new RelativeLayout.LayoutParams(value.getScreenWidth(),
				(value.getScreenWidth()) / 16 * 16));
		// 选择照片
		choosePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPickPhotoAction();// 选择相片
			}
		});
		// 上传文件
		goExam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadFile();
			}
		});
	}

	/**
	 * 选择照片
	 */
	private void doPickPhotoAction() {
		// The photo is written to external storage, so capture is only started when that storage
		// is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			doTakePhoto();// 选择相机
		} else {
			AbToastUtil.showToast(context, "没有可用的存储卡");
		}
	}

	/**
	 * 用相机拍照
	 */
	protected void doTakePhoto() {
		try {
			// A millisecond timestamp name gives each capture its own file rather than overwriting
			// an earlier one.
			mFileName = System.currentTimeMillis() + ".jpg";// 文件的名字
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 文件的路径
			String dir = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "/pufaImg";
			File fileDir = new File(dir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// 获得文件的路径
			mCurrentPhotoFile = new File(fileDir, mFileName);
			// The empty target file is created before the camera starts, so the path handed over
			// already exists.
			if (!mCurrentPhotoFile.exists()) {
				mCurrentPhotoFile.createNewFile();
			}
			// Names the same file as mCurrentPhotoFile, built from the same directory and name,
			// for use after the activity may have been recreated.
			currPath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "pufaImg" + File.separator + mFileName;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			AbToastUtil.showToast(context, "未找到系统相机程序");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so a cancelled capture keeps the earlier
		// preview and lastPath.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 从相册中选取照片时触发的事件
				// A gallery result carries a content uri, which is resolved to a file path before
				// cropping.
				Uri uri = data.getData();
				String currentFilePath = this.getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					Intent i = new Intent(context, CropImageActivity.class);
					i.putExtra("PATH", currentFilePath);
					startActivityForResult(i, CAMERA_CROP_DATA);// 跳转到界面并且进行剪裁
				} else {
					AbToastUtil.showToast(context, "未在存储卡中找到这个文件");
				}
				break;
			case CAMERA_CROP_DATA:
				// The crop screen returns the cropped file's path under "PATH"; it becomes both
				// the preview and the file to upload, and the choose button is hidden afterwards.
				lastPath = data.getStringExtra("PATH");
				Log.i("tag", lastPath);
				Bitmap bitmap = BitmapFactory.decodeFile(lastPath);
				attestPic.setImageBitmap(bitmap);
				choosePic.setVisibility(View.GONE);
				break;
			case CAMERA_WITH_DATA:// 调用照相机触发的事件
				// The camera wrote into currPath instead of returning image data, so that path is
				// what the crop screen receives.
				Intent intent1 = new Intent(context, CropImageActivity.class);
				intent1.putExtra("PATH", currPath);
				startActivityForResult(intent1, CAMERA_CROP_DATA);// 跳转到界面并且进行剪裁
				break;
			}
		}
	}

	/**
	 * Looks up the file path for a media uri by reading the DATA column of the first row; a uri
	 * without an authority is not queried and gives null, which the caller reports as not found.
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	/**
	 * 上传文件至Server
	 */
	public void uploadFile() {

		if (NetworkUtils.isNetworkAvailable(context)) {
			// A cropped photo must exist first; lastPath is only set by a successful crop result.
			if (lastPath.isEmpty()) {
				T.showShort(context, "请先拍照");
			} else {
				// Sends the user id, token, plan id, a fixed mark value and the cropped file as
				// the attest_img part.
				RequestParams rp = new RequestParams();
				try {
					rp.addBodyParameter("user_id", value.getUid());
					rp.addBodyParameter("token", value.getToken());
					rp.addBodyParameter("plan_id", planId);
					rp.addBodyParameter("mark", "banan");
					File file = new File(lastPath);
					rp.addBodyParameter("attest_img", file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				HTTPUtils.getInstance(context)
						.getHttp()
						.send(HttpRequest.HttpMethod.POST,URLS.USER_EXAM_ATTEST, rp,
								new RequestCallBack<String>() {
									@Override
									public void onStart() {
										super.onStart();
										dialog.show();
										dialog.setText("正在上传...");
										// Disabled for the whole request so repeated taps cannot
										// start a second upload; re-enabled on a non-zero state, an
										// unreadable reply or on failure.
										goExam.setClickable(false);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										try {
											JSONObject object = new JSONObject(
													responseInfo.result);
											// State 0 means success; content then carries
											// record_id, question_list and the two re-attest
											// fields read below.
											if (object.getInt("state") == 0) {
												JSONObject content = object
														.getJSONObject("content");
												recordId = content
														.getString("record_id");
												JSONArray array = content
														.getJSONArray("question_list");
												for (int i = 0; i < array
														.length(); i++) {
													JSONObject subject = array
															.getJSONObject(i);
													ExamListInfo info = new ExamListInfo();
													info.setId(subject
															.getString("id"));
													info.setProblem(subject
															.getString("problem"));
													info.setScore(subject
															.getInt("score"));
													info.setType(subject
															.getInt("type"));
													info.setType_name(subject
															.getString("type_name"));
													JSONArray array2 = subject
															.getJSONArray("answer");

													// Builds one question's answer options; each option
													// also copies the question's type and type name.
													List<EaxmAnswerListInfo> list1 = new ArrayList<EaxmAnswerListInfo>();

													for (int j = 0; j < array2
															.length(); j++) {
														JSONObject object1 = array2
																.getJSONObject(j);
														EaxmAnswerListInfo info1 = new EaxmAnswerListInfo();
														info1.setAid(object1
																.getString("aid"));
														info1.setText(object1
																.getString("text"));
														info1.setType(subject
																.getInt("type"));
														info1.setTypename(subject
																.getString("type_name"));
														list1.add(info1);
													}
													info.setList(list1);
													list.add(info);
												}
												// Passes the record id, plan id, duration, parsed
												// questions and re-attest settings on, then finishes
												// so going back from the exam does not return to
												// this screen.
												Intent intent = new Intent(context, ZhengShiExamActivity.class);
												intent.putExtra("id", recordId);
												intent.putExtra("planid", planId);
												intent.putExtra("time", time);
												intent.putExtra("list",(Serializable) list);
												intent.putExtra("attest_again", content.getInt("attest_again"));
												intent.putExtra("attest_again_time", content.getInt("attest_again_time"));
												startActivity(intent);
												finish();
											} else {
												T.showShort(context,
														object.getString("message"));
												goExam.setClickable(true);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											T.showShort(context, "与服务器交互失败");
											goExam.setClickable(true);
										}
										// Reached after both the success branch and the JSON error
										// branch, so the loading dialog closes in either case.
										dialog.dismiss();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// A transport failure shows a generic message and
										// re-enables the button so the upload can be retried.
										T.showShort(context, "与服务器交互失败");
										dialog.dismiss();
										goExam.setClickable(true);
									}
								});
			}
		} else {
			T.showShort(context, "网络连接失败");
		}

	}
}
