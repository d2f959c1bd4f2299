package com.seltatro.pufa.utils;

import android.content.Context;

/**
 * dp、sp 与 px 的换算
 */
public class DisplayUtils {

	/**
	 * dp 转 px
	 */
	public static int dip2px(float dipValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * sp 转 px
	 */
	public static int sp2px(float spValue, Context context) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
