/*
 * Loads the saved helper counts into Global before building MarketView, so the counts are ready on
 * its first draw.
 */
package com.alnorix.findthediffdogs;

import android.app.Activity;
import android.os.Bundle;

/**
 * The market screen.
 */
public class MarketActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameActivity.loadHelp(this);
		setContentView(new MarketView(this));
	}
}
