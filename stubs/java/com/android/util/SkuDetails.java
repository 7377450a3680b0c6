package com.android.util;

/** Stand-in for Google Play billing's product details. */
public class SkuDetails {
	String price;
	String title;

	public SkuDetails(String price, String title) {
		this.price = price;
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
