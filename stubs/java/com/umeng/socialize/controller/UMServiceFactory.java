// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
