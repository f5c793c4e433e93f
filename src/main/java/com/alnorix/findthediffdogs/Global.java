package com.alnorix.findthediffdogs;

/**
 * The state and settings that the screens share.
 */
public class Global {

	// The store's public key (base64) for in-app billing, from the game's Google Play console.
	// None is given here, and none is made.
	public static String base64key = "";
	// The interstitial's ad unit id, from the game's AdMob account. None is given here.
	public static String INTERSTITIAL = "";

	public static class Settings {
		static int level = 1;
		// The key the high score of a level is kept under, equal to the level number.
		static String size = "1";
		static boolean sound = true;
		static boolean buyPressed = false;

		public static int getLevel() {
			return level;
		}

		public static void setLevel(int newLevel) {
			level = newLevel;
		}

		public static String getSize() {
			return size;
		}

		public static void setSize(String newSize) {
			size = newSize;
		}

		public static boolean getSound() {
			return sound;
		}

		public static void setBuyPressed() {
			buyPressed = true;
		}

		public static void setBuyFinished() {
			buyPressed = false;
		}
	}

	public static class inApp {
		static String item = "";
		static int itemIndex = 0;

		public static String getItem() {
			return item;
		}

		public static void setItem(String sku) {
			item = sku;
		}

		public static int getItemIndex() {
			return itemIndex;
		}

		public static void setItemIndex(int index) {
			itemIndex = index;
		}
	}

	public static class help {
		static int hint = 0;
		static int moreTime = 0;
		static int freeze = 0;

		public static int getHint() {
			return hint;
		}

		public static void setHint(int count) {
			hint = count;
		}

		public static void minusHint() {
			hint--;
		}

		public static int getMoreTime() {
			return moreTime;
		}

		public static void setMoreTime(int count) {
			moreTime = count;
		}

		public static void minusMoreTime() {
			moreTime--;
		}

		public static int getFreeze() {
			return freeze;
		}

		public static void setFreeze(int count) {
			freeze = count;
		}

		public static void minusFreeze() {
			freeze--;
		}
	}

	public static class gamesDone {
		static int games = 0;

		public static int getGames() {
			return games;
		}

		public static void incGames() {
			games++;
		}

		public static void zeroGames() {
			games = 0;
		}
	}

	public static class rate {
		// False until the player has answered the rate dialog.
		static boolean rated = false;

		public static boolean getRate() {
			return rated;
		}

		public static void setTrue() {
			rated = true;
		}
	}

	public static class Score {
		// The score of the last finished level: the seconds left on its clock.
		static int score = 0;

		public static int getScore() {
			return score;
		}

		public static void setScore(int newScore) {
			score = newScore;
		}
	}
}
