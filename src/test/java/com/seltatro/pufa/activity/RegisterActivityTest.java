/*
 * Robolectric tests of registering and resetting a password with an SMS code, each against a fresh
 * stub server from `Phone.server()`. `server.lastSmsCode(phone)` reads the code the server sent to
 * a number, so the tests can type either the right code or one sure to differ from it. Each test
 * moves on only after the server's reply shows as a toast or a newly started screen.
 */
package com.seltatro.pufa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.PufaServer;

/** Registering and finding the password, both with the code that the SMS brings. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Throws if the id is not an EditText on the screen.
	 */
	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void newPhoneRegistersWithItsSmsCode() throws Exception {
		// The number 13800000001 belongs to an account that is already registered on the fresh
		// server.
		PufaServer server = Phone.server();
		GetCodeActivity getCode = Robolectric.buildActivity(GetCodeActivity.class).setup().get();
		type(getCode, R.id.phone, "13800000001");
		getCode.findViewById(R.id.get_code).performClick();
		Phone.toast("该手机号已注册");
		// A refused number must not lead on to the registration screen.
		assertNull(shadowOf(getCode).getNextStartedActivity());

		type(getCode, R.id.phone, "13912345678");
		getCode.findViewById(R.id.get_code).performClick();
		RegisterActivity register = Phone.next(getCode, RegisterActivity.class);
		// Picks a code that cannot match: "111111" when the real code is "000000", otherwise
		// "000000".
		type(register, R.id.et_code, "000000".equals(server.lastSmsCode("13912345678")) ? "111111" : "000000");
		type(register, R.id.frist_pass, "abc123");
		register.findViewById(R.id.register).performClick();
		Phone.toast("验证码错误");

		// two minutes on, a new code is asked for; it comes by SMS only
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		// The resend is tapped on the registration screen itself, after the main looper has been
		// run two minutes ahead.
		register.findViewById(R.id.get_code).performClick();
		Phone.toast("验证码已发送");

		// The latest code sent, which replaces the first one.
		type(register, R.id.et_code, server.lastSmsCode("13912345678"));
		register.findViewById(R.id.register).performClick();
		Phone.next(register, LoginActivity.class);
		// The new phone and password must log in and reach the home screen.
		Phone.next(LoginActivityTest.logIn(false, "13912345678", "abc123"), MainActivity.class);
	}

	@Test
	public void passwordIsResetWithTheSmsCode() throws Exception {
		PufaServer server = Phone.server();
		// A screen used only for refused input; a new one is built later for the real reset.
		FindPassWordActivity refused = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		// a letter in the number: neither a code nor a reset is asked for
		type(refused, R.id.phone, "1380000o001");
		refused.findViewById(R.id.get_code).performClick();
		assertEquals("手机号码为11位数字", ShadowToast.getTextOfLatestToast());
		// The button stays enabled, so no countdown has started.
		assertEquals(true, refused.findViewById(R.id.get_code).isEnabled());
		type(refused, R.id.code, "123456");
		type(refused, R.id.password, "newpass");
		// Clearing the earlier toast makes sure the next one comes from the reset tap itself.
		ShadowToast.reset();
		refused.findViewById(R.id.reset_btn).performClick();
		assertEquals("手机号码为11位数字", ShadowToast.getTextOfLatestToast());

		type(refused, R.id.phone, "13912345678");
		refused.findViewById(R.id.get_code).performClick();
		// A well-formed number that has no account is refused by the server.
		Phone.toast("该手机号未注册");

		FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		type(find, R.id.phone, "13800000001");
		find.findViewById(R.id.get_code).performClick();
		// The code exists only once the server has handled the request.
		Phone.waitFor(() -> server.lastSmsCode("13800000001") != null);
		assertEquals(false, find.findViewById(R.id.get_code).isEnabled()); // counting down

		String code = server.lastSmsCode("13800000001");
		// Same trick as in registration: a code sure to differ from the one sent.
		type(find, R.id.code, "000000".equals(code) ? "111111" : "000000");
		type(find, R.id.password, "newpass");
		find.findViewById(R.id.reset_btn).performClick();
		Phone.toast("验证码错误");

		type(find, R.id.code, code);
		find.findViewById(R.id.reset_btn).performClick();
		Phone.next(find, LoginActivity.class);
		// After the reset the old password is refused and only the new one logs in.
		LoginActivityTest.logIn(false, "13800000001", "123456");
		Phone.toast("账号或密码错误");
		Phone.next(LoginActivityTest.logIn(false, "13800000001", "newpass"), MainActivity.class);
	}
}
