// A small replacement of AndBase's AbToastUtil, written for this project.
package com.ab.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

	/** Shows text in a short toast. */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
