/*
 * Builds its whole layout in code: a transparent window holding a vertical, centred panel with a
 * spinner and a text line, which setText changes later.
 */
package com.seltatro.pufa.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Waiting dialog: a spinner with a line of text under it on a dark rounded panel.
 */
public class LoadingDialog extends Dialog {
	private TextView text;

	public LoadingDialog(Context context) {
		super(context);
		// Must precede setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears the default window frame so only the rounded panel shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		float density = context.getResources().getDisplayMetrics().density;
		// Dimensions scale with density: at density 2 the 20dp padding is 40px and the corner
		// radius 16px.
		int padding = (int) (20 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		layout.addView(new ProgressBar(context));
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, (int) (10 * density), 0, 0);
		text.setText("加载中...");
		layout.addView(text);

		setContentView(layout);
		// Outside taps no longer dismiss it; the back key still cancels, as setCancelable is left
		// at its default.
		setCanceledOnTouchOutside(false);
	}

	/** Replaces the text under the spinner. */
	public void setText(String msg) {
		text.setText(msg);
	}
}
