/*
 * Stand-in for the Tencent XG push SDK (push service, not served by any registry here).
 * Registration is kept in the shared preferences file "XGPushManager" (key "registered"); no
 * server is contacted. A push click reaches an activity as the intent extra CUSTOM_CONTENT.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	public static final String CUSTOM_CONTENT = "xg_custom_content";

	public static void registerPush(Context context) {
		setRegistered(context, true);
	}

	public static void unregisterPush(Context context) {
		setRegistered(context, false);
	}

	private static void setRegistered(Context context, boolean registered) {
		context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE).edit().putBoolean("registered", registered).commit();
	}

	/**
	 * The push click that started this activity, or null when it was not started by one.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		if (activity.getIntent() == null || !activity.getIntent().hasExtra(CUSTOM_CONTENT)) {
			return null;
		}
		return new XGPushClickedResult(activity.getIntent().getStringExtra(CUSTOM_CONTENT));
	}
}
