// A small replacement of AndBase's AbLogUtil, written for this project.
package com.ab.util;

import android.content.Context;
import android.util.Log;

public class AbLogUtil {

	/** Debug log tagged with the caller's class name. */
	public static void d(Context context, String message) {
		Log.d(context.getClass().getSimpleName(), message);
	}
}
