package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MeiRiRenWuActivityTest.open;
import static com.seltatro.pufa.activity.MeiRiRenWuActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gold shop (seeded: a book for 100 gold, a bag for 20 that asks for an address) and its records. */
@RunWith(RobolectricTestRunner.class)
public class JinBiDuiHuanActivityTest {

	/** Opens the shop from home and the details of the goods in row. */
	private static DuihuanDetailsActivity details(MainActivity home, int row) throws Exception {
		JinBiDuiHuanActivity shop = open(home, R.id.jinbi, JinBiDuiHuanActivity.class);
		ListView lv = (ListView) shop.findViewById(R.id.lv);
		// Three goods, and the third has none in stock.
		Phone.waitFor(() -> lv.getChildCount() == 3);
		assertEquals("库存：0", text(lv.getChildAt(2), R.id.kucun));
		// Row must be 0 or 1. The third has no stock.
		lv.performItemClick(lv.getChildAt(row), row, 0);
		return Phone.next(shop, DuihuanDetailsActivity.class);
	}

	@Test
	public void goodsShowTheirPhotosAndAreExchangedForGold() throws Exception {
		DuihuanDetailsActivity book = details(MeiRiRenWuActivityTest.logIn(), 0);
		assertTrue(text(book, R.id.content).startsWith("收录宪法"));
		assertEquals("1/3", text(book, R.id.tv));
		((View) book.findViewById(R.id.tv).getParent()).performClick();
		PhotoDetailsActivity photos = Phone.next(book, PhotoDetailsActivity.class);
		assertEquals("1/3", text(photos, R.id.photo_num_tv));
		((ViewPager) photos.findViewById(R.id.photo_pager)).setCurrentItem(1);
		assertEquals("2/3", text(photos, R.id.photo_num_tv));

		book.findViewById(R.id.buy).performClick();
		Phone.toast("兑换成功");
		book.findViewById(R.id.buy).performClick(); // 20 gold left
		Phone.toast("您的金币不足");
	}

	@Test
	public void goodsAskingForUserInfoAreExchangedWithItAndRecorded() throws Exception {
		MainActivity home = MeiRiRenWuActivityTest.logIn();
		DuihuanDetailsActivity bag = details(home, 1);
		bag.findViewById(R.id.buy).performClick();
		UserInfoActivity form = Phone.next(bag, UserInfoActivity.class);
		// An empty form is refused, starting with the name.
		form.findViewById(R.id.buy).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		String[] typed = { "张明", "13800000001", "上海市浦东新区世纪大道100号" };
		for (int i = 0; i < typed.length; i++) {
			((EditText) form.findViewById(i)).setText(typed[i]);
		}
		form.findViewById(R.id.buy).performClick();
		Phone.toast("兑换成功");
		// A successful exchange closes the form.
		assertTrue(form.isFinishing());

		// settings' 兑换记录: newest first, 12 a page, then the seeded 14 older ones
		SetupActivity setup = open(home, R.id.setup, SetupActivity.class);
		setup.findViewById(R.id.jilu_linear).performClick();
		DuiHuanJiLuActivity records = Phone.next(setup, DuiHuanJiLuActivity.class);
		ListView lv = (ListView) records.findViewById(R.id.lv);
		Phone.waitFor(() -> lv.getChildCount() == 12);
		assertEquals("兑换普法宣传帆布袋，消耗金币20个。姓名:张明;手机号码:13800000001;收货地址:上海市浦东新区世纪大道100号;",
				text(lv.getChildAt(0), R.id.title));
		// Calls the footer load directly instead of dragging.
		records.onFooterLoad((AbPullToRefreshView) records.findViewById(R.id.mPullRefreshView));
		// The new record plus the 14 seeded ones.
		Phone.waitFor(() -> lv.getChildCount() == 15);

		// a pull-down without a network, or with the server down, leaves the next pull working
		FaLvZiXunActivityTest.online(false);
		ChengJiActivityTest.pull(records, false);
		// The offline check shows its toast at once, so no wait is needed.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		FaLvZiXunActivityTest.online(true);
		Phone.serverDown();
		ChengJiActivityTest.pull(records, false);
		Phone.toast("与服务器交互失败");
		MeiRiRenWuActivityTest.logIn(); // the server back with its 14 seeded records, the login anew
		ChengJiActivityTest.pull(records, false);
		// Page 1 again: 12 of the 14 seeded records.
		Phone.waitFor(() -> lv.getChildCount() == 12);

		// a pull-up without a network asks again for the page it could not have
		AbPullToRefreshView pull = (AbPullToRefreshView) records.findViewById(R.id.mPullRefreshView);
		FaLvZiXunActivityTest.online(false);
		records.onFooterLoad(pull);
		FaLvZiXunActivityTest.online(true);
		records.onFooterLoad(pull);
		// All 14: the offline attempt did not move the page on, so the next one fetches page 2's 2
		// records.
		Phone.waitFor(() -> lv.getChildCount() == 14);
	}
}
