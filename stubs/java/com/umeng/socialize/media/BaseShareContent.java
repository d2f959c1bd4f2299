// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.socialize.media;

/** Content for one share platform; the stand-in share sheet does not use it. */
public class BaseShareContent {

	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
