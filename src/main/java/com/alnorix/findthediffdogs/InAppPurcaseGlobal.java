/*
 * Runs one in-app purchase of the item chosen in Global.inApp and credits the boosters it buys.
 * onCreate creates an IabHelper and starts its setup; on success upgrade queries the inventory for
 * that one SKU. If an earlier purchase of it is still owned, that purchase is consumed before
 * launchPurchaseFlow opens the store screen, whose result returns through onActivityResult to
 * mPurchaseFinishedListener. That listener adds hints, extra time or freezes to both Global.help
 * and the "MyPref" preferences and shows a success dialog. Any failed step shows an error dialog
 * instead, and both dialogs end the activity through closeActivity.
 */
package com.alnorix.findthediffdogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alnorix.findthediffdogs.util.IabHelper;
import com.alnorix.findthediffdogs.util.IabHelper.OnIabSetupFinishedListener;
import com.alnorix.findthediffdogs.util.IabResult;
import com.alnorix.findthediffdogs.util.Inventory;
import com.alnorix.findthediffdogs.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class InAppPurcaseGlobal extends Activity {
	/**
	 * Filled by upgrade with the current item's SKU; every listener reads only index 0, so they
	 * all depend on upgrade having run first.
	 */
	final List<String> iabItemSkus = new ArrayList<String>();
	Boolean setupSuccess = false;
	IabHelper mHelper;
	final static String TAG = "purchase";
	static final int RC_REQUEST = 10001;
	/**
	 * Static and reassigned at the start of each Add method, so it always points at the "MyPref"
	 * file when written.
	 */
	static SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoundManager.initSounds(getBaseContext());
		Global.Settings.setBuyFinished();
		String base64EncodedPublicKey = Global.base64key;

		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup is asynchronous; the flow continues to upgrade only when setup succeeds and the
		// helper still exists, otherwise the error dialog is shown.
		mHelper.startSetup(new OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				Log.e("results", result.toString());
				if (!result.isSuccess()) {
					Global.Settings.setBuyFinished();
					OopsDialog();
				} else {
					// onDestroy sets mHelper to null, so a setup callback arriving after the
					// activity is destroyed lands here instead of querying.
					if (mHelper == null) {
						Global.Settings.setBuyFinished();
						OopsDialog();
					} else {
						Log.e(TAG, "Setup successful");
						upgrade();
					}
				}
			}
		});

	}

	/**
	 * Returns RESULT_OK with extra "result" = 1 on success and on failure alike, so the caller
	 * cannot tell the outcome from this intent.
	 */
	private void closeActivity() {
		Global.Settings.setBuyFinished();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", 1);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * The true argument asks the query for SKU details as well as owned purchases.
	 */
	private void upgrade() {
		iabItemSkus.add(Global.inApp.getItem());
		// start querying the purchases
		mHelper.queryInventoryAsync(true, iabItemSkus, mQueryFinishedListener);
	}

	/**
	 * Takes the current count from Global.help, not from preferences, adds number and writes the
	 * sum to both; e.g. 3 held plus a 5-hint pack stores 8 under "HINT". commit writes
	 * synchronously, before the success dialog appears.
	 */
	void AddHints(int number) {
		pref = getBaseContext().getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);

		int tmp = Global.help.getHint();
		tmp += number;
		Editor settingsEditor = pref.edit();
		Log.w("HINTS", "Bought HINTS");
		settingsEditor.putInt("HINT", tmp);
		Global.help.setHint(tmp);

		settingsEditor.commit();
	}

	/**
	 * Same pattern under "MORETIME"; e.g. 1 held plus AddExtraTime(2) stores 3.
	 */
	void AddExtraTime(int number) {
		pref = getBaseContext().getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);

		int tmp = Global.help.getMoreTime();
		tmp += number;
		Editor settingsEditor = pref.edit();
		settingsEditor.putInt("MORETIME", tmp);
		Global.help.setMoreTime(tmp);

		settingsEditor.commit();
	}

	/**
	 * Same pattern under "FREEZE"; e.g. 0 held plus AddFreeze(10) stores 10.
	 */
	void AddFreeze(int number) {
		pref = getBaseContext().getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);

		int tmp = Global.help.getFreeze();
		tmp += number;
		Editor settingsEditor = pref.edit();
		settingsEditor.putInt("FREEZE", tmp);
		Global.help.setFreeze(tmp);

		settingsEditor.commit();
	}

	boolean verifyDeveloperPayload(Purchase p) {
		@SuppressWarnings("unused")
		String payload = p.getDeveloperPayload();

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Global.Settings.setBuyFinished();

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			try {
				// dispose may throw IllegalArgumentException; it is only logged so that mHelper is
				// still cleared below.
				mHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		// Clearing the helper lets the setup and purchase callbacks detect that the activity is
		// gone.
		mHelper = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// The store screen's result arrives here; the helper takes it and calls the purchase
		// listener, and results it does not claim go to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (result.isFailure()) {
				OopsDialog();
			} else {
				// A managed item that is still owned cannot be bought again, so it is consumed
				// first and the consume listener then starts the purchase.
				if (inv.hasPurchase(iabItemSkus.get(0))) {
					Log.d(TAG, "already purchased : " + iabItemSkus.get(0));
					mHelper.consumeAsync(inv.getPurchase(iabItemSkus.get(0)),
							mConsumeFinishedListener);
				} else {
					String payload = "";
					mHelper.launchPurchaseFlow(InAppPurcaseGlobal.this,
							iabItemSkus.get(0), RC_REQUEST,
							mPurchaseFinishedListener, payload);
				}
			}
		}
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				String payload = "";
				mHelper.launchPurchaseFlow(InAppPurcaseGlobal.this,
						iabItemSkus.get(0), RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} else {
				OopsDialog();
			}
		}
	};
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (mHelper == null)
				OopsDialog();
			else if (result.isFailure()) {
				OopsDialog();
				return;
			} else if (!verifyDeveloperPayload(info)) {
				OopsDialog();
				return;
			} else {
				Log.d(TAG, "Purchase successful.");
				// Indices 0–2, 3–5 and 6–8 are small, medium and large packs; within each group
				// the order is hints, extra time, freeze. E.g. index 4 gives AddExtraTime(5). Any
				// other index credits nothing but still shows the success dialog.
				switch (Global.inApp.getItemIndex()) {
				case 0:
					AddHints(5);
					break;
				case 1:
					AddExtraTime(2);
					break;
				case 2:
					AddFreeze(2);
					break;
				case 3:
					AddHints(12);
					break;
				case 4:
					AddExtraTime(5);
					break;
				case 5:
					AddFreeze(5);
					break;
				case 6:
					AddHints(30);
					break;
				case 7:
					AddExtraTime(10);
					break;
				case 8:
					AddFreeze(10);
					break;
				default:

				}
				OkDialog();
				Global.Settings.setBuyFinished();
			}
		}
	};

	/**
	 * Not cancellable, so the button is the only way out, and it finishes the activity through
	 * closeActivity.
	 */
	private void OopsDialog() {
		Log.e("******* OOPS*******",
				"**********************OOPS IDALOG*************");

		final Dialog OopsDialog = new Dialog(this);

		OopsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		OopsDialog.setCancelable(false);
		OopsDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		OopsDialog.setContentView(R.layout.purchase_oops);

		// if button is clicked, close the custom dialog
		Button okButton = OopsDialog.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				OopsDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				OopsDialog.dismiss();
				closeActivity();
			}
		});
		OopsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		OopsDialog.show();
	}

	/**
	 * Plays the purchase sound only when sound is enabled in settings, then shows a
	 * non-cancellable dialog that closes the activity the same way.
	 */
	private void OkDialog() {

		if (Global.Settings.getSound())
			SoundManager.playBought();

		final Dialog OkDialog = new Dialog(this);

		OkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		OkDialog.setCancelable(false);
		OkDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		OkDialog.setContentView(R.layout.purchase_ok);

		// if button is clicked, close the custom dialog
		Button okButton = OkDialog.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				OkDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				OkDialog.dismiss();
				closeActivity();
			}
		});
		OkDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		OkDialog.show();

	}

}
