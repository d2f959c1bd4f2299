/*
 * Keeps pager and strip in step through one PageListener: scroll callbacks set currentPosition and
 * currentPositionOffset, which onDraw reads to slide the indicator, and scroll the strip after the
 * moving tab; selection callbacks set selectedPosition, which updateTabStyles turns into text
 * colours. setViewPager must come after the pager has its adapter, since it reads the page count
 * and titles once. Setters store their value and either redraw or restyle the existing tabs, and
 * setViewPager applies stored values to the tabs it builds.
 */
package com.seltatro.pufa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatro.pufa.R;

/**
 * A scrolling row of tabs for a ViewPager: one tab per page titled with the adapter's
 * getPageTitle, a tap on a tab shows its page, and an indicator line under the current tab
 * follows the pager as it scrolls. Sizes and colours come from the pstsXxx attributes or the
 * setters.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();

	private int indicatorColor;
	private int underlineColor;
	private int dividerColor;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackgroundResId;
	private boolean shouldExpand;
	private boolean textAllCaps;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor;
	/**
	 * Last X sent to scrollTo, so repeated scroll callbacks with the same target are skipped.
	 */
	private int lastScrollX;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to the strip's width when the tabs are narrower, which gives
		// weighted tabs room when shouldExpand is set.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFF666666);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, 0x1A000000);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * density));
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) (1 * density));
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, (int) (12 * density));
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (24 * density));
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, (int) (52 * density));
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, false);
		// Read after indicatorColor so that, when absent, the selected text takes the indicator's
		// colour.
		selectedTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor, indicatorColor);
		a.recycle();

		// Fixed at 14sp with no attribute, converted to pixels once; setTextSize later replaces it
		// with a pixel value.
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		rectPaint.setAntiAlias(true);
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(1 * density);
	}

	/** Binds the strip to a pager that already has its adapter, and builds one tab per page. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The pager keeps a single listener through this setter, so a listener set on the pager
		// afterwards with setOnPageChangeListener replaces the strip's.
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		// Throws if the pager has no adapter yet; the count is read once, so pages added later get
		// no tab until setViewPager runs again.
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = pager.getAdapter().getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// With shouldExpand every tab gets width 0 and weight 1, so they share the width
			// equally; otherwise each tab wraps its text.
			tabsContainer.addView(tab, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		updateTabStyles();
		// Tabs have no positions until laid out, so the first scroll is posted to run later, after
		// the new tabs have had a chance to be laid out.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			}
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setAllCaps(textAllCaps);
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// The first tab at rest scrolls to 0; any other target is pulled back by scrollOffset so
		// the tab sits that far from the left edge. With scrollOffset 104px, a tab whose left is
		// 600 gives 496, and negative results are clamped by the scroll view.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();

		// indicator under the current tab, sliding towards the next one while the pager scrolls
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Slides towards the next tab: current spanning 0 to 200, next 200 to 350 and offset 0.5
		// give a line from 100 to 275; the last tab has no next, so it is skipped.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
			lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// thin line along the whole strip
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator, so it covers the indicator's bottom underlineHeight pixels;
		// it spans the whole container, tabs scrolled out of view included.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// dividers between the tabs
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of every tab but the last, inset by dividerPadding top and
		// bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Pixel offset into the current tab: 0.25 of the way across a 200px tab is 50.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, snaps the strip to the selected tab's resting position,
				// dropping any offset left from the drag.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	}

	public void setIndicatorColorResource(int resId) {
		// Only a redraw is needed, because onDraw reads the indicator colour each time.
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	/** Left and right padding of each tab, in pixels. */
	public void setTabPaddingLeftRight(int paddingPx) {
		tabPadding = paddingPx;
		// Restyles existing tabs at once; before setViewPager tabCount is 0, so the value is only
		// stored and applied when tabs are built.
		updateTabStyles();
	}

	/** Tab text size, in pixels. */
	public void setTextSize(int textSizePx) {
		// Pixels, not sp: 28 means 28px whatever the density.
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		selectedTabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}
}
