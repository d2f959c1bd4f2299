// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, by address. */
public class UMImage {

	public UMImage(Context context, String url) {
	}
}
