package com.android.util;

/** Stand-in for Google Play billing's purchase: its sku and the payload it was made with. */
public class Purchase {
	String sku;
	String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
