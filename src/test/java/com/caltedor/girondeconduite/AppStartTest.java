/*
 * Checks that starting the application object loads the settings from resources and logs a push
 * registration for the app's package. It also checks that a GPS fix simulated before start becomes
 * the latitude and longitude that Settings.generateJSON reports.
 */
package com.caltedor.girondeconduite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.caltedor.girondeconduite.utilities.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startReadsSettingsSetsUpPushAndKeepsTheLastKnownLocation() throws Exception {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(44.84);
		location.setLongitude(-0.58);
		// The provider is enabled and the fix simulated before onCreate, so the location is
		// already known when the app starts.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(location);

		app.onCreate();

		Settings settings = Settings.getInstance();
		assertEquals(app.getString(R.string.caltedor_app_id), settings.getCaltedorAppId());
		// The registration URL must be the base URL followed by the path resource, just as
		// Settings.initialize joins them.
		assertEquals(app.getString(R.string.base_url) + app.getString(R.string.reg_server_path), settings.getRegServerUrl());
		assertEquals(app.getString(R.string.ga_tracking_id), settings.getGATrackingId());
		// Only the first PushManager log line is checked, and only for its prefix.
		assertTrue(ShadowLog.getLogsForTag("PushManager").get(0).msg.startsWith("register com.caltedor.girondeconduite"));
		JSONObject json = Settings.generateJSON();
		// The tolerance of 1e-9 only absorbs double rounding; the values should come back as
		// simulated.
		assertEquals(44.84, json.getDouble("Latitude"), 1e-9);
		assertEquals(-0.58, json.getDouble("Longitude"), 1e-9);
	}
}
