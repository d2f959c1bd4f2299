package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MainActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from a fresh server, and the login state is read back through ColumValue rather
 * than from the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private ColumValue user;

	@Before
	public void setUp() throws Exception {
		// A fresh server for every test, so the logins below meet the seeded account and seeded
		// examinees in their first state.
		Phone.server();
		// ColumValue reads what the app stored, so the tests can check the login that the screens
		// wrote without holding those screens.
		user = new ColumValue(RuntimeEnvironment.getApplication());
	}

	/** Fills the login screen, as an account user or as an examinee, and taps login. */
	static LoginActivity logIn(boolean examinee, String first, String second) {
		// setup() runs the activity through create, start and resume, so the views exist before
		// they are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((RadioButton) login.findViewById(examinee ? R.id.rb2 : R.id.rb1)).setChecked(true);
		((EditText) login.findViewById(R.id.phone_number)).setText(first);
		((EditText) login.findViewById(R.id.password)).setText(second);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Taps row position of the list, then the submit button. */
	private static void choose(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.unit_lv);
		// The list itself stands as the clicked view, with id 0; only the position has to match a
		// row.
		list.performItemClick(list, position, 0);
		screen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void accountLogsInWithItsPasswordOnly() throws Exception {
		LoginActivity login = logIn(false, "1380000", "123456");
		// A 7-digit number is refused on the phone, so the toast is already there and no screen is
		// started.
		assertEquals("手机号码为11位", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(false, "13800000001", "654321");
		// A wrong password needs the server's answer, which comes later, hence the wait.
		Phone.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(user.getIsLogin());

		Phone.next(logIn(false, "13800000001", "123456"), MainActivity.class);
		assertTrue(user.getIsLogin());
		// An account login stores user type 1, and an examinee login stores 0.
		assertEquals(1, user.getUserType());
		assertFalse(user.getToken().isEmpty());
	}

	@Test
	public void examineeStatesLeadToTheirScreens() throws Exception {
		// 0: attested examinee
		Phone.next(logIn(true, "李娜", "310115198805124027"), MainActivity.class);
		assertEquals(0, user.getUserType());
		// Cleared so the next success proves that the next login set it anew.
		user.setIsLogin(false);

		// 1: no record, then an ID number that belongs to another name
		ValidationFailureActivity failure = Phone.next(logIn(true, "孙丽", "440305199206145610"),
				ValidationFailureActivity.class);
		// With no record the list of conflicting records stays hidden; with a known ID under
		// another name it shows exactly one row.
		assertEquals(View.GONE, failure.findViewById(R.id.lv).getVisibility());
		failure = Phone.next(logIn(true, "刘洋", "310115198805124027"), ValidationFailureActivity.class);
		assertEquals(View.VISIBLE, failure.findViewById(R.id.lv).getVisibility());
		assertEquals(1, ((ListView) failure.findViewById(R.id.lv)).getAdapter().getCount());

		// 3: the same name and ID in two departments; the first is chosen and logs in
		UnitChoseActivity units = Phone.next(logIn(true, "陈静", "310104198502170641"),
				UnitChoseActivity.class);
		units.findViewById(R.id.submit).performClick();
		// Submitting before a row is chosen only warns and stays on the screen.
		assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());
		choose(units, 0);
		Phone.next(units, MainActivity.class);
		assertTrue(user.getIsLogin());
		// Cleared again, so the assertTrue at the end proves that the bind login set it.
		user.setIsLogin(false);

		// 4: records without an ID number; the ID is bound to the chosen one
		AllChoseActivity all = Phone.next(logIn(true, "赵伟", "310105197909302118"), AllChoseActivity.class);
		((EditText) all.findViewById(R.id.shenfen_num)).setText("310115198805124027"); // 李娜's
		choose(all, 0);
		Phone.toast("该身份证号码已被其他考生绑定");
		// The refused bind must leave the latest dialog closed, and the screen open for a second
		// try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((EditText) all.findViewById(R.id.shenfen_num)).setText("310105197909302118");
		choose(all, 0);
		Phone.next(all, MainActivity.class);
		assertTrue(user.getIsLogin());
	}

	@Test
	public void examineeWithoutPhotoLogsInOnceThePhotoIsUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera writes there
		UploadPicActivity upload = Phone.next(logIn(true, "王磊", "310106199108231837"),
				UploadPicActivity.class);
		Phone.waitFor(() -> dialog(upload) != null); // the server's note
		dialog(upload).findViewById(R.id.right_btn).performClick();
		Phone.waitFor(() -> dialog(upload) == null);

		// no upload before a photo; the photo, as chose_pic, opens the choice of camera or
		// gallery; the camera writes its photo
		assertEquals(View.GONE, upload.findViewById(R.id.upload).getVisibility());
		// a gallery whose answer has no file column: the file is not found
		upload.findViewById(R.id.chose_pic).performClick();
		Phone.waitFor(() -> dialog(upload) != null);
		dialog(upload).findViewById(R.id.choose_photo).performClick();
		// The started intent is kept because receiveResult matches the result to the request
		// through this intent.
		Intent gallery = shadowOf(upload).getNextStartedActivity();
		Uri picked = Uri.parse("content://gallery/images/7");
		shadowOf(upload.getContentResolver()).setCursor(picked, SetupActivityTest.gallery("_display_name", "7.jpg"));
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.attest_img).performClick();
		Phone.waitFor(() -> dialog(upload) != null);
		dialog(upload).findViewById(R.id.choose_camera).performClick();
		// the system destroys the screen while the camera runs, and makes it anew from its state
		UploadPicActivity again = Phone.remade(upload);
		Phone.camera(again, 64, 64);
		// the crop screen returns the cropped picture, which is uploaded
		Phone.crop(again);
		// The upload button shows only once a cropped photo exists.
		assertEquals(View.VISIBLE, again.findViewById(R.id.upload).getVisibility());
		again.findViewById(R.id.upload).performClick();
		Phone.next(again, MainActivity.class);
		assertEquals(0, user.getUserType());
		assertFalse(user.getToken().isEmpty());
	}
}
