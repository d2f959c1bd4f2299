// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils.exception;

/** The failure handed to RequestCallBack.onFailure: an HTTP error answer or an I/O error. */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
