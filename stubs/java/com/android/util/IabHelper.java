package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google Play's in-app billing helper. Setup succeeds; the inventory holds the
 * details of the products listed here and no purchases; a purchase answers unpaid. Only a test
 * sets paid: then a purchase is made with the payload it was given, and consuming it succeeds.
 */
public class IabHelper {
	static final String[][] PRODUCTS = { { "point_100", "NT$30", "100 Points" }, { "point_500", "NT$150", "500 Points" } };
	static boolean paid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (String[] product : PRODUCTS) {
			if (querySkuDetails && moreSkus.contains(product[0])) {
				inv.skuDetails.put(product[0], new SkuDetails(product[1], product[2]));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (paid) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, extraData));
		} else {
			listener.onIabPurchaseFinished(new IabResult(1, "Purchase not paid"), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
	}

	/** Every purchase flow answers at once, so no activity result is one of this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
