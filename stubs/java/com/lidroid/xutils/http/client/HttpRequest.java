// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils.http.client;

/** Holds the request methods that HttpUtils.send accepts. */
public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
