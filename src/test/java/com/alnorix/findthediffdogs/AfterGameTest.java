/*
 * Robolectric tests of what follows a finished level: the buy-hints button, the purchase offer
 * after a second game, the rate prompt after a third game, and the interstitial once the player
 * has rated. Each test starts from Play.reset, and the games counter is raised beforehand to
 * choose which game is ending.
 */
package com.alnorix.findthediffdogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alnorix.findthediffdogs.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AfterGameTest {

	@Before
	public void newInstall() {
		Play.reset();
	}

	/** Plays a level to its end and waits for the result dialog. */
	private static SpotView finishGame() {
		SpotView view = Play.play();
		Play.findAll(view);
		// The result dialog appears only after a two-second wait once the last difference is
		// found.
		Play.idle(2);
		return view;
	}

	/** Two games already played: the one finished here is the third. */
	private static SpotView finishThirdGame() {
		Global.gamesDone.incGames();
		Global.gamesDone.incGames();
		return finishGame();
	}

	private static Intent nextStarted(SpotView view) {
		return shadowOf((Activity) view.getContext()).getNextStartedActivity();
	}

	@Test
	public void buyButtonStartsFiveHintsPurchase() {
		SpotView view = finishGame();
		Play.click(R.id.dialogButtonBuyHints);
		assertEquals(InAppPurcase5hints.class.getName(), nextStarted(view).getComponent().getClassName());
		// A different item is set before the screen starts, to check that InAppPurcase5hints puts
		// in its own item and index; five hints are still what gets saved.
		Global.inApp.setItem("10freeze_market");
		Global.inApp.setItemIndex(8);
		IabHelper.setPaying(true);
		Play.start(InAppPurcase5hints.class);
		assertEquals(5, Play.prefs().getInt("HINT", -1));
	}

	@Test
	public void secondGameOffersFirstItemAtZero() {
		Global.gamesDone.incGames();
		SpotView view = finishGame();
		assertEquals(InAppPurcaseOffer.class.getName(), nextStarted(view).getComponent().getClassName());
		assertEquals("5hints_market", Global.inApp.getItem());
		assertEquals(0, Global.inApp.getItemIndex());

		// With one hint saved, the offer is no longer the hints pack but the freeze pack at index
		// 2.
		Play.save(1, 0, 0);
		Global.gamesDone.zeroGames();
		Global.gamesDone.incGames();
		view = finishGame();
		nextStarted(view);
		assertEquals("2freeze_market", Global.inApp.getItem());
		assertEquals(2, Global.inApp.getItemIndex());
	}

	@Test
	public void thirdGameAsksForRatingOnNextDraw() {
		SpotView view = finishThirdGame();
		Play.click(R.id.dialogButtonNextLevel);
		// Kept so the check below can show that rating and returning from the store leave the
		// background unchanged.
		int background = SpotView.BackIndex;
		Play.click(R.id.dialogButtonYes);
		assertEquals("yes", Play.prefs().getString("RATE", "no"));
		Intent store = nextStarted(view);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.alnorix.findthediffdogs", store.getDataString());
		// Back from the store, the game's window is drawn anew.
		view.invalidate();
		// The prompt is shown from a draw, so the redraw above lets the next dialog open.
		Play.idle(0);
		Play.click(R.id.dialogButtonOK);
		assertEquals(background, SpotView.BackIndex);
		assertEquals("WAIT", view.STATUS);
		assertEquals(R.drawable.wait3, Play.countdownImage());
	}

	@Test
	public void rateNoReturnsToGame() {
		SpotView view = finishThirdGame();
		Play.click(R.id.dialogButtonNextLevel);
		// A redraw while the prompt is up opens no second one.
		view.invalidate();
		Play.idle(0);
		Play.click(R.id.dialogButtonNo);
		assertTrue(Global.rate.getRate());
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing() && shown.findViewById(R.id.dialogButtonNo) != null);
		// Three seconds of countdown, then play starts on level 2.
		Play.idle(3);
		assertEquals("START", view.STATUS);
		assertEquals(2, Global.Settings.getLevel());
	}

	@Test
	public void thirdGameOnceRatedShowsInterstitial() {
		// Once rated, the third game shows the ad in place of the prompt and resets the games
		// counter to zero.
		Global.rate.setTrue();
		SpotView view = finishThirdGame();
		assertTrue(view.AdShow);
		assertEquals(0, Global.gamesDone.getGames());
	}
}
