/*
 * Robolectric tests of the settings screen and the screens it opens: login state, avatar upload,
 * gallery picks, version check, feedback and web pages. `setUp` gives each test a fresh stub
 * server, a `ColumValue` view of the stored user and mounted external storage. `logInFrom` logs
 * the seeded account in and waits until the stored flag turns true. `get` fetches a URL over HTTP,
 * so stored paths and loaded pages are checked against what the server actually serves. `gallery`
 * builds a fake content-provider answer and is also used by the login tests.
 */
package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MainActivityTest.dialog;
import static com.seltatro.pufa.activity.MainActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.URLS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PufaServer;

/** The settings screen and the screens it opens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

	/**
	 * Kept to read what the server recorded, such as the feedback list.
	 */
	private PufaServer server;
	/**
	 * Reads the stored login state that the screens write.
	 */
	private ColumValue user;

	@Before
	public void setUp() throws Exception {
		server = Phone.server();
		user = new ColumValue(RuntimeEnvironment.getApplication());
		// Photo and download code needs external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps the view and returns the class name of the activity it starts. */
	private static String tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Consumes the started intent; if nothing was started this throws on null.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private static int shown(Activity screen, int id) {
		// Returns View.VISIBLE, INVISIBLE or GONE.
		return screen.findViewById(id).getVisibility();
	}

	/** Logs the seeded account in through the login screen that go_login opens. */
	private void logInFrom(SetupActivity setup) throws Exception {
		setup.findViewById(R.id.go_login).performClick();
		LoginActivity login = Phone.next(setup, LoginActivity.class);
		((EditText) login.findViewById(R.id.phone_number)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Waits on the stored flag rather than on a screen change, since the login screen here is
		// opened from settings.
		Phone.waitFor(() -> user.getIsLogin());
	}

	private static int width(ImageView image) {
		// 0 when no bitmap is shown yet, e.g. a placeholder drawable.
		return image.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static byte[] get(String url, String type) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The test fails on any status but 200.
		assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
		// The failure message is the actual content type.
		assertTrue(conn.getContentType(), conn.getContentType().startsWith(type));
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads 8192-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void profilePanelShowsTheServersFiguresAndLogoutClearsIt() throws Exception {
		// The controller is kept so pause and resume can run the screen's resume step again.
		ActivityController<SetupActivity> screen = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity setup = screen.get();
		assertEquals(View.VISIBLE, shown(setup, R.id.meiyoudenglu));
		assertEquals(View.GONE, shown(setup, R.id.answer));
		assertEquals(GetCodeActivity.class.getName(), tap(setup, R.id.go_register));
		// The avatar, tapped while logged out, opens the login screen.
		assertEquals(LoginActivity.class.getName(), tap(setup, R.id.login)); // the avatar

		logInFrom(setup);
		// a wrong quiz answer after the login changes the figures that the login stored
		DaTiYouJiangActivity quiz = Robolectric.buildActivity(DaTiYouJiangActivity.class).setup().get();
		// The quiz screen becomes visible once its question has loaded.
		Phone.waitFor(() -> quiz.findViewById(R.id.root_view).getVisibility() == View.VISIBLE);
		DaTiYouJiangActivityTest.tap(quiz, 1);
		Phone.waitFor(() -> dialog(quiz) != null);
		screen.pause().resume(); // back on the settings; the panel asks user/answer_info
		assertEquals(View.VISIBLE, shown(setup, R.id.yijingdenglu));
		View root = setup.getWindow().getDecorView();
		assertEquals("13800000001", text(root, R.id.usersname));
		// Waited on because the panel's figures arrive from the server after resume.
		Phone.waitFor(() -> "答题总数：41".equals(text(root, R.id.answer_num)));
		assertEquals("110", text(root, R.id.jinbi));
		assertEquals("正确率：73%", text(root, R.id.answer_accuracy));
		assertEquals(DuiHuanJiLuActivity.class.getName(), tap(setup, R.id.jilu_linear));

		// Logging out must clear every stored field of the account.
		setup.findViewById(R.id.exit).performClick();
		assertFalse(user.getIsLogin());
		// An empty joined string also proves that no field is null, since a null would join as
		// "null".
		assertEquals("", user.getToken() + user.getUid() + user.getName() + user.getHead_img_path()
				+ user.getAnswer_scale() + user.getLevel_name());
		assertEquals(0, user.getGold_num() + user.getTotal_answer_num() + user.getTrue_answer_num());
		// The user type falls back to 1, the account user.
		assertEquals(1, user.getUserType());
		assertEquals(View.VISIBLE, shown(setup, R.id.meiyoudenglu));
		// These views show only while logged in.
		for (int id : new int[] { R.id.answer, R.id.jilu_linear, R.id.exit }) {
			assertEquals(View.GONE, shown(setup, id));
		}
	}

	@Test
	public void croppedCameraPhotoBecomesTheAvatarAndAnUnknownUsersUploadIsRefused() throws Exception {
		ActivityController<SetupActivity> screen = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity setup = screen.get();
		logInFrom(setup);
		screen.pause().resume();
		ImageView avatar = (ImageView) setup.findViewById(R.id.login);
		// Waits until the seeded avatar, 96 pixels wide, has loaded.
		Phone.waitFor(() -> width(avatar) == 96); // the seeded avatar

		// the avatar opens the choice of camera or gallery; the camera writes an 80x60 photo
		avatar.performClick();
		Phone.waitFor(() -> dialog(setup) != null);
		dialog(setup).findViewById(R.id.choose_camera).performClick();
		Phone.camera(setup, 80, 60);
		// the crop screen saves the cropped square and returns its path, which is uploaded
		Intent cropped = Phone.crop(setup);
		Phone.toast("上传成功");
		String head = user.getHead_img_path();
		// The stored path must point into the image host's head folder.
		assertTrue(head, head.startsWith(URLS.IMGHOST + "upload/head/1_"));
		// The bytes the server serves for the new path must equal the cropped file given by the
		// PATH extra.
		assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra("PATH")).toPath()), get(head, "image/"));
		// The shorter side of the photo is 60, and 60 × 0.8 = 48.
		Phone.waitFor(() -> width(avatar) == 48); // the 80% square of the 80x60 photo
		Phone.waitFor(() -> dialog(setup) == null);

		// an account the server no longer has (registered before it restarted) picks from the gallery
		user.setUid("1000");
		// The stored uid was just set to one the server does not know.
		avatar.performClick();
		Phone.waitFor(() -> dialog(setup) != null);
		dialog(setup).findViewById(R.id.choose_photo).performClick();
		Intent gallery = shadowOf(setup).getNextStartedActivity();
		// The gallery is reached with ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://gallery/images/7"); // a gallery app's own provider
		// The answer's DATA column points at the cropped file, so the screen finds a real file to
		// crop.
		shadowOf(setup.getContentResolver()).setCursor(picked, gallery(MediaStore.Images.Media.DATA,
				cropped.getStringExtra("PATH")));
		shadowOf(setup).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Phone.crop(setup);
		Phone.toast("用户不存在，请重新登录");
		// The refused upload leaves the stored avatar path unchanged.
		assertEquals(head, user.getHead_img_path());
	}

	/** A gallery app's answer: the one column, and its row when given. */
	static BaseCursor gallery(String name, String... row) {
		// A one-column cursor; with no row given it is empty, and moveToFirst returns false.
		MatrixCursor c = new MatrixCursor(new String[] { name });
		if (row.length > 0) {
			c.addRow(row);
		}
		// Only these four methods are passed on to the matrix cursor.
		return new BaseCursor() {
			public int getColumnIndex(String column) {
				return c.getColumnIndex(column);
			}

			public int getColumnIndexOrThrow(String column) {
				return c.getColumnIndexOrThrow(column);
			}

			public boolean moveToFirst() {
				return c.moveToFirst();
			}

			public String getString(int column) {
				return c.getString(column);
			}
		};
	}

	@Test
	public void aCameraPhotoOutlivesTheScreenAndAGalleryPickWithNoFileIsReported() throws Exception {
		ActivityController<SetupActivity> screen = Robolectric.buildActivity(SetupActivity.class).setup();
		logInFrom(screen.get());
		// the settings screen is made anew while the camera is in front
		screen.get().findViewById(R.id.login).performClick();
		Phone.waitFor(() -> dialog(screen.get()) != null);
		dialog(screen.get()).findViewById(R.id.choose_camera).performClick();
		// `recreate` stands for the system making the screen anew while the camera runs; the photo
		// must reach the new instance.
		SetupActivity setup = screen.recreate().get();
		Phone.camera(setup, 80, 60);
		Phone.crop(setup);
		Phone.toast("上传成功");

		// picks from a gallery whose answer has no file column, no row, or no cursor at all
		BaseCursor[] answers = { gallery("_display_name", "7.jpg"), gallery(MediaStore.Images.Media.DATA), null };
		// The three answers are a wrong column, a right column with no row, and no cursor
		// registered at all; each must end in the same toast.
		for (int i = 0; i < answers.length; i++) {
			setup.findViewById(R.id.login).performClick();
			Phone.waitFor(() -> dialog(setup) != null);
			dialog(setup).findViewById(R.id.choose_photo).performClick();
			Intent gallery = shadowOf(setup).getNextStartedActivity();
			// A distinct URI per pass keeps one pass's cursor from answering another.
			Uri picked = Uri.parse("content://gallery/images/" + i);
			if (answers[i] != null) {
				shadowOf(setup.getContentResolver()).setCursor(picked, answers[i]);
			}
			// Clearing earlier toasts makes sure each pass shows its own.
			ShadowToast.reset();
			shadowOf(setup).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void versionCheckDownloadsOnlyANewerVersion() throws Exception {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		File apk = new File(Environment.getExternalStorageDirectory() + "/download/pufa/", "pufa1.1.apk");
		setup.findViewById(R.id.banben_linear).performClick(); // this build is 1, the server offers 2
		Phone.waitFor(() -> dialog(setup) != null);
		assertEquals("最新版本：1.1", text(dialog(setup), R.id.title));
		dialog(setup).findViewById(R.id.submit).performClick();
		// the server names the download pufa.apk; it is kept under the name the screen installs
		// from, and it is not signed like the app: it is deleted, not installed
		Phone.toast("更新失败");
		Phone.waitFor(() -> dialog(setup) == null);
		// The refused package must not be left on storage.
		assertFalse(apk.exists());
		// No install screen is started.
		assertNull(shadowOf(setup).getNextStartedActivity());

		// Registers this package as version code 2, so the server's offer is no longer newer.
		PackageInfo installed = new PackageInfo();
		installed.packageName = setup.getPackageName();
		installed.versionCode = 2;
		installed.versionName = "1.1";
		shadowOf(setup.getPackageManager()).installPackage(installed);
		setup.findViewById(R.id.banben_linear).performClick();
		Phone.toast("当前已是最新版本");
		// With nothing newer, no update dialog appears.
		assertNull(dialog(setup));
	}

	@Test
	public void feedbackIsKeptWithTheUserWhenLoggedIn() throws Exception {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.feedback_linear).performClick();
		FeedBackActivity feedback = Phone.next(setup, FeedBackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.feedback_et);
		feedback.findViewById(R.id.feedback_submit).performClick();
		// Empty input is refused on the screen without a request.
		assertEquals("请您先输入意见再提交！", ShadowToast.getTextOfLatestToast());
		text.setText("   "); // the screen sends spaces; the server refuses them
		feedback.findViewById(R.id.feedback_submit).performClick();
		Phone.toast("意见提交失败");
		// The screen stays open after a failed submit and finishes only on success.
		assertFalse(feedback.isFinishing());
		text.setText("希望增加错题本");
		feedback.findViewById(R.id.feedback_submit).performClick();
		Phone.toast("意见提交成功");
		assertTrue(feedback.isFinishing());

		logInFrom(setup);
		setup.findViewById(R.id.feedback_linear).performClick();
		feedback = Phone.next(setup, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_et)).setText("题目解析很有帮助");
		feedback.findViewById(R.id.feedback_submit).performClick();
		Phone.toast("意见提交成功");
		// The first entry was sent logged out and kept as typed; the second is kept with the
		// account's details prefixed.
		assertEquals(Arrays.asList("希望增加错题本", "13800000001(1): 题目解析很有帮助"), server.feedback());
	}

	@Test
	public void aboutUsAndHelpShowTheServersPages() throws Exception {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.guanyuwomen_linear).performClick();
		AboutUsActivity about = Phone.next(setup, AboutUsActivity.class);
		setup.findViewById(R.id.help_linear).performClick();
		HelpActivity help = Phone.next(setup, HelpActivity.class);
		// Each pair is the URL the WebView loaded and the heading its page must contain.
		String[][] pages = { { shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl(), "关于我们" },
				{ shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl(), "帮助" } };
		assertEquals(URLS.AboutUs, pages[0][0]);
		assertEquals(URLS.HLEP, pages[1][0]);
		for (String[] page : pages) {
			// Fetches each loaded URL from the server and checks the page by its heading.
			String html = new String(get(page[0], "text/html"), "UTF-8");
			assertTrue(html, html.contains("<h2>" + page[1] + "</h2>"));
		}
	}
}
