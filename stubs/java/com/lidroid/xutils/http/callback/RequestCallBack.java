// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the stages of one request; every method is called on the main thread. */
public abstract class RequestCallBack<T> {

	/** Called before the request is made. */
	public void onStart() {
	}

	/** Called while a download runs; total is -1 when the server sends no length. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
