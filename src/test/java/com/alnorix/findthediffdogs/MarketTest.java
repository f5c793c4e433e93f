/*
 * Robolectric tests of the market screen: prices and coloured counts after loading, the failure
 * dialog when billing is unavailable, and a tap on a buy strip that starts a purchase. Each test
 * starts from Play.reset with a billing service that is available but does not pay.
 */
package com.alnorix.findthediffdogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.alnorix.findthediffdogs.util.IabHelper;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	@Before
	public void newInstall() {
		Play.reset();
	}

	private static View marketView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void loadingThenPricesAndCounts() {
		Play.save(0, 12, 3);
		Activity activity = Play.start(MarketActivity.class);
		// The loading dialog has closed by the time the prices are in.
		assertFalse(((ProgressDialog) Play.dialog()).isShowing());
		Map<String, Integer> texts = Play.drawnTexts(marketView(activity));
		assertTrue(texts.keySet().containsAll(Arrays.asList("$0.99", "$1.09", "$1.19", "$1.99", "$2.09",
				"$2.19", "$3.99", "$3.09", "$3.19")));
		// A zero count is drawn in red, while 12 and 3 are drawn in green, rgb(0, 176, 80).
		assertEquals(Color.RED, (int) texts.get("0"));
		assertEquals(Color.rgb(0, 176, 80), (int) texts.get("12"));
		assertEquals(Color.rgb(0, 176, 80), (int) texts.get("3"));
	}

	@Test
	public void failedSetupShowsOopsThatClosesMarket() {
		// With billing unavailable, setup fails and the Oops dialog's OK button finishes the
		// market.
		IabHelper.setServiceAvailable(false);
		Activity activity = Play.start(MarketActivity.class);
		Play.click(R.id.dialogButtonOK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapOnBuyStripStartsPurchase() {
		Activity activity = Play.start(MarketActivity.class);
		// The middle row's right strip: 5 freeze time.
		Play.tap(marketView(activity), 861, 368);
		assertEquals("5freeze_market", Global.inApp.getItem());
		assertEquals(5, Global.inApp.getItemIndex());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(InAppPurcaseGlobal.class.getName(), started.intent.getComponent().getClassName());
		// The purchase screen is started for a result with request code 1.
		assertEquals(1, started.requestCode);
	}
}
