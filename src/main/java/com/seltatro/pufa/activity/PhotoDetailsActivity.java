/*
 * Pages through a list of ImageInfo passed in the "img" extra, with one full-screen ImageView per
 * page and a counter reading current over total. The adapter makes each page's view when the pager
 * asks for it and removes the view when the pager drops it. The page listener keeps the counter in
 * step with the page shown.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.ImageInfo;

import java.util.List;

/**
 * 商品图片大图浏览：左右滑动切换，显示“当前/总数”
 */
public class PhotoDetailsActivity extends Activity {

	private ViewPager pager;
	private TextView num;
	private List<ImageInfo> list;
	private BitmapUtils bitmapUtils;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_detail_layout);
		// 每项的 img 已是完整的图片地址
		list = (List<ImageInfo>) getIntent().getSerializableExtra("img");
		bitmapUtils = new BitmapUtils(this);
		num = (TextView) findViewById(R.id.photo_num_tv);
		// The pager opens on the first page, so the counter starts at 1.
		num.setText(1 + "/" + list.size());
		pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new PhotoAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the third page reads 3 over the total.
				num.setText((position + 1) + "/" + list.size());
			}
		});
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

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PhotoDetailsActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// BitmapUtils loads the address into the view, which is used as given with no host
			// prefix.
			bitmapUtils.display(iv, list.get(position).getImg());
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the pager drop pages that have gone far off screen.
			container.removeView((View) object);
		}
	}
}
