package com.seltatro.pufa.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The "get code" button. When a click's listener calls setLenght, the button counts that many
 * milliseconds down once the listener returns: it is disabled and shows the seconds left
 * followed by the after-text, then shows the before-text and is enabled again.
 */
public class TimeButton extends Button implements View.OnClickListener {
	private String textAfter = "秒后重新获取";
	private String textBefore = "点击获取验证码";
	/** Length asked for by the current click; 0 when the click did not ask for a countdown. */
	private long lenght;
	private OnClickListener listener;
	private CountDownTimer timer;

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The button is its own click listener; the override below stores the caller's listener
		// instead of replacing this one.
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// Reset on every click, so a length set on an earlier click does not start another
		// countdown.
		lenght = 0;
		if (listener != null) {
			listener.onClick(v);
		}
		// A length of 0 or less starts no countdown.
		if (lenght > 0) {
			start(lenght);
		}
	}

	private void start(long millis) {
		setEnabled(false);
		// Example: 60000 ms shows "60" followed by textAfter.
		setText(millis / 1000 + textAfter);
		timer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Adding 999 rounds up, so 1500 ms left shows 2 and 1 to 999 ms show 1; 0 never
				// shows before onFinish.
				setText((millisUntilFinished + 999) / 1000 + textAfter);
			}

			@Override
			public void onFinish() {
				setEnabled(true);
				setText(textBefore);
			}
		}.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the countdown so it does not keep updating a button that has left the window.
		if (timer != null) {
			timer.cancel();
		}
	}

	/** Text after the seconds left while counting down. */
	public TimeButton setTextAfter(String text) {
		textAfter = text;
		return this;
	}

	/** Text shown once the countdown is over. */
	public TimeButton setTextBefore(String text) {
		textBefore = text;
		return this;
	}

	/** Countdown length in milliseconds; the countdown starts when the click's listener returns. */
	public TimeButton setLenght(long millis) {
		lenght = millis;
		return this;
	}
}
