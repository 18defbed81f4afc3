/*
 * Stand-in for the AppFlood ad SDK, which is not available here: ads are not rebuilt. It shows
 * nothing and only logs each interstitial it would show, so the ad rotation can be seen.
 */
package com.appflood;

import android.app.Activity;
import android.util.Log;

/**
 * Each interstitial request only writes an info log, tagged AppFlood, naming the calling
 * activity's simple class name.
 */
public class AppFlood {

	public static void showInterstitial(Activity activity) {
		Log.i("AppFlood", "interstitial for " + activity.getClass().getSimpleName());
	}
}
