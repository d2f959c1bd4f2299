package com.seltatro.pufa.servier;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.seltatro.pufa.R;

/**
 * 答题计时背景音，答题期间循环播放. Starts playing when the service is created and stops when it is stopped.
 */
public class Myservier extends Service {

	private MediaPlayer player;
	/** 播放的声音和是否循环；Rightservier、cuoservier 换成各自的提示音 */
	protected int sound = R.raw.yzdd;
	protected boolean looping = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// sound and looping are read here, after a subclass constructor has set them; changing
		// them later does not affect this player.
		player = MediaPlayer.create(this, sound);
		player.setLooping(looping);
		player.start();
	}

	@Override
	public void onDestroy() {
		player.stop();
		player.release();
		super.onDestroy();
	}
}
