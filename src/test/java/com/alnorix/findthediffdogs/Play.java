package com.alnorix.findthediffdogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alnorix.findthediffdogs.util.IabHelper;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a player does: starts a screen, taps, waits, presses dialog buttons. */
class Play {
	// The differences of level 1 (assets/test.txt), in the 1280x960 picture's pixels.
	static final int[][] LEVEL1 = { { 192, 192 }, { 640, 240 }, { 1088, 192 }, { 384, 720 }, { 896, 768 } };
	// The helper buttons' centres in the 968x592 design space, which the test screen has.
	static final float[] HINT = { 505, 553 }, EXTRA = { 684, 553 }, FREEZE = { 864, 553 };

	/** A new install: the state that the screens share starts afresh and the store is unpaid. */
	static void reset() {
		Global.Settings.setLevel(1);
		Global.Settings.setSize("1");
		Global.help.setHint(0);
		Global.help.setMoreTime(0);
		Global.help.setFreeze(0);
		Global.gamesDone.zeroGames();
		Global.rate.rated = false;
		IabHelper.setPaying(false);
		IabHelper.setServiceAvailable(true);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
	}

	static void save(int hints, int extra, int freeze) {
		prefs().edit().putInt("HINT", hints).putInt("MORETIME", extra).putInt("FREEZE", freeze).commit();
	}

	static <T extends Activity> T start(Class<T> activity) {
		T started = Robolectric.buildActivity(activity).setup().get();
		idle(0);
		return started;
	}

	/** The game after its countdown: play has started. */
	static SpotView play() {
		SpotView view = start(GameActivity.class).spotView;
		idle(3);
		return view;
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void tap(View view, float x, float y) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		down.recycle();
		idle(0);
	}

	/** Taps difference i of level 1 on the left or the right picture. */
	static void tapDifference(View view, int i, boolean right) {
		tap(view, (right ? 496 : 35) + LEVEL1[i][0] * 437f / 1280, 78 + LEVEL1[i][1] * 414f / 960);
	}

	static void findAll(SpotView view) {
		for (int i = 0; i < 5; i++)
			tapDifference(view, i, i % 2 == 1);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(int buttonId) {
		dialog().findViewById(buttonId).performClick();
		idle(0);
	}

	/** The picture of the countdown dialog shown last. */
	static int countdownImage() {
		ImageView image = (ImageView) dialog().findViewById(R.id.imageView1);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The texts that the view draws, each with its colour. */
	static Map<String, Integer> drawnTexts(View view) {
		final Map<String, Integer> texts = new LinkedHashMap<String, Integer>();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.put(text, paint.getColor());
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}
}
