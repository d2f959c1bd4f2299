package com.seltatro.pufa.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltatro.pufa.R;

/**
 * The screens' title bar: a centred title and a back button on the left that closes the
 * activity. The back button is hidden until setBackButton(true).
 */
public class TitleBarView extends RelativeLayout {
	private ImageView back;
	private TextView title;

	public TitleBarView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// A background given in XML is kept; title_bg is applied only when none was set.
		if (getBackground() == null) {
			setBackgroundResource(R.color.title_bg);
		}
		// Converts 12dp to pixels, for example 24 px at density 2.0; the int cast drops any
		// fraction.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

		back = new ImageView(context);
		back.setImageResource(R.drawable.back_nor);
		back.setPadding(padding, 0, padding, 0);
		back.setVisibility(View.GONE);
		// The cast requires the view to be created with an Activity as its context, or the click
		// throws ClassCastException.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		// MATCH_PARENT height makes the button's tap area span the whole bar height.
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		addView(back, backParams);

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		title.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred on the bar itself, so the title's position does not change when the back button
		// is shown or hidden.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(title, titleParams);
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

	/** Shows (true) or hides (false) the back button. */
	public void setBackButton(boolean show) {
		back.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
