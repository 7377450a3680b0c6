package com.android.util;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Play billing's inventory: product details by sku, and no purchases. */
public class Inventory {
	Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return null;
	}

	public boolean hasPurchase(String sku) {
		return false;
	}
}
