/*
 * Stand-in for the billing helper's purchase: the SKU bought and the payload it was bought with.
 */
package com.alnorix.findthediffdogs.util;

public class Purchase {
	final String mSku;
	private final String mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
