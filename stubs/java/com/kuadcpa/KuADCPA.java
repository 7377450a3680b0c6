package com.kuadcpa;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the KuAD install tracker: it logs what it is given, and initialize calls its
 * listener back.
 */
public class KuADCPA {
	public interface InitCompleteListener {
		void initCompleteListener();
	}

	public static void initialize(Context context, String appID, String apiKey, InitCompleteListener listener) {
		Log.i("KuADCPA", "initialize appID=" + appID + " apiKey=" + apiKey);
		listener.initCompleteListener();
	}

	public static void startTracking() {
		Log.i("KuADCPA", "startTracking");
	}
}
