/*
 * Stand-in for Baidu Mobile Stat (analytics SDK, not served by any registry here).
 * It only logs the calls the app makes; nothing is sent anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
		Log.d(TAG, "channel " + channel);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(Context context, String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(Context context, String page) {
		Log.d(TAG, "page end " + page);
	}
}
