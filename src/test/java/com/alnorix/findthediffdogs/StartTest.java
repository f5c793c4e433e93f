/*
 * Robolectric tests that both screens start in landscape and full screen, with the counts saved in
 * the preferences loaded into Global. The game test also checks that the view is the content, that
 * the interstitial exists, and that the countdown timer is gone after the activity is destroyed.
 */
package com.alnorix.findthediffdogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void savedCounts() {
		Play.reset();
		// The saved counts 3, 2 and 1 must turn up in Global once either screen starts.
		Play.save(3, 2, 1);
	}

	private static void assertFullScreenLandscape(Activity activity) throws Exception {
		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		// The orientation is read from the activity's declared info, not from the live window.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(3, Global.help.getHint());
		assertEquals(2, Global.help.getMoreTime());
		assertEquals(1, Global.help.getFreeze());
	}

	@Test
	public void gameStartsWithSavedCountsAndStopsTimerWhenLeft() throws Exception {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		Play.idle(0);
		GameActivity activity = game.get();
		assertFullScreenLandscape(activity);
		assertSame(activity.spotView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// onCreate creates the interstitial before any game ends.
		assertNotNull(SpotView.interstitial);
		game.pause().stop().destroy();
		// Once the activity has been paused, stopped and destroyed, the view's countdown timer
		// field is null.
		assertNull(activity.spotView.GameCDTimer);
	}

	@Test
	public void marketStartsWithSavedCounts() throws Exception {
		Activity activity = Play.start(MarketActivity.class);
		assertFullScreenLandscape(activity);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof MarketView);
	}
}
