// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.socialize.bean;

/** Share platforms the app names. */
public enum SHARE_MEDIA {
	QQ, SINA, QZONE
}
