/*
 * Stand-in for the game's Google Play in-app billing helper, which on a device talks to the
 * store's billing service. No store is here: this answers from a small catalogue of its own, and
 * the store answers unpaid. Only a test's own call makes the service unavailable or makes the store
 * pay. Its listeners are called on the main thread after the call has returned, but for a setup
 * without a service, which answers at once.
 */
package com.alnorix.findthediffdogs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, String> CATALOGUE = new HashMap<String, String>();
	static {
		CATALOGUE.put("5hints_market", "$0.99");
		CATALOGUE.put("12hints_market", "$1.99");
		CATALOGUE.put("30hints_market", "$3.99");
		CATALOGUE.put("2extra_market", "$1.09");
		CATALOGUE.put("5extra_market", "$2.09");
		CATALOGUE.put("10extra_market", "$3.09");
		CATALOGUE.put("2freeze_market", "$1.19");
		CATALOGUE.put("5freeze_market", "$2.19");
		CATALOGUE.put("10freeze_market", "$3.19");
	}

	// What the store holds: the purchases owned until they are consumed.
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private static boolean serviceAvailable = true;
	private static boolean paying = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** For tests: whether the billing service can be reached. */
	public static void setServiceAvailable(boolean available) {
		serviceAvailable = available;
	}

	/** For tests: whether the store takes payment; it answers unpaid until a test says so. */
	public static void setPaying(boolean pays) {
		paying = pays;
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// With no billing service to bind to, the helper answers at once; a bound service answers
		// later.
		if (!serviceAvailable) {
			listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable."));
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		for (String sku : moreSkus) {
			if (querySkuDetails && CATALOGUE.containsKey(sku))
				inv.mSkuMap.put(sku, new SkuDetails(CATALOGUE.get(sku)));
		}
		inv.mPurchaseMap.putAll(owned);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed."), inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = owned.remove(purchase.mSku) != null
				? new IabResult(RESULT_OK, "Consumed " + purchase.mSku + ".")
				: new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.mSku);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		final Purchase purchase;
		if (paying && CATALOGUE.containsKey(sku)) {
			purchase = new Purchase(sku, extraData);
			owned.put(sku, purchase);
			result = new IabResult(RESULT_OK, "Purchase successful.");
		} else {
			purchase = null;
			result = new IabResult(RESULT_USER_CANCELED, "Not paid.");
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/** No purchase flow of this stand-in goes through an activity, so no result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Unbinds: answers still pending are dropped. */
	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
