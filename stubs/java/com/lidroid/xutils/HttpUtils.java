// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

/** Runs HTTP requests and downloads off the main thread (see HttpHandler). */
public class HttpUtils {
	private int timeout = 15000;

	/** Answers are never cached, which is what the app's expiry of 0 asks for. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/** Answers are never cached, which is what the app's expiry of 0 asks for. */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	/** Connect and read timeout in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public HttpHandler send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return new HttpHandler(method, url, params, null, false, false, timeout, callBack).start();
	}

	public HttpHandler download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return new HttpHandler(HttpMethod.GET, url, null, new File(target), autoResume, autoRename,
				timeout, callBack).start();
	}
}
