/*
 * Handles the two push-messaging broadcasts the app listens for. A REGISTRATION intent stores the
 * new registration id in the shared Settings singleton. It then posts Settings.generateJSON() to
 * the registration server on a new thread, keeping the network call off the receiver's thread. A
 * RECEIVE intent posts a status-bar notification that reopens MainActivity when the app is in the
 * background or the screen is off. Otherwise it re-broadcasts the message under the
 * "com.caltedor.android.notif" action, and in both cases every extra is then logged.
 */
package com.caltedor.girondeconduite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.caltedor.girondeconduite.utilities.HTTPUtil;
import com.caltedor.girondeconduite.utilities.Settings;
import com.belersoft.push.PushManager;

import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		final Settings settings = Settings.getInstance();

		String action = intent.getAction();

		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			// Saved before the thread starts, since the thread reads Settings through generateJSON
			// and getRegServerUrl.
			settings.setRegId(intent.getStringExtra("registration_id"));

			// Register device on Server
			Thread registerDevice = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = Settings.generateJSON();
					HTTPUtil.postData(jsonObject, settings.getRegServerUrl());
					Log.i(LOG_TAG, "Registered device [JSON = " + jsonObject + "]");
				}
			});
			registerDevice.start();

		} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			// A system notification is used only when the app is not on screen; otherwise the else
			// branch delivers the message in-app.
			if (PushManager.isApplicationSentToBackground(context) || !powerManager.isScreenOn()) {
				long when = System.currentTimeMillis();
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notification = new Notification(R.drawable.icon, intent.getStringExtra("message"), when);
				String title = context.getString(R.string.app_name);

				// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it
				// this intent instead of stacking a new one.
				Intent notificationIntent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				notificationIntent.setAction("com.caltedor.android.notif");
				notificationIntent.putExtra("alert", intent.getStringExtra("message"));

				Bundle extras = intent.getExtras();
				Set<String> keys = extras.keySet();
				// Copies every push extra onto the launch intent as a string, so MainActivity sees
				// the same keys the push carried.
				for (String key : keys) {
					if (intent.hasExtra(key)) {
						notificationIntent.putExtra(key, intent.getStringExtra(key));
					}
				}

				// A fresh random request code gives each PendingIntent its own extras, and reused
				// as the notification id it makes new notifications stack rather than replace
				// older ones.
				int requestCode = new Random().nextInt() + 1;
				PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, 0);

				notification.setLatestEventInfo(context, title, intent.getStringExtra("message"), pendingIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;

				notificationManager.notify(requestCode, notification);
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.caltedor.android.notif");
				broadcastIntent.putExtra("alert", intent.getStringExtra("message"));
				context.sendBroadcast(broadcastIntent);
			}
			logPushExtras(intent);
		} else
			Log.d(LOG_TAG, "Other action [" + action + "]");
	}

	private void logPushExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		Set<String> keys = extras.keySet();

		for (String key : keys) {
			Log.i(LOG_TAG, "Push Notification Extra: [" + key + " : " + intent.getStringExtra(key) + "]");
		}
	}
}
