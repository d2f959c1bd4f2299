/*
 * Handles sign-in in two modes chosen by the radio group: an account mode that posts a phone
 * number and password, and a candidate mode that posts a name and ID number. Button clicks and the
 * password field's editor action both go to login() or kaoShengLogin(), depending on which radio
 * button is checked. Each sends a POST through HTTPUtils and shows the loading dialog while
 * waiting. It then parses the JSON reply by its integer state, copies user fields into the shared
 * ColumValue store and opens the next screen. Switching modes clears both fields and swaps hints,
 * labels and input types.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.ContentListInfo;
import com.seltatro.pufa.bean.UnitChoseListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	// 控件
	private ImageView back;
	private TextView register, findPass;
	private EditText phone, pass;
	private Button login;
	private RadioGroup grop;
	private RadioButton rb1, rb2;
	/**
	 * Receives the user fields written after a successful login; the name stored there also
	 * prefills the phone field when this screen starts.
	 */
	private ColumValue colum;
	/**
	 * A single loading dialog reused by both requests: shown in onStart and dismissed on the
	 * success, JSON-error and failure paths.
	 */
	private LoadingDialog ld;
	/**
	 * Visible only in account mode; candidate mode hides it.
	 */
	private RelativeLayout wang;
	/**
	 * Labels for the two input fields, rewritten whenever the login mode changes.
	 */
	private TextView tv1,tv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		colum = new ColumValue(this);
		ld = new LoadingDialog(this);
		// Must run after setContentView so the views exist, and after colum is built because it
		// reads the stored name.
		initContol();
	}

	private void initContol() {
		back = (ImageView) findViewById(R.id.back);
		register = (TextView) findViewById(R.id.register_btn);
		findPass = (TextView) findViewById(R.id.find_pass);
		phone = (EditText) findViewById(R.id.phone_number);
		pass = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(listener);
		register.setOnClickListener(listener);
		findPass.setOnClickListener(listener);
		back.setOnClickListener(listener);
		phone.setText(colum.getName());
		grop = (RadioGroup) findViewById(R.id.rg);
		// The listener uses rb1 and rb2, which are assigned just below; it only fires on a later
		// check change, so they are set by then.
		grop.setOnCheckedChangeListener(checkedChangeListener);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		wang = (RelativeLayout) findViewById(R.id.wang);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		// Lets the keyboard action on the password field start a login without pressing the
		// button.
		pass.setOnEditorActionListener(editorActionListener);
		
	}

	// 通过资源ID获取值
	public String getStringData(int id) {
		// Looks the resource ID up in this activity's resources and returns its text.
		return getResources().getString(id);
	}

	/**
	 * 设置点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 注册
			case R.id.register_btn:
				Intent intent = new Intent(LoginActivity.this, GetCodeActivity.class);
				startActivity(intent);
				break;
				
			case R.id.find_pass:
			    Intent intent2 = new Intent();
			    intent2.setClass(LoginActivity.this, FindPassWordActivity.class);
				LoginActivity.this.startActivity(intent2);
				break;
			// 登陆
			case R.id.login:
				// The checked radio button picks the mode; anything other than rb1 counts as
				// candidate login.
				if (grop.getCheckedRadioButtonId() == R.id.rb1) {
					login();
				}else {
					kaoShengLogin();
				}
				break;
			// 返回
			case R.id.back:
				LoginActivity.this.finish();
				break;
			}
		}

	};

	// 登陆
	private void login() {
		String usersname = phone.getText().toString();
		String password = pass.getText().toString();

		try {
			// parseLong only checks that the text is numeric: 1380000000a throws and is rejected
			// with the 11-digit message, and an empty field throws too and gets the same message.
			Long.parseLong(usersname);
		} catch (Exception e1) {
			T.showShort(this, "手机号码为11位数字");
			return;
		}
		// Length is checked after parsing, so 13800000000 (11 characters) passes while 1380000000
		// (10) is rejected.
		if (usersname.length() != 11) {
			T.showShort(this, "手机号码为11位");
			return;
		}
		if (usersname.isEmpty()) {
			T.showShort(this, "请输入账号");
		} else if (password.isEmpty()) {
			T.showShort(this, "请输入密码");
		} else {
			// When offline, only the network message is shown and no request is sent.
			if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
				
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("login_name", usersname);
				rp.addBodyParameter("login_pwd", password);
				// The same fixed mark value is sent by both login modes.
				rp.addBodyParameter("mark", "banan");
				HTTPUtils.getInstance(this)
						.getHttp()
						.send(HttpRequest.HttpMethod.POST, URLS.LOGIN, rp,
								new RequestCallBack<String>() {
									@Override
									public void onStart() {
										super.onStart();
										ld.show();
										ld.setText("登录中...");
										// Not cancelable, so the dialog stays up until a callback
										// dismisses it.
										ld.setCancelable(false);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {

										JSONObject obj;
										try {
											obj = new JSONObject(
													responseInfo.result);
											int state = obj.getInt("state");
											// State 0 means success; every other state is reported
											// as a wrong account or password.
											if (state == 0) {
												T.showShort(
														LoginActivity.this,
														"登录成功");
												JSONObject object = obj
														.getJSONObject("content");

												// Every field below is read with getString or
												// getInt, so a missing key throws JSONException
												// before the login flag is set.
												colum.setName(object
														.getString("login_name"));

												colum.setToken(object
														.getString("token"));

												colum.setUid(object
														.getString("id"));
												colum.setAnswer_scale(object
														.getString("true_answer_scale"));
												colum.setTotal_answer_num(object
														.getInt("total_answer_num"));
												colum.setTrue_answer_num(object
														.getInt("true_answer_num"));
												colum.setGold_num(object
														.getInt("gold_num"));
												// The server returns a relative image path, so the
												// image host prefix is added before storing.
												colum.setHead_img_path(URLS.IMGHOST
														+ object.getString("head_img_path"));
												colum.setUserType(object
														.getInt("type"));
												colum.setIsLogin(true);
												Intent intentMian = new Intent();
												intentMian
														.setClass(
																LoginActivity.this,
																MainActivity.class);
												startActivity(intentMian);
												// The login screen is finished so back from the main
												// screen does not return here; the dialog is
												// dismissed afterwards.
												finish();
												ld.dismiss();
												
											}else {
												ld.dismiss();
												T.showShort(LoginActivity.this,
														"账号或密码错误");
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ld.dismiss();
											T.showShort(LoginActivity.this, "与服务器交互失败");
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										T.showShort(
												LoginActivity.this, msg);
										// Re-enables the login button on a network or HTTP
										// failure; the message shown is the one the library
										// supplies.
										login.setEnabled(true);
										ld.dismiss();
									}
								});

			}
			else {
                 T.showShort(LoginActivity.this, "网络连接失败");
			}
		}
	}

	
	/**
	 * Validates candidate input before posting: the name must be non-empty and the ID number must
	 * be 15 or 18 characters. For example, 18 characters pass and 16 are rejected. Content is not
	 * checked, so letters are allowed.
	 */
	private void kaoShengLogin() {
		if (phone.getText().toString().isEmpty()) {
			T.showShort(LoginActivity.this,"请输入考生姓名");
		}else if (pass.getText().toString().isEmpty()) {
			T.showShort(LoginActivity.this,"请输入考生身份证号码");
		}else if (pass.getText().toString().length() != 15
				&& pass.getText().toString().length() != 18) {
			T.showShort(LoginActivity.this,"身份证号码是15位或18位");
		}else {
			if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
				
				RequestParams rp = new RequestParams();
				// The name is read from the phone field, which candidate mode relabels as the name
				// field.
				rp.addBodyParameter("name", phone.getText().toString());
				rp.addBodyParameter("idnumber", pass.getText().toString());
				rp.addBodyParameter("mark", "banan");
				HTTPUtils.getInstance(this)
						.getHttp()
						.send(HttpRequest.HttpMethod.POST, URLS.EXAMLOGIN, rp,
								new RequestCallBack<String>() {
									@Override
									public void onStart() {
										super.onStart();
										ld.show();
										ld.setText("登录中...");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										JSONObject obj;
										try {
											obj = new JSONObject(
													responseInfo.result);
											int state = obj.getInt("state");
											// Handles states 0, 1, 3, 4 and 5; any other state
											// does nothing except dismiss the dialog after the
											// switch.
											switch (state) {
											//登陆成功
											case 0:
												JSONObject object = obj
														.getJSONObject("content");

												// Unlike account login, the image path is stored as
												// returned, without the host prefix.
												colum.setHead_img_path(object
														.getString("head_img_path"));

												colum.setUid(object
														.getString("id"));
												colum.setLevel_name(object
														.getString("level_name"));
												colum.setToken(object
														.getString("token"));
												colum.setAnswer_scale(object
														.getString("true_answer_scale"));
												colum.setName(object
														.getString("login_name"));
												colum.setTotal_answer_num(object
														.getInt("total_answer_num"));
												colum.setTrue_answer_num(object
														.getInt("true_answer_num"));
												colum.setDept_name(object
														.getString("dept_name"));
												colum.setGold_num(object.getInt("gold_num"));
												colum.setUserType(object
														.getInt("type"));
												colum.setIsLogin(true);
												//回主页
												Intent intentMian = new Intent();
												intentMian.setClass(LoginActivity.this, MainActivity.class);
												startActivity(intentMian);
												finish();
												break;
											//失败
											case 1:
												// Reads content as text first. If it is empty, only
												// the message is forwarded and this screen stays
												// open. Otherwise content is parsed as an array of
												// candidate records.
												String content = obj.getString("content");
												Log.i("tag", content.isEmpty()+"");
												if (content.isEmpty()) {
													Intent intent = new Intent(LoginActivity.this,ValidationFailureActivity.class);
													intent.putExtra("hint", obj.getString("message"));
													startActivity(intent);
												}else {
													Log.i("tag", "zheli");
													
													List<ContentListInfo> list_content = new ArrayList<ContentListInfo>();
													ContentListInfo info;
													// Each record is copied into a ContentListInfo; a
													// missing key throws JSONException and lands in the
													// catch below.
													JSONArray arr = obj.getJSONArray("content");
													for (int i = 0; i < arr.length(); i++) {
														JSONObject jo = arr.getJSONObject(i);
														info = new ContentListInfo();
														info.setAttest_img_path(jo.getString("attest_img_path"));
														info.setDept_id(jo.getString("dept_id"));
														info.setDept_name(jo.getString("dept_name"));
														info.setId(jo.getString("id"));
														info.setName(jo.getString("name"));
														info.setIdnumber(jo.getString("idnumber"));
														list_content.add(info);
													}
													
													Log.i("tag","zheli");
													Intent intent = new Intent(LoginActivity.this,ValidationFailureActivity.class);
													intent.putExtra("hint", obj.getString("message"));
													// The list is passed as a Serializable extra, and
													// this screen is finished only on this branch of
													// state 1.
													intent.putExtra("list", (Serializable)list_content);
													Log.i("tag", list_content.size()+"'");
													startActivity(intent);
													finish();
                                                
												}
												break;
											//多学校绑定
											case 3:
												// State 3 returns several binding records; each
												// becomes a UnitChoseListInfo, and the list goes to
												// UnitChoseActivity along with the server message.
												List<UnitChoseListInfo> listUnit = new ArrayList<UnitChoseListInfo>();
												JSONArray array = obj.getJSONArray("content");
												UnitChoseListInfo infoUnit;
												for (int i = 0; i < array.length(); i++) {
													JSONObject obj1 = array.getJSONObject(i);
													infoUnit = new UnitChoseListInfo();
													infoUnit.setId(obj1.getString("id"));
													infoUnit.setDept_id(obj1.getString("dept_id"));
													infoUnit.setDept_name(obj1.getString("dept_name"));
													infoUnit.setIdnumber(obj1.getString("idnumber"));
													infoUnit.setName(obj1.getString("name"));
													listUnit.add(infoUnit);
												}
												Intent intentUnit = new Intent(LoginActivity.this,UnitChoseActivity.class);
												intentUnit.putExtra("hint", obj.getString("message"));
												intentUnit.putExtra("list", (Serializable) listUnit);
												startActivity(intentUnit);
												finish();
												break;
											//全部显示绑定
											case 4:
												// State 4 parses the same record shape as state 3
												// but sends the list to AllChoseActivity instead.
												List<UnitChoseListInfo> list = new ArrayList<UnitChoseListInfo>();
												JSONArray arr = obj.getJSONArray("content");
												UnitChoseListInfo info;
												for (int i = 0; i < arr.length(); i++) {
													JSONObject obj1 = arr.getJSONObject(i);
													info = new UnitChoseListInfo();
													info.setId(obj1.getString("id"));
													info.setDept_id(obj1.getString("dept_id"));
													info.setDept_name(obj1.getString("dept_name"));
													info.setIdnumber(obj1.getString("idnumber"));
													info.setName(obj1.getString("name"));
													list.add(info);
												}
												Intent intentU = new Intent(LoginActivity.this,AllChoseActivity.class);
												intentU.putExtra("hint", obj.getString("message"));
												intentU.putExtra("list", (Serializable) list);
												startActivity(intentU);
												finish();
												break;
											//需要上传图片
											case 5:
												// State 5 stores only the id, level name and
												// department name and does not set the login flag;
												// the upload screen gets the message and the note.
												JSONObject object2 = obj.getJSONObject("content");

												colum.setUid(object2
														.getString("id"));
												colum.setLevel_name(object2
														.getString("level_name"));
												colum.setDept_name(object2
														.getString("dept_name"));
												Intent intentPic = new Intent(LoginActivity.this, UploadPicActivity.class);
												intentPic.putExtra("hint", obj.getString("message"));
												intentPic.putExtra("note", object2.getString("note"));
												startActivity(intentPic);
												finish();
												break;
											}
											// Runs after every state handled by the switch,
											// including unknown ones, so the dialog is closed
											// before control returns.
											ld.dismiss();
										} catch (JSONException e) {
											e.printStackTrace();
											ld.dismiss();
											T.showShort(LoginActivity.this, "与服务器交互失败");
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// Shows a fixed message instead of the library's failure
										// text used by login().
										T.showShort(
												LoginActivity.this, "与服务器交互失败");
										ld.dismiss();
									}
								});

			}
			else {
                 T.showShort(LoginActivity.this, "网络连接失败");
			}
		}
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the password field registers this listener, so any editor action from it starts
			// the login for the current mode.
			switch (v.getId()) {
			case R.id.password:
				if (grop.getCheckedRadioButtonId() == R.id.rb1) {
					login();
				}else {
					kaoShengLogin();
				}
				break;
			}
			// Returning false lets the default editor handling run as well.
			return false;
		}
	};
	
	//切换登陆
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Before any switch, hints, labels and input types come from the layout, because this
			// listener only runs when the checked button changes.
			switch (checkedId) {
			case R.id.rb1:
				rb1.setTextColor(getResources().getColor(R.color.white));
				rb2.setTextColor(getResources().getColor(R.color.text));
				
				// Clearing both fields also removes the name prefilled from colum.
				phone.setText("");
				pass.setText("");
				phone.setHint("请输入账号");
				pass.setHint("请输入密码");
				// The password variation combined with the text class masks the typed characters.
				pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				phone.setInputType(InputType.TYPE_CLASS_PHONE);
				wang.setVisibility(View.VISIBLE);
				tv1.setText("账号");
				tv2.setText("密码");
				// Each touch reapplies the input type and returns false, so normal focus and
				// cursor handling still happens. Each mode switch replaces the touch listeners set
				// by the previous switch.
				phone.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						phone.setInputType(InputType.TYPE_CLASS_PHONE);
						return false;
					}
				});
				pass.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
						return false;
					}
				});
				break;

			case R.id.rb2:
				// Candidate mode uses plain text for both fields, so the ID number is shown
				// unmasked.
				pass.setInputType(InputType.TYPE_CLASS_TEXT);
				phone.setInputType(InputType.TYPE_CLASS_TEXT);
				wang.setVisibility(View.GONE);
				rb1.setTextColor(getResources().getColor(R.color.text));
				rb2.setTextColor(getResources().getColor(R.color.white));
				phone.setText("");
				pass.setText("");
				phone.setHint("请输入姓名");
				pass.setHint("请输入身份证号码");
				tv1.setText("姓名");
				tv2.setText("身份证");
				phone.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						phone.setInputType(InputType.TYPE_CLASS_TEXT);
						return false;
					}
				});
				pass.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						pass.setInputType(InputType.TYPE_CLASS_TEXT);
						return false;
					}
				});
				
				break;
			}
		}
	};
}
