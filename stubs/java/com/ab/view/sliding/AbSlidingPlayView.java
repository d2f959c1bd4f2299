// A small replacement of AndBase's AbSlidingPlayView, written for this project.
package com.ab.view.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A banner of pages: a ViewPager above a row of dots marking the current page. addView adds a
 * page and removeAllViews clears them; startPlay turns to the next page every few seconds.
 */
public class AbSlidingPlayView extends LinearLayout {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private static final int PLAY_DELAY = 5000;

	/** Layout of the dot row; a height of 0 hides it. */
	public LinearLayout.LayoutParams navLayoutParams;

	private ViewPager pager;
	private LinearLayout navLayout;
	private final List<View> pages = new ArrayList<View>();
	private AbOnItemClickListener itemClickListener;
	private final Handler handler = new Handler();
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
			}
			handler.postDelayed(this, PLAY_DELAY);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Pages come and go as a whole, so every page is rebuilt on a change.
				return POSITION_NONE;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		navLayout = new LinearLayout(context);
		int pad = dp(5);
		navLayout.setPadding(pad, pad, pad, pad);
		navLayout.setGravity(Gravity.CENTER);
		navLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		super.addView(navLayout, -1, navLayoutParams);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** Adds a page at the end; a click on it reports its index. */
	@Override
	public void addView(View page) {
		pages.add(page);
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(pages.indexOf(v));
				}
			}
		});
		View dot = new View(getContext());
		LayoutParams lp = new LayoutParams(dp(6), dp(6));
		lp.setMargins(dp(3), 0, dp(3), 0);
		navLayout.addView(dot, lp);
		pager.getAdapter().notifyDataSetChanged();
		showDot(pager.getCurrentItem());
	}

	/** Removes all pages. */
	@Override
	public void removeAllViews() {
		// Back to the first page while pages remain: the pager keeps its page number when empty.
		pager.setCurrentItem(0, false);
		pages.clear();
		navLayout.removeAllViews();
		pager.getAdapter().notifyDataSetChanged();
	}

	private void showDot(int position) {
		for (int i = 0; i < navLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			navLayout.getChildAt(i).setBackground(dot);
		}
	}

	/** gravity places the dots along the row, e.g. Gravity.END. */
	public void setNavHorizontalGravity(int gravity) {
		navLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void startPlay() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, PLAY_DELAY);
	}

	public void stopPlay() {
		handler.removeCallbacks(next);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlay();
	}
}
