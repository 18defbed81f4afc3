/*
 * Handler that shows an AppFlood interstitial at once and then every 30 seconds while the activity
 * is resumed: onResume starts the chain, each handled message posts the next one, and onPause
 * removes the pending message.
 */
package com.garlara.modelist2;

import android.os.Handler;
import android.os.Message;

import com.appflood.AppFlood;

public class AdRotator extends Handler {
	
    private static final int MSG_REFRESH_BANNER = 4;        

    private static final long TIME_TO_REFRESH_IN_MILLIS = 30000;        

	private MainActivity activity;
	
	public AdRotator(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Fetch a new Ad when the time comes.
*/
	@Override
	public void handleMessage(Message msg) {
		  switch (msg.what) {
	                case MSG_REFRESH_BANNER:
	                				AppFlood.showInterstitial(activity);
	                								sendEmptyMessageDelayed(
	                										MSG_REFRESH_BANNER,
	                										TIME_TO_REFRESH_IN_MILLIS);
	                    break;
		  }
	}
	/**
	 * Stop any repeated AD-refreshing.
*/
	public void onPause() {
		removeMessages(MSG_REFRESH_BANNER);
	}
	/**
	 * Start fetching new Ads periodically.
*/
	public void onResume() {
		// Each call starts another chain, so two calls without an onPause between them run two
		// chains.
		sendEmptyMessage(MSG_REFRESH_BANNER);
	}

}
