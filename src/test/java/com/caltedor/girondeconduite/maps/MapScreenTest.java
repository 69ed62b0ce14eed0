package com.caltedor.girondeconduite.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltedor.girondeconduite.R;
import com.caltedor.services.CaltedorServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	private CaltedorServices services;
	private GoogleMapGeolocActivity activity;
	private GoogleMap map;

	@Before
	public void startTheScreen() throws Exception {
		services = new CaltedorServices(new File("stubs/data"), CaltedorServices.PORT);
		// Must be set before the activity is built, so the tag download runs synchronously during
		// setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(GoogleMapGeolocActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@After
	public void stopServices() {
		services.stop();
	}

	@Test
	public void screenShowsTheApplicationsTagsAsMarkersWithTheirBalloon() {
		List<Marker> markers = map.getMarkers();
		// Two tags give two markers; the first uses the green place icon.
		assertEquals(2, activity.mListTags.size());
		assertEquals(2, markers.size());
		assertEquals("Gironde Conduite Bordeaux", markers.get(0).getTitle());
		assertEquals(R.drawable.ic_action_location_place_green, markers.get(0).getIcon().resourceId);
		for (Marker marker : markers) {
			// With several markers, the camera is fitted to bounds that contain every marker and
			// the zoom stays 0.
			assertTrue(map.getCameraBounds().contains(marker.getPosition()));
		}
		assertEquals(0, map.getCameraZoom(), 0);

		// clickMarker returns the balloon view; its snippet is the tag's text lines joined by a
		// newline.
		View balloon = map.clickMarker(markers.get(0));
		assertEquals("Gironde Conduite Bordeaux", ((TextView) balloon.findViewById(R.id.ballon_tv_tile)).getText().toString());
		assertEquals("Agence de Bordeaux\n12 cours de la Marne", ((TextView) balloon.findViewById(R.id.ballon_tv_snippet)).getText().toString());

		// Cut down to one tag, redisplaying sets a zoom of 17 instead of fitting bounds.
		activity.mListTags = activity.mListTags.subList(0, 1);
		activity.displayMarkers();
		assertEquals(17, map.getCameraZoom(), 0);
	}

	@Test
	public void infoWindowTapDialsTheTagAndBackCloses() {
		// Tapping the second marker's info window starts ACTION_DIAL with that tag's number as a
		// tel: URI.
		map.clickInfoWindow(map.getMarkers().get(1));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0556000002", dial.getDataString());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void routeGoesFromTheCurrentLocationToTheTappedMarker() {
		// Before any location fix and marker tap, the route button shows the error_route toast and
		// starts nothing.
		activity.findViewById(R.id.btn_route).performClick();
		assertEquals(activity.getString(R.string.error_route), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(44.84);
		here.setLongitude(-0.58);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(here);
		map.clickMarker(map.getMarkers().get(0));
		// saddr is the current fix and daddr the tapped marker's position, each written as
		// latitude,longitude.
		String route = "http://maps.google.com/maps?saddr=44.84,-0.58&daddr=44.8305,-0.5703";

		activity.findViewById(R.id.btn_route).performClick();
		Intent googleMaps = shadowOf(activity).getNextStartedActivity();
		assertEquals(route, googleMaps.getDataString());
		// The first attempt targets the Google Maps activity explicitly.
		assertEquals("com.google.android.maps.MapsActivity", googleMaps.getComponent().getClassName());

		// Google Maps absent, another maps app installed
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo otherMaps = new ResolveInfo();
		otherMaps.activityInfo = new ActivityInfo();
		otherMaps.activityInfo.packageName = "net.osmand";
		otherMaps.activityInfo.name = "net.osmand.MapActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(route)), otherMaps);
		activity.findViewById(R.id.btn_route).performClick();
		Intent anyMaps = shadowOf(activity).getNextStartedActivity();
		assertEquals(route, anyMaps.getDataString());
		assertNull(anyMaps.getComponent());

		// No tag loaded: no destination
		services.stop();
		GoogleMapGeolocActivity noTags = Robolectric.buildActivity(GoogleMapGeolocActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		noTags.findViewById(R.id.btn_route).performClick();
		assertEquals(activity.getString(R.string.error_route), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noTags).getNextStartedActivity());
	}
}
