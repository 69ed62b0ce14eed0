package com.caltedor.girondeconduite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;

import com.caltedor.services.CaltedorServices;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric as the Android host, with the stand-in Caltedor services: Android creates
 * UIApplication and the launcher's MainActivity, the main looper runs past the 6-second splash, and what the
 * main screen shows is printed. Run by the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class Start {

	@Test
	public void start() throws Exception {
		CaltedorServices services = new CaltedorServices(new File("stubs/data"), CaltedorServices.PORT);
		// Robolectric's device has no ANDROID_ID: give it one, as a phone has
		Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, "robolectric-device");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(activity, "Gironde Conduite started");
		// Runs the delayed main-thread work of the 6-second splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Idling the looper does not wait for the background ping, so a real second gives it time
		// to reach the services.
		Thread.sleep(1000);
		show(activity, "After the 6-second splash");
		System.out.println("Download pings received by the services: " + services.downloads());
		services.stop();
	}

	private static void show(MainActivity activity, String title) {
		View progress = activity.findViewById(R.id.progressBar1);
		System.out.println("== " + title);
		// Page loads and JavaScript calls come from the same recorded list, split by the
		// "javascript:" prefix.
		System.out.println("pages loaded: " + RecordingWebView.urls.stream().filter(url -> !url.startsWith("javascript:")).toList());
		System.out.println("header bar: " + visibility(activity.findViewById(R.id.lay_header)));
		System.out.println("splash: " + visibility((View) progress.getParent()) + ", its progress bar: " + visibility(progress));
		System.out.println("JavaScript calls: " + RecordingWebView.urls.stream().filter(url -> url.startsWith("javascript:")).toList());
	}

	private static String visibility(View view) {
		// Only VISIBLE prints as shown; INVISIBLE and GONE both print as hidden.
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
