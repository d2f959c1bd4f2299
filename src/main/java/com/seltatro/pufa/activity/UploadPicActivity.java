/*
 * Collects a verification photo from the camera or the gallery, passes it through
 * CropImageActivity, shows the cropped image and uploads it with the stored user id. Tapping
 * chose_pic or the image opens a chooser dialog. A camera shot goes to a timestamped file whose
 * path is kept in currPath and saved across recreation, while a gallery pick is resolved from its
 * content URI to a path. Both paths go to the crop screen under CAMERA_CROP_DATA, and its returned
 * path becomes lastPath, shows the upload button and hides chose_pic. The upload posts that file;
 * state 0 stores the profile and opens MainActivity, and any other state shows the server's
 * message.
 */
package com.seltatro.pufa.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.TitleBarView;

import java.io.File;

import org.json.JSONObject;

/**
 * 上传认证照片
 */
public class UploadPicActivity extends FragmentActivity {
	private Button chosePic, upload,choose_photo,choose_camera;
	private TextView hint,choose_text;
	private TitleBarView titleBar;
	private ColumValue value;
	private ImageView attestPic;
	private View mView;
	private File PHOTO_DIR = null;
	private Intent intent;
	private File mCurrentPhotoFile;
	private String mFileName;
	/**
	 * Path the camera writes to; it must survive recreation so that the CAMERA_WITH_DATA result
	 * can still find the file.
	 */
	private String currPath;
	/**
	 * Path of the cropped image; it stays empty until a crop result arrives.
	 */
	private String lastPath = "";
	/**
	 * Request codes that tell onActivityResult which of the three launched screens is answering.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On recreation the camera path is restored, and the screen is set up as on a first start.
		if (savedInstanceState != null) {
			currPath = savedInstanceState.getString("path");
		}
		setContentView(R.layout.upload_attest_img_layout);
		String photo_dir = AbFileUtil.getImageDownloadDir(this);

		// With no image directory a toast is shown and PHOTO_DIR stays null, but setup continues.
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		initContorl();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Android may destroy this activity while the camera app is in front, so the pending
		// camera path is saved here.
		outState.putString("path", currPath);
	}

	/** 恢复保存的拍照路径 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currPath = savedInstanceState.getString("path");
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

	private void initContorl() {
		value = new ColumValue(this);
		intent = getIntent();
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText("考生登录");
		titleBar.setBackButton(true);
		hint = (TextView) findViewById(R.id.hint);
		chosePic = (Button) findViewById(R.id.chose_pic);
		upload = (Button) findViewById(R.id.upload);
		attestPic = (ImageView) findViewById(R.id.attest_img);
		// The image gets the screen width on both sides, with the height rounded down to a
		// multiple of 16 by integer division; for example, 1080 gives 1080/16=67, then 67*16=1072.
		attestPic.setLayoutParams(new RelativeLayout.LayoutParams(value.getScreenWidth(), value.getScreenWidth()/16*16));
		String hintStr = intent.getStringExtra("hint");
		hint.setText(hintStr);
		chosePic.setOnClickListener(listener);
		upload.setOnClickListener(listener);
		attestPic.setOnClickListener(listener);
		
		  // The launching intent must carry a "note" extra; a non-empty note is shown in a dialog
		  // that cannot be cancelled, so only the confirm button closes it.
		  if(!intent.getStringExtra("note").isEmpty()){
			  View mView = LayoutInflater.from(this).inflate(R.layout.dialog_note_button, null);
			  AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
					  								 R.animator.fragment_top_exit,
					                                 R.animator.fragment_pop_top_enter, 
					                                 R.animator.fragment_pop_top_exit).setCancelable(false);
			  
			  Button rightBtn = (Button) mView.findViewById(R.id.right_btn);
			  TextView tv=(TextView) mView.findViewById(R.id.choice_one_text);
			  tv.setText(intent.getStringExtra("note"));
			  rightBtn.setText("确定");
			  rightBtn.setOnClickListener(new OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  AbDialogUtil.removeDialog(UploadPicActivity.this);
				  }
			  });
		  }
		

	}

	/**
	 * A single listener serves the screen's buttons and the chooser dialog's buttons, which are
	 * wired to it again each time the chooser is inflated.
	 */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choose_camera:
				// The chooser dialog is removed before the camera or gallery starts, so it is not
				// left open on return.
				AbDialogUtil.removeDialog(UploadPicActivity.this);
				doPickPhotoAction();
				break;
			case R.id.choose_photo:
				AbDialogUtil.removeDialog(UploadPicActivity.this);
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					AbToastUtil.showToast(UploadPicActivity.this, "没有找到照片");
				}
				break;
			case R.id.attest_img:
				// Tapping the image and tapping chose_pic build the same camera-or-gallery
				// chooser.
				mView = LayoutInflater.from(UploadPicActivity.this).inflate(R.layout.choose_image_layout, null);
			    choose_camera=(Button) mView.findViewById(R.id.choose_camera);
			    choose_photo=(Button) mView.findViewById(R.id.choose_photo);
			    
			    choose_camera.setOnClickListener(listener);
			    choose_photo.setOnClickListener(listener);
			    AbDialogUtil.showDialog(mView, Gravity.CENTER).setCancelable(true);
				break;
			case R.id.chose_pic:
				mView = LayoutInflater.from(UploadPicActivity.this).inflate(R.layout.choose_image_layout, null);
			    choose_camera=(Button) mView.findViewById(R.id.choose_camera);
			    choose_photo=(Button) mView.findViewById(R.id.choose_photo);
			    
			    choose_camera.setOnClickListener(listener);
			    choose_photo.setOnClickListener(listener);
			    AbDialogUtil.showDialog(mView, Gravity.CENTER).setCancelable(true);
				break;
			case R.id.upload:
				
				// The upload button becomes visible only after a crop result, which is also when
				// lastPath is set.
				uploadFile(lastPath);
				break;
			default:
				break;
			}
		}
	};

	private void doPickPhotoAction() {
		// 用户点击了从照相机获取
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			AbToastUtil.showToast(UploadPicActivity.this, "没有可用的存储卡");
		}

	}

	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			mFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "/pufaImg";
			File photoDir = new File(path);

			if (!photoDir.exists()) {
				photoDir.mkdirs();
			}
			mCurrentPhotoFile = new File(photoDir, mFileName);
			if (!mCurrentPhotoFile.exists()) {
				mCurrentPhotoFile.createNewFile();
			}
			// 保存拍照的路径
			currPath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "pufaImg" + File.separator + mFileName;
			// EXTRA_OUTPUT makes the camera write the full image to this file rather than return
			// it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			AbToastUtil.showToast(UploadPicActivity.this, "未找到系统相机程序");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Canceled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
				String currentFilePath = "";
				// The gallery URI is resolved to a file path, because the crop screen takes a
				// path; a null or empty path shows a not-found toast.
				Uri uri = mIntent.getData();
				currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					Intent intent1 = new Intent(this, CropImageActivity.class);
					intent1.putExtra("PATH", currentFilePath);
					startActivityForResult(intent1, CAMERA_CROP_DATA);
				} else {
					AbToastUtil.showToast(UploadPicActivity.this, "未在存储卡中找到这个文件");
				}
				break;
			case CAMERA_CROP_DATA:
				// The crop screen returns the cropped file's path under "PATH"; it is decoded for
				// preview and kept for the upload.
				lastPath = mIntent.getStringExtra("PATH");
				Bitmap bm = BitmapFactory.decodeFile(lastPath);
				attestPic.setImageBitmap(bm);
				upload.setVisibility(View.VISIBLE);
				chosePic.setVisibility(View.GONE);
				break;
			case CAMERA_WITH_DATA:

				// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				Intent intent = new Intent(this, CropImageActivity.class);
				// The camera result uses the stored currPath rather than anything in the result
				// intent.
				intent.putExtra("PATH", currPath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
			}

		}

	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column; it returns null
	 * when the URI has no authority, or the lookup has no such column or no row.
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(Media.DATA);
			// The column must exist and the cursor must have a first row before reading; otherwise
			// path stays null.
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}
	
	public void uploadFile(String path){
		// A new loading dialog is created for each upload and closed in both callbacks.
		final LoadingDialog dialog=new LoadingDialog(this);
		String url = URLS.UPLOAD_ATTEST_IMG;
		Log.i("tag", path);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mark", "banan");
		// Errors while adding the user id or the file are only logged, and the request is still
		// sent.
		try{
			params.addBodyParameter("user_id",value.getUid());
			File file=new File(path);
			params.addBodyParameter("attest_img",file);
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.i("tag", value.getUid());
		
		
		HTTPUtils.getInstance(this).getHttp()
				.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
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
							int state = jo.getInt("state");
							// State 0 stores the same profile fields as a full login from the
							// department chooser, then replaces this screen with MainActivity.
							if (state == 0) {
								JSONObject object =jo.getJSONObject("content");
								value.setHead_img_path(object.getString("head_img_path"));
								value.setUid(object.getString("id"));
								value.setLevel_name(object.getString("level_name"));
								value.setToken(object.getString("token"));
								value.setAnswer_scale(object.getString("true_answer_scale"));
								value.setName(object.getString("login_name"));
								value.setTotal_answer_num(object.getInt("total_answer_num"));
								value.setTrue_answer_num(object.getInt("true_answer_num"));
								value.setDept_name(object.getString("dept_name"));
								value.setGold_num(object.getInt("gold_num"));
								value.setUserType(object.getInt("type"));
								value.setIsLogin(true);
								Intent intentMian = new Intent();
								intentMian.setClass(UploadPicActivity.this,MainActivity.class);
								startActivity(intentMian);
								finish();
							} else {
								T.showShort(UploadPicActivity.this,jo.getString("message"));
							}

						} catch (Exception e) {
							// Parse errors or missing keys show a generic server error instead of
							// the server message.
							e.printStackTrace();
							T.showShort(UploadPicActivity.this, "与服务器交互失败");
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a transport failure the library's own error message is shown.
						T.showShort(UploadPicActivity.this,msg);
						dialog.dismiss();
					}
				});
	}

}
