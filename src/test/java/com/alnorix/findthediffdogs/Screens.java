package com.alnorix.findthediffdogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts a screen under Robolectric, the host, and writes a PNG of it as drawn into target/. Not a
 * test: the README's start commands run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Screens {

	private static void writePng(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The game, once its countdown is over and play has started. */
	@Test
	public void game() throws Exception {
		writePng((Activity) Play.play().getContext(), "game");
	}

	/** The market, once its prices are in. */
	@Test
	public void market() throws Exception {
		writePng(Play.start(MarketActivity.class), "market");
	}
}
