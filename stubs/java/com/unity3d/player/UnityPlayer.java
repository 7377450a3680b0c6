package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player. Where Unity hands the message to the game's object, this logs the
 * object, the method and the message on one line, so that a run and a test see what the game gets.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}
