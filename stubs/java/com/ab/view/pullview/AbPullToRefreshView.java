// A small replacement of AndBase's AbPullToRefreshView, written for this project.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the one scrolling view (list or scroll view) given in the layout. Pulling down while it
 * is at its top asks the header listener to refresh; pulling up while it is at its end asks the
 * footer listener to load more. A header above and a footer below the view, outside the bounds,
 * are brought in by scrolling this layout and show the state in text.
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int NONE = 0, HEADER = 1, FOOTER = 2;

	private TextView header;
	private TextView footer;
	private int barHeight;
	private int touchSlop;
	private float downY;
	private int pulling = NONE;
	private boolean busy;
	private boolean loadMoreEnable = true;
	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = newBar(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		lp.topMargin = -barHeight;
		addView(header, lp);
	}

	private TextView newBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footer = newBar(getContext());
		// A fixed height keeps the footer measured although it lies below the bounds.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void onHeaderRefreshFinish() {
		busy = false;
		scrollTo(0, 0);
	}

	public void onFooterLoadFinish() {
		busy = false;
		scrollTo(0, 0);
	}

	/** Starts a pull when the drag dy goes past the slop and the content cannot scroll that way. */
	private boolean startPull(float dy) {
		if (busy || getChildCount() < 3) {
			return false;
		}
		View content = getChildAt(1);
		if (dy > touchSlop && !content.canScrollVertically(-1)) {
			pulling = HEADER;
		} else if (dy < -touchSlop && loadMoreEnable && !content.canScrollVertically(1)) {
			pulling = FOOTER;
		}
		return pulling != NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return pulling != NONE || startPull(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == NONE && !startPull(dy)) {
				return true;
			}
			if (pulling == HEADER) {
				int y = (int) Math.max(0, dy) / 2;
				scrollTo(0, -y);
				header.setText(y >= barHeight ? "松开刷新" : "下拉刷新");
			} else {
				int y = (int) Math.max(0, -dy) / 2;
				scrollTo(0, y);
				footer.setText(y >= barHeight ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getAction() == MotionEvent.ACTION_UP;
			if (up && pulling == HEADER && -getScrollY() >= barHeight && headerListener != null) {
				busy = true;
				// A refresh starts again from page 1, so loading more is on until a short page.
				loadMoreEnable = true;
				scrollTo(0, -barHeight);
				header.setText("正在刷新...");
				headerListener.onHeaderRefresh(this);
			} else if (up && pulling == FOOTER && getScrollY() >= barHeight && footerListener != null) {
				busy = true;
				scrollTo(0, barHeight);
				footer.setText("正在加载...");
				footerListener.onFooterLoad(this);
			} else if (!busy) {
				scrollTo(0, 0);
			}
			pulling = NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
