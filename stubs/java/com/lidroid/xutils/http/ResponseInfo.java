// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils.http;

/** A successful answer: the body read as UTF-8 text, or the downloaded file. */
public class ResponseInfo<T> {
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
