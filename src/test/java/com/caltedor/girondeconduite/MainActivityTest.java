package com.caltedor.girondeconduite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;

import com.caltedor.girondeconduite.utilities.Settings;
import com.caltedor.services.CaltedorServices;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {
	private CaltedorServices services;

	@Before
	public void startServices() throws Exception {
		services = new CaltedorServices(new File("stubs/data"), CaltedorServices.PORT);
		RecordingWebView.urls.clear();
		Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, "device-1");
	}

	@After
	public void stopServices() {
		services.stop();
	}

	@Test
	public void mainScreenShowsThePageAndLeavesTheSplashAfterSixSeconds() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0).edit()
				.putLong("lastOpenedDate", 1234L).putString("email", "a@b.fr").putString("password", "secret").commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CordovaWebView webView = activity.findViewById(100);
		View progress = activity.findViewById(R.id.progressBar1);

		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.lay_header).getVisibility());
		assertEquals(View.VISIBLE, ((View) progress.getParent()).getVisibility());
		assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("cd=Accueil"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.GONE, ((View) progress.getParent()).getVisibility());
		assertTrue(RecordingWebView.urls.contains("javascript:returnGlobalDynamicVar(\"g_MajDate\")"));
		assertTrue(RecordingWebView.urls.contains("javascript:showPastilleWORedirect(\"1234\")"));
		assertTrue(RecordingWebView.urls.contains("javascript:setEmailPasswordSaved(\"a@b.fr\",\"secret\")"));
		for (int i = 0; i < 50 && services.downloads().isEmpty(); i++) {
			Thread.sleep(100);
		}
		Map<String, String> ping = services.downloads().get(0);
		assertEquals(Settings.getInstance().getCaltedorAppId(), ping.get("applicationID"));
		assertEquals("device-1", ping.get("deviceID"));
		assertEquals("ANDROID", ping.get("type"));
	}
}
