/*
 * Screen size in pixels, read from the default display through the window service.
 */
package com.seltatro.pufa.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸
 */
public class CommandUtils {

	/**
	 * 屏幕高度（px）
	 */
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		// A fresh DisplayMetrics per call, filled at call time, so a rotation between two calls
		// changes the values returned.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
