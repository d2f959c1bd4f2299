package com.seltatro.pufa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading indicator (spinner and text) shown over a page until it has loaded.
 */
public class LoadingProgress extends LinearLayout {

	public LoadingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(0xFF666666);
		addView(text);
	}

	/** The page has loaded: the indicator goes away. */
	public void loadingSuccess() {
		// GONE rather than INVISIBLE, so the indicator takes no space; nothing in this class shows
		// it again.
		setVisibility(GONE);
	}
}
