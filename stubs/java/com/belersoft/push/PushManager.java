// Stand-in for the push library com.belersoft.push (not served anywhere): only the members the app calls.
// Google's push service is not here: register() is logged and nothing answers it.
package com.belersoft.push;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class PushManager {
	private static final String LOG_TAG = "PushManager";
	private static final PushManager instance = new PushManager();

	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void register() {
		Log.i(LOG_TAG, "register " + context.getPackageName() + ": no push service here, no answer will come");
	}

	/** Whether the task in front belongs to another application than this one. */
	public static boolean isApplicationSentToBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}
}
