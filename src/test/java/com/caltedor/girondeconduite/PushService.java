package com.caltedor.girondeconduite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/** Google's push service: hands a c2dm intent to the receiver that the app's manifest names for it. */
final class PushService {

	/**
	 * Uses the first receiver resolved for the intent, and throws IndexOutOfBoundsException if
	 * none is declared. The receiver class needs an accessible no-argument constructor.
	 */
	static void send(Context context, Intent intent) throws Exception {
		// Robolectric registers no receiver from the manifest: resolve it as Android does
		ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(context, intent);
	}
}
