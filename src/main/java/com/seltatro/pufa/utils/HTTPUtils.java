/*
 * Shares one lazily created xUtils HttpUtils client across the app, with response caching off and
 * a timeout of 10,000 ms, that is 10 seconds.
 */
package com.seltatro.pufa.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

public class HTTPUtils {
	private static final int BUFFER_SIZE = 1024;
	public HttpUtils hu;
	public static HTTPUtils http;

	public static HTTPUtils getInstance(Context context) {
		if (http == null) {
			http = new HTTPUtils(context);
		}
		return http;
	}

	public HTTPUtils(Context context) {
		hu = new HttpUtils();
		// An expiry of 0 keeps cached responses from being reused.
		hu.configCurrentHttpCacheExpiry(0);
		hu.configDefaultHttpCacheExpiry(0);
		hu.configTimeout(10000);
	}

	public HttpUtils getHttp() {
		return hu;
	}
}
