package com.seltatro.pufa.servier;

import com.seltatro.pufa.R;

/**
 * 回答错误的提示音, played once. Starts playing when the service is created and stops when it is stopped.
 */
public class cuoservier extends Myservier {

	public cuoservier() {
		// Set in the constructor so that Myservier.onCreate already sees it.
		sound = R.raw.wrong;
		looping = false;
	}
}
