/*
 * Loads one sound effect from raw resources into a SoundPool of up to ten streams and plays it by
 * slot number; the constructor fills only slot 0 of the four.
 */
package com.valnoto.android.timestampr.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valnoto.android.timestampr.R;

public class soundGetter {
	private SoundPool sp = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
	private int[] sid = new int[4];
	// リソースフォルダrawの効果音を読み込む
	public soundGetter(Context mcon){
		sid[0] = sp.load(mcon, R.raw.se_maoudamashii_se_pc01, 1);
	}
	// 音を鳴らす。
	public void play(int num){
		// Plays at full volume on both channels, without looping, at normal rate.
		sp.play(sid[num], 1.0f, 1.0f, 0, 0, 1.0f);
	}

}
