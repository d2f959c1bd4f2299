package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.CommandUtils;
import com.seltatro.pufa.utils.URLS;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The legal news: type tabs, each type's list and banner, paging, the offline cache, the detail page. */
@RunWith(RobolectricTestRunner.class)
public class FaLvZiXunActivityTest {

	/**
	 * Title of the first item of the first type. It heads both the list and the banner.
	 */
	static final String FIRST = "全国人大常委会审议通过民法典婚姻家庭编解释";

	/** Opens the news screen the way the home screen does, after it has saved the screen width. */
	private static FaLvZiXunActivity open() {
		// Saves the width as home does, because here the screen is opened without home.
		new ColumValue(RuntimeEnvironment.getApplication())
				.setScreenWidth(CommandUtils.getScreenWidth(RuntimeEnvironment.getApplication()));
		return Robolectric.buildActivity(FaLvZiXunActivity.class).setup().get();
	}

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline, and a connected Wi-Fi network as online. The
		// state stays set on the application's manager until it is changed again.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The tab titles shown above the pages. */
	private static List<String> tabs(FaLvZiXunActivity news) {
		// The first child of the tabs view is the row that holds one TextView per tab.
		ViewGroup row = (ViewGroup) ((ViewGroup) news.findViewById(R.id.tabs)).getChildAt(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			out.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		return out;
	}

	private static void tab(FaLvZiXunActivity news, int position) {
		((ViewGroup) ((ViewGroup) news.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
	}

	/** The view of the pager's page for the type at position, once the pager has its pages. */
	private static View page(FaLvZiXunActivity news, int position) throws Exception {
		ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
		// Waits both for the pager to get an adapter and for the fragment at that position to have
		// its view.
		Phone.waitFor(() -> pager.getAdapter() != null
				&& ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** The titles of the rows the page's list shows. */
	private static List<String> rows(View page) {
		ListView list = (ListView) page.findViewById(R.id.mListView);
		List<String> out = new ArrayList<String>();
		// Only the rows that are laid out, not the adapter's whole count.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), R.id.title));
		}
		return out;
	}

	private static ImageView image(ListView list, int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.list_item_img);
	}

	/** A finger drag of dy pixels over the page, scrolled to the end it pulls at, released or not. */
	private static void drag(View page, int dy, boolean release) {
		// For a pull-down the content is scrolled to the top. For a pull-up it is scrolled by a
		// large offset to the bottom.
		page.findViewById(R.id.scr).scrollTo(0, dy > 0 ? 0 : 100000);
		View pull = page.findViewById(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		// The finger starts 20 px inside the edge it moves away from.
		int y = dy > 0 ? 20 : pull.getHeight() - 20;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Moves a quarter of the way first, then the rest: with dy -400 the finger goes 100 px up,
		// then 400 px in total.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 4, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		// Left unreleased, the footer stays as the pull left it, so its scroll can be checked.
		if (release) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + dy, 0));
		}
	}

	/** What the server answers at url. */
	private static String get(String url) throws Exception {
		// The "\\A" delimiter makes the whole body one token. An empty body makes next() throw.
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		String body = in.next();
		in.close();
		return body;
	}

	@Test
	public void typesListsBannerDetailAndShare() throws Exception {
		Phone.server();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.falv).performClick();
		FaLvZiXunActivity news = Phone.next(home, FaLvZiXunActivity.class);
		View page = page(news, 0);
		assertEquals("[法治要闻, 普法动态, 以案说法]", tabs(news).toString());
		Phone.waitFor(() -> rows(page).size() == 12);
		assertEquals(FIRST, rows(page).get(0));
		ListView list = (ListView) page.findViewById(R.id.mListView);
		Phone.waitFor(() -> image(list, 0).getDrawable().getIntrinsicWidth() == 320); // the server's image
		assertEquals(View.GONE, image(list, 3).getVisibility()); // item 4 has none
		View banner = page.findViewById(R.id.mAbSlidingPlayView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(FIRST, text(banner, R.id.tv));

		// a banner page and a list row open the detail page, which shows the server's page
		((View) banner.findViewById(R.id.tv).getParent()).performClick();
		// A click on the banner page opens the details of its item.
		NewsDetailsActivity details = Phone.next(news, NewsDetailsActivity.class);
		String shown = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(get(shown).contains("<h2>" + FIRST + "</h2>"));

		list.performItemClick(list.getChildAt(4), 4, 0);
		details = Phone.next(news, NewsDetailsActivity.class);
		shown = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(get(shown).contains("<h2>" + rows(page).get(4) + "</h2>"));

		details.findViewById(R.id.share).performClick();
		Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a space, then the details URL with the item's id. The row
		// at index 4 has id 5.
		assertEquals(rows(page).get(4) + " " + URLS.NEWS_DEAILS + "?id=5", send.getStringExtra(Intent.EXTRA_TEXT));

		// the third type has no hot items: its list without a banner
		tab(news, 2);
		View third = page(news, 2);
		Phone.waitFor(() -> rows(third).size() == 3);
		assertEquals(View.GONE, third.findViewById(R.id.mAbSlidingPlayView).getVisibility());
	}

	@Test
	public void pullUpLoadsPagesUntilAShortOneAndPullDownStartsAgain() throws Exception {
		Phone.server();
		FaLvZiXunActivity news = open();
		View page = page(news, 0);
		Phone.waitFor(() -> rows(page).size() == 12);

		drag(page, -400, true);
		// 12 + 5: page 2 is short, so it is the last page.
		Phone.waitFor(() -> rows(page).size() == 17);
		assertEquals("法律援助法实施两周年工作综述", rows(page).get(16));

		// page 2 held 5 items: pulling up no longer brings the footer in
		drag(page, -400, false);
		// A scroll of 0 means the footer was not pulled in, so no load is started.
		assertEquals(0, page.findViewById(R.id.mPullRefreshView).getScrollY());

		drag(page, 400, true);
		Phone.waitFor(() -> rows(page).size() == 12);
		assertEquals(FIRST, rows(page).get(0));

		// after the pull-down, pulling up brings page 2 again
		drag(page, -400, true);
		Phone.waitFor(() -> rows(page).size() == 17);

		// and so it does on the page made anew after a round trip to another tab
		tab(news, 2);
		ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
		Phone.waitFor(() -> {
			pager.computeScroll(); // what each frame does while the pager slides
			// Once the old page has left the pager, going back to the tab builds a new page.
			return page.getParent() == null;
		});
		tab(news, 0);
		View again = page(news, 0);
		Phone.waitFor(() -> rows(again).size() == 12);
		drag(again, -400, true);
		Phone.waitFor(() -> rows(again).size() == 17);
	}

	@Test
	public void aPullThatFailsEndsSoTheNextOneWorks() throws Exception {
		Phone.server();
		View page = page(open(), 0);
		Phone.waitFor(() -> rows(page).size() == 12);
		View pull = page.findViewById(R.id.mPullRefreshView);

		// the server is down: a pull-down and a pull-up each fail and end
		Phone.serverDown();
		drag(page, 400, true);
		// A scroll back to 0 means the pull view let go: the failed refresh has ended.
		Phone.waitFor(() -> pull.getScrollY() == 0);
		drag(page, -400, true);
		Phone.waitFor(() -> pull.getScrollY() == 0);
		// Both pulls fail, and only the latest toast is checked.
		assertEquals("与服务器交互失败", ShadowToast.getTextOfLatestToast());

		// back up, the next pull-up brings page 2
		Phone.server();
		drag(page, -400, true);
		Phone.waitFor(() -> rows(page).size() == 17);
	}

	@Test
	public void offlineShowsWhatWasCached() throws Exception {
		Phone.server();
		online(false);
		FaLvZiXunActivity news = open();
		// The leading space is part of this toast's text.
		Phone.waitFor(() -> " 网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, news.findViewById(R.id.tv_tishi).getVisibility());
		// With nothing cached yet, no tabs are shown.
		assertEquals(0, tabs(news).size());

		online(true);
		View page = page(open(), 0);
		Phone.waitFor(() -> rows(page).size() == 12);

		// a pull-up offline shows page 1's copy, so the next one online brings page 2
		online(false);
		drag(page, -400, true);
		online(true);
		drag(page, -400, true);
		Phone.waitFor(() -> rows(page).size() == 17);

		online(false);
		news = open();
		View cached = page(news, 0);
		assertEquals("[法治要闻, 普法动态, 以案说法]", tabs(news).toString());
		Phone.waitFor(() -> rows(cached).size() == 12);
		assertEquals(FIRST, rows(cached).get(0));
		assertEquals(FIRST, text(cached.findViewById(R.id.mAbSlidingPlayView), R.id.tv));
		// The hint is hidden when cached data is shown.
		assertEquals(View.GONE, news.findViewById(R.id.tv_tishi).getVisibility());

		// a network that fails shows the cached types too
		online(true);
		// Online but with the server down, so the failure path is taken rather than the offline
		// one, and it still shows the cache.
		Phone.serverDown();
		FaLvZiXunActivity failed = open();
		Phone.toast("与服务器交互失败");
		assertEquals("[法治要闻, 普法动态, 以案说法]", tabs(failed).toString());
	}
}
