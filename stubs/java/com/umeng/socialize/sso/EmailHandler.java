// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.socialize.sso;

public class EmailHandler {

	public void addToSocialSDK() {
	}
}
