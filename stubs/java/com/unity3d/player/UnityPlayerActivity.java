package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which the plug-in's activity extends. Unity draws the
 * game in it; here it is a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
