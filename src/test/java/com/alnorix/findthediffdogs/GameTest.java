/*
 * Robolectric tests of play on level 1 and at the ends of levels: the countdown and clock, taps
 * that hit or miss, the three helpers, the high score and the complete and time-up dialogs. Each
 * test starts from Play.reset, and Play.play returns the view once the countdown is over.
 */
package com.alnorix.findthediffdogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void newInstall() {
		Play.reset();
	}

	@Test
	public void countdownThenClockRunsDown() {
		SpotView view = Play.start(GameActivity.class).spotView;
		// The countdown steps wait3, wait2, wait1 one second apart, and play starts on the third
		// second.
		assertEquals(R.drawable.wait3, Play.countdownImage());
		assertTrue(Play.drawnTexts(view).keySet().containsAll(java.util.Arrays.asList("Level 1", "2:25")));
		Play.idle(1);
		assertEquals(R.drawable.wait2, Play.countdownImage());
		Play.idle(1);
		assertEquals(R.drawable.wait1, Play.countdownImage());
		assertEquals("WAIT", view.STATUS);
		Play.idle(1);
		assertEquals("START", view.STATUS);
		assertFalse(Play.dialog().isShowing());
		Play.idle(2);
		// The clock starts at 2:25, or 145 seconds, so two seconds of play leave 143.
		assertEquals(143, view.GameTimeSecs);
	}

	@Test
	public void tapOnDifferenceCirclesItOnBothPictures() {
		SpotView view = Play.play();
		Play.tapDifference(view, 0, false);
		Play.tapDifference(view, 1, true);
		assertTrue(SpotView.Diffs[0].checked && SpotView.Diffs[1].checked);
		assertEquals(2, SpotView.HowManyFound());
		assertEquals("START", view.STATUS);
	}

	@Test
	public void hitBoxOfDifference() {
		SpotView view = Play.play();
		// Difference 0 stands 65.5 px into the picture; the hit box reaches 31 px either side.
		Play.tap(view, 35 + 65.5f + 32, 78 + 82.8f);
		assertEquals("ERROR", view.STATUS);
		Play.idle(1);
		Play.tap(view, 35 + 65.5f + 30, 78 + 82.8f);
		assertEquals(1, SpotView.HowManyFound());
	}

	@Test
	public void wrongTapCostsFiveSecondsOnce() {
		SpotView view = Play.play();
		Play.tap(view, 250, 300);
		assertEquals("ERROR", view.STATUS);
		// Taps are ignored while the cross shows.
		Play.tapDifference(view, 0, false);
		assertEquals(0, SpotView.HowManyFound());
		Play.idle(1);
		// Once the cross is gone the clock reads 140, five below 145, and then it ticks normally
		// to 139, so the penalty is taken only once.
		assertEquals(140, view.GameTimeSecs);
		assertEquals("START", view.STATUS);
		Play.idle(1);
		assertEquals(139, view.GameTimeSecs);
	}

	@Test
	public void hintRevealsFirstUnfoundDifference() {
		Play.save(2, 0, 0);
		SpotView view = Play.play();
		Play.tapDifference(view, 0, false);
		Play.tap(view, Play.HINT[0], Play.HINT[1]);
		// Two hints were saved, and using one writes 1 back to the preferences.
		assertEquals(1, Play.prefs().getInt("HINT", -1));
		// Difference 0 is already found, so the hint goes to difference 1 and marks it as found by
		// a hint.
		assertTrue(SpotView.Diffs[1].checked && SpotView.Diffs[1].hint);
		assertEquals(2, SpotView.HowManyFound());
	}

	@Test
	public void extraTimeAddsFortyFiveSeconds() {
		Play.save(0, 1, 0);
		SpotView view = Play.play();
		Play.tap(view, Play.EXTRA[0], Play.EXTRA[1]);
		// The new timer ticks at once.
		assertEquals(145 + 45 - 1, view.GameTimeSecs);
		// The used extra time is saved at once, leaving 0.
		assertEquals(0, Play.prefs().getInt("MORETIME", -1));
	}

	@Test
	public void freezeStopsTheClock() {
		Play.save(0, 0, 1);
		SpotView view = Play.play();
		Play.tap(view, Play.FREEZE[0], Play.FREEZE[1]);
		assertEquals(0, Play.prefs().getInt("FREEZE", -1));
		Play.idle(10);
		// Frozen, the clock stays at 145 through ten seconds and again after a difference is
		// found.
		assertEquals(145, view.GameTimeSecs);
		Play.tapDifference(view, 0, false);
		Play.idle(10);
		assertEquals(145, view.GameTimeSecs);
	}

	@Test
	public void helperButtonsDoNothingWithoutCount() {
		SpotView view = Play.play();
		Play.tap(view, Play.HINT[0], Play.HINT[1]);
		Play.tap(view, Play.EXTRA[0], Play.EXTRA[1]);
		Play.tap(view, Play.FREEZE[0], Play.FREEZE[1]);
		assertEquals(0, SpotView.HowManyFound());
		assertEquals(145, view.GameTimeSecs);
		assertEquals("START", view.STATUS);
		// With all counts at zero, no preference key is written.
		assertFalse(Play.prefs().contains("HINT") || Play.prefs().contains("MORETIME") || Play.prefs().contains("FREEZE"));
	}

	/**
	 * The expected dialog backgrounds, indexed by SpotView.BackIndex.
	 */
	private static final int[] DIALOG_COLOURS = { 0xFF662900, 0xFF6A0000, 0xFF0D2F6B, 0xFF0B3D14, 0xFF4A3C00 };

	private static int dialogColour(Dialog dialog) {
		// Reads the background of the dialog's root layout, the first child of the content frame,
		// as a plain colour.
		View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return ((ColorDrawable) root.getBackground()).getColor();
	}

	@Test
	public void levelCompleteKeepsHighScoreAndNextStartsNextLevel() {
		SpotView view = Play.play();
		// Five seconds of play leave 145 − 5 = 140, which becomes the stored high score.
		Play.idle(5);
		Play.findAll(view);
		assertEquals(1, Global.gamesDone.getGames());
		DatabaseHandler db = new DatabaseHandler(view.getContext());
		assertEquals(140, db.getHighScoreBySize("1")._time);
		db.close();
		Play.idle(2);
		Dialog dialog = Play.dialog();
		assertEquals("Level 1 Complete!", ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
		assertEquals(DIALOG_COLOURS[SpotView.BackIndex], dialogColour(dialog));
		Play.click(R.id.dialogButtonNextLevel);
		assertEquals(2, Global.Settings.getLevel());
		assertEquals("2", Global.Settings.getSize());
		assertEquals(R.drawable.wait3, Play.countdownImage());
		assertEquals(140, view.GameTimeSecs);
	}

	@Test
	public void highScoreReplacedOnlyByHigher() {
		DatabaseHandler db = new DatabaseHandler(Play.start(GameActivity.class));
		// The seeded 130 beats the 125 left after 20 seconds, so it stays; the replay with no wait
		// finishes at 145 and replaces it.
		db.addTime(new HighScore("1", 130));
		SpotView view = Play.play();
		Play.idle(20);
		Play.findAll(view);
		assertEquals(130, db.getHighScoreBySize("1")._time);
		Play.idle(2);
		Play.click(R.id.dialogButtonNextLevel);
		// Sets level 1 again, so the second game writes under size "1" once more.
		Global.Settings.setLevel(1);
		Global.Settings.setSize("1");
		view = Play.play();
		Play.findAll(view);
		assertEquals(145, db.getHighScoreBySize("1")._time);
		db.close();
	}

	@Test
	public void lastLevelHidesNext() {
		// Level 28 is played, and its result dialog hides Next.
		Global.Settings.setLevel(28);
		Global.Settings.setSize("28");
		Play.save(5, 0, 0);
		SpotView view = Play.play();
		for (int i = 0; i < 5; i++)
			Play.tap(view, Play.HINT[0], Play.HINT[1]);
		Play.idle(2);
		assertEquals("Level 28 Complete!", ((TextView) Play.dialog().findViewById(R.id.textTitle)).getText().toString());
		assertEquals(View.GONE, Play.dialog().findViewById(R.id.dialogButtonNextLevel).getVisibility());
	}

	@Test
	public void timeUpReplaysSameLevel() {
		SpotView view = Play.play();
		// With two seconds left, two seconds of idling run the clock out and bring up the time-up
		// dialog.
		view.GameTimeSecs = 2;
		Play.idle(2);
		Dialog dialog = Play.dialog();
		assertTrue(dialog.isShowing());
		assertEquals(DIALOG_COLOURS[SpotView.BackIndex], dialogColour(dialog));
		assertEquals(1, Global.gamesDone.getGames());
		Play.click(R.id.dialogButtonNextLevel);
		// After time runs out, Next replays the same level with a full 145-second clock.
		assertEquals(1, Global.Settings.getLevel());
		assertEquals(145, view.GameTimeSecs);
		assertEquals(R.drawable.wait3, Play.countdownImage());
	}
}
