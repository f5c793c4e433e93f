package com.alnorix.findthediffdogs;

import android.os.Bundle;

/**
 * Buys the 5-hints pack through InAppPurcaseGlobal's flow.
 */
public class InAppPurcase5hints extends InAppPurcaseGlobal {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Global.inApp.setItem("5hints_market");
		Global.inApp.setItemIndex(0);
		super.onCreate(savedInstanceState);
	}
}
