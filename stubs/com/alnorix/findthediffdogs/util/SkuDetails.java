/*
 * Stand-in for the billing helper's SKU details: its price as the store shows it.
 */
package com.alnorix.findthediffdogs.util;

public class SkuDetails {
	private final String mPrice;

	SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
