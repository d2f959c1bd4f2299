// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

/** Usage statistics: not collected. */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
