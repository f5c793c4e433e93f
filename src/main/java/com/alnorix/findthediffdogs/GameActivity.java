package com.alnorix.findthediffdogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher activity: the game screen.
 */
public class GameActivity extends Activity {
	SpotView spotView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadHelp(this);
		// A third game can end before any Next button has created the interstitial.
		SpotView.interstitial = new InterstitialAd(this);
		SpotView.interstitial.setAdUnitId(Global.INTERSTITIAL);
		AdRequest adRequest = new AdRequest.Builder().build();
		SpotView.interstitial.loadAd(adRequest);
		spotView = new SpotView(this);
		setContentView(spotView);
	}

	@Override
	public void onDestroy() {
		spotView.flush();
		super.onDestroy();
	}

	/**
	 * Loads the saved counts of hints, extra time and freeze time that purchases and uses write.
	 */
	static void loadHelp(Context context) {
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		Global.help.setHint(pref.getInt("HINT", 0));
		Global.help.setMoreTime(pref.getInt("MORETIME", 0));
		Global.help.setFreeze(pref.getInt("FREEZE", 0));
	}
}
