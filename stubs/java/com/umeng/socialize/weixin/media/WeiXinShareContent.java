// A plain stand-in for the Umeng service, written for this project: nothing is sent anywhere.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
