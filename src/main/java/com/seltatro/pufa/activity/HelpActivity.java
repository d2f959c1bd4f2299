/*
 * Shows the help page through the about-page screen. Its constructor runs after the parent's field
 * initializers, so its title and address replace those values before onCreate reads them.
 */
package com.seltatro.pufa.activity;

import com.seltatro.pufa.utils.URLS;

/**
 * 帮助：显示服务器提供的页面
 */
public class HelpActivity extends AboutUsActivity {

	public HelpActivity() {
		title = "帮助";
		url = URLS.HLEP;
	}
}
