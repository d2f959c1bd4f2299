// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

/** Shares the text given to setShareContent through the system share sheet. */
public class UMSocialService {

	/** Share panel settings: not used by the system share sheet. */
	public static class Config {
		public void setPlatformOrder(SHARE_MEDIA... platforms) {
		}
	}

	private final Config config = new Config();
	private String text;

	public Config getConfig() {
		return config;
	}

	/** Content for one platform: the system share sheet takes only the plain text. */
	public void setShareMedia(BaseShareContent content) {
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
