/*
 * Robolectric tests of purchases through InAppPurcaseGlobal and InAppPurcaseOffer, with IabHelper
 * set to pay or to refuse. Each purchase puts an item and its index into Global and then starts
 * the screen, which adds the pack's amount to Global.help, saves it and shows a thank-you or Oops
 * dialog.
 */
package com.alnorix.findthediffdogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alnorix.findthediffdogs.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * The position of each SKU is its item index: i % 3 picks hints, extra time or freeze, and i /
	 * 3 picks the size of the pack.
	 */
	private static final String[] SKUS = { "5hints_market", "2extra_market", "2freeze_market", "12hints_market",
			"5extra_market", "5freeze_market", "30hints_market", "10extra_market", "10freeze_market" };

	@Before
	public void newInstall() {
		Play.reset();
	}

	private static Activity buy(Class<? extends Activity> screen, int index) {
		Global.inApp.setItem(SKUS[index]);
		Global.inApp.setItemIndex(index);
		return Play.start(screen);
	}

	private static String dialogText() {
		// The message is the first child of the layout that holds the OK button.
		return ((TextView) ((android.view.ViewGroup) Play.dialog().findViewById(R.id.dialogButtonOK).getParent())
				.getChildAt(0)).getText().toString();
	}

	@Test
	public void paidPurchaseAddsItemAndSavesIt() {
		IabHelper.setPaying(true);
		Activity screen = buy(InAppPurcaseGlobal.class, 4);
		// Index 4, five extra time, is added to Global and saved to the preferences.
		assertEquals(5, Global.help.getMoreTime());
		assertEquals(5, Play.prefs().getInt("MORETIME", -1));
		assertEquals("Thank you! The purchase went through.", dialogText());
		Play.click(R.id.dialogButtonOK);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusedPurchaseShowsOops() {
		Activity screen = buy(InAppPurcaseGlobal.class, 0);
		assertEquals("Oops! The purchase did not go through.", dialogText());
		assertEquals(0, Global.help.getHint());
		Play.click(R.id.dialogButtonOK);
		assertTrue(screen.isFinishing());

		// On the offer screen OK is the buy button, so a refused payment leads to the Oops dialog.
		buy(InAppPurcaseOffer.class, 0);
		Play.click(R.id.dialogButtonOK);
		assertEquals("Oops! The purchase did not go through.", dialogText());
	}

	@Test
	public void eachIndexAddsItsAmount() {
		IabHelper.setPaying(true);
		int[][] added = { { 5, 0, 0 }, { 0, 2, 0 }, { 0, 0, 2 }, { 12, 0, 0 }, { 0, 5, 0 }, { 0, 0, 5 },
				{ 30, 0, 0 }, { 0, 10, 0 }, { 0, 0, 10 } };
		for (int i = 0; i < 9; i++) {
			// The counts are zeroed each round, so each result is that pack's amount alone.
			Global.help.setHint(0);
			Global.help.setMoreTime(0);
			Global.help.setFreeze(0);
			buy(InAppPurcaseGlobal.class, i);
			assertEquals(SKUS[i], added[i][0] + "," + added[i][1] + "," + added[i][2],
					Global.help.getHint() + "," + Global.help.getMoreTime() + "," + Global.help.getFreeze());
		}
		// Owned since the loop: consumed first, then bought again.
		buy(InAppPurcaseGlobal.class, 0);
		assertEquals(5, Global.help.getHint());
	}

	@Test
	public void offerShowsItemAndPriceAndBuysBonusPack() {
		IabHelper.setPaying(true);
		buy(InAppPurcaseOffer.class, 2);
		assertEquals("Out of Freeze Time?", ((TextView) Play.dialog().findViewById(R.id.textTitle)).getText().toString());
		assertEquals("$1.19", ((TextView) Play.dialog().findViewById(R.id.dialogButtonOK)).getText().toString());
		Play.click(R.id.dialogButtonOK);
		// The offer saves 3 freeze, one more than the 2 that the same pack adds through
		// InAppPurcaseGlobal.
		assertEquals(3, Play.prefs().getInt("FREEZE", -1));
		assertNotNull(Play.dialog().findViewById(R.id.dialogButtonOK));
		assertEquals("Thank you! The purchase went through.", dialogText());
	}

	@Test
	public void offerNoClosesScreen() {
		Activity screen = buy(InAppPurcaseOffer.class, 0);
		// Answering No to the offer finishes the screen without buying.
		Play.click(R.id.dialogButtonNo);
		assertTrue(screen.isFinishing());
	}
}
