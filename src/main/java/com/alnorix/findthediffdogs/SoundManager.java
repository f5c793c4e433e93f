/*
 * Loads twelve effects into one static SoundPool and plays each by the id that load returned for
 * it. initSounds must run before any play method, because play uses mSoundPool directly.
 */
package com.alnorix.findthediffdogs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The game's sounds, loaded once into one SoundPool.
 */
public class SoundManager {
	private static SoundPool mSoundPool;
	private static int bought, page, hint, more, freeze, correct, incorrect, gameDone, timeUp,
			beepSec, beep, start;

	public static void initSounds(Context context) {
		// Later calls return at once, so the pool and its ids come from the first call's context.
		if (mSoundPool != null)
			return;
		// At most four sounds play at the same time on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// load returns the id at once while decoding goes on, so a sound played straight after
		// initSounds may not be ready yet.
		bought = mSoundPool.load(context, R.raw.bought, 1);
		page = mSoundPool.load(context, R.raw.page, 1);
		hint = mSoundPool.load(context, R.raw.hint, 1);
		more = mSoundPool.load(context, R.raw.more, 1);
		freeze = mSoundPool.load(context, R.raw.freeze, 1);
		correct = mSoundPool.load(context, R.raw.correct, 1);
		incorrect = mSoundPool.load(context, R.raw.incorrect, 1);
		gameDone = mSoundPool.load(context, R.raw.gamedone, 1);
		timeUp = mSoundPool.load(context, R.raw.timeup, 1);
		beepSec = mSoundPool.load(context, R.raw.beepsec, 1);
		beep = mSoundPool.load(context, R.raw.beep, 1);
		start = mSoundPool.load(context, R.raw.start, 1);
	}

	private static void play(int soundId) {
		// Plays at full volume on both channels, with priority 1, no loop and normal speed.
		mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
	}

	public static void playBought() {
		play(bought);
	}

	public static void playPage() {
		play(page);
	}

	public static void playHint() {
		play(hint);
	}

	public static void playMore() {
		play(more);
	}

	public static void playFreeze() {
		play(freeze);
	}

	public static void playCorrect() {
		play(correct);
	}

	public static void playIncorrect() {
		play(incorrect);
	}

	public static void playGameDone() {
		play(gameDone);
	}

	public static void playTimeUp() {
		play(timeUp);
	}

	public static void playBeepSec() {
		play(beepSec);
	}

	public static void playBeep() {
		play(beep);
	}

	public static void playStart() {
		play(start);
	}
}
