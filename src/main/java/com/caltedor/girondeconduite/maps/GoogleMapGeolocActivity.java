/*
 * Shows a map of places fetched from a web service and lets the user route to one or phone it.
 * onCreate wires the map and buttons, then starts MarkerLoader, whose result replaces mListTags
 * and is drawn by displayMarkers. destinationLocation is shared state: drawing leaves it on the
 * last place, and tapping a marker or its info window moves it to that place. The route button
 * pairs it with the device's last known location and hands both to a maps app.
 */
package com.caltedor.girondeconduite.maps;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.caltedor.girondeconduite.R;
import com.caltedor.girondeconduite.utilities.HTTPUtil;
import com.caltedor.girondeconduite.utilities.Settings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoogleMapGeolocActivity extends FragmentActivity implements
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Refreshed from getlocation on each route request or location-button call; null when no
	 * enabled provider has a cached fix.
	 */
	private Location mCurrentLocation;
	/**
	 * Created only in displayMarkers, so it stays null until a non-empty list has been drawn;
	 * marker clicks then change this same object in place.
	 */
	private Location destinationLocation;

	/**
	 * Places from the last successful load; a failed load keeps the previous list.
	 */
	public List<MarkerInfo> mListTags;
	private GoogleMap mGMap;
	/**
	 * Links each drawn marker to its place so the click handlers can find coordinates and phone
	 * number; cleared together with the map's markers in displayMarkers.
	 */
	private HashMap<Marker, MarkerInfo> mMarkerParirs;
	private MarkerToolTip mToolTip;
	private ProgressDialog mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map_geoloc);

		mGMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		// The built-in location dot and button are off; the position is only read on demand
		// through getlocation.
		mGMap.setMyLocationEnabled(false);
		mGMap.getUiSettings().setMyLocationButtonEnabled(false);

		mGMap.setOnInfoWindowClickListener(this);
		mGMap.setOnMarkerClickListener(this);
		mLoading = new ProgressDialog(this);
		mLoading.setMessage("Attendez...");
		mLoading.setCancelable(false);

		mMarkerParirs = new HashMap<Marker, MarkerInfo>();

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_route).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Re-read at tap time so the route starts from the freshest cached fix.
				mCurrentLocation = getlocation();
				if (mCurrentLocation == null || destinationLocation == null) {
					Toast.makeText(getBaseContext(), R.string.error_route,
							Toast.LENGTH_LONG).show();
				} else {

					// For example, current 44.84,-0.58 and destination 44.9,-0.5 give
					// saddr=44.84,-0.58&daddr=44.9,-0.5; doubles print in Java's default form, so
					// 44.90 appears as 44.9.
					String url = "http://maps.google.com/maps?saddr="
							+ mCurrentLocation.getLatitude() + ","
							+ mCurrentLocation.getLongitude() + "&daddr="
							+ destinationLocation.getLatitude() + ","
							+ destinationLocation.getLongitude();
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// Pins the intent to the Google Maps activity; a missing package makes
					// startActivity throw ActivityNotFoundException.
					intent.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {

						// Google Maps is not installed, let any app handle the route
						try {
							Intent unrestrictedIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(unrestrictedIntent);
						} catch (ActivityNotFoundException innerEx) {
							Toast.makeText(getBaseContext(),
									"Please install a maps application",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		// Started last, once the map and listeners exist, since its result is drawn on mGMap.
		new MarkerLoader().execute();
	}

	/**
	 * Clears markers and pairings first so a reload leaves no stale entries; with a null or empty
	 * list the map stays empty and the camera does not move.
	 */
	public void displayMarkers() {
		mGMap.clear();
		mMarkerParirs.clear();
		if(mListTags!=null && mListTags.size()>0){
		for (MarkerInfo markerInfo : mListTags) {

			// A new Location per place, so after the loop destinationLocation holds the last place
			// in the list, which stays the route target until a marker is tapped.
			destinationLocation = new Location("dummyprovider");

			destinationLocation.setLatitude(markerInfo.getLatitude());
			destinationLocation.setLongitude(markerInfo.getLongitude());

			Marker marker = mGMap.addMarker(new MarkerOptions()
					.position(markerInfo.getLocation())
					.title(markerInfo.getTitle())
					.snippet(
							markerInfo.getDescription())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_action_location_place_green)));
			mMarkerParirs.put(marker, markerInfo);
		}
		mToolTip = new MarkerToolTip(this);
		mGMap.setInfoWindowAdapter(mToolTip);
		mGMap.setOnInfoWindowClickListener(this);
		mGMap.setOnMarkerClickListener(this);
		zoomToShowAllMarkers();
		}
	}

	/**
	 * Fits the camera to every place plus the current position when known, with 100 pixels of
	 * padding; expects mListTags to be non-null.
	 */
	private void zoomToShowAllMarkers() {
		LatLngBounds.Builder bc = new LatLngBounds.Builder();

		for (MarkerInfo item : mListTags) {
			bc.include(item.getLocation());
		}
		if (mCurrentLocation != null)
			bc.include(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation
					.getLongitude()));

		mGMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 100));
		// A single place gives bounds of one point, so a fixed zoom of 17 follows; only the place
		// count is checked, so this also happens when the current position was included.
		if (mListTags.size() == 1) {
			mGMap.animateCamera(CameraUpdateFactory.zoomTo(17.0f));
		}
	}

	/**
	 * Asks each enabled provider, in the order LocationManager lists them, for its cached fix; no
	 * new fix is requested, so the result is null when none has one.
	 */
	public Location getlocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);

		Location l = null;

		// First enabled provider with a last known location wins
		for (int i = 0; i < providers.size(); i++) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}
		return l;

	}

	/**
	 * Adds a current-position marker with hue 120 and refits the camera; this marker is not put in
	 * mMarkerParirs, so clicks on it find no place, and the next displayMarkers removes it.
	 */
	public boolean onMyLocationButtonClick() {
		mCurrentLocation = getlocation();
		if (mCurrentLocation != null) {
			MarkerInfo currentLocationTag = new MarkerInfo(0, "Current Location", "",
					mCurrentLocation.getLatitude(),
					mCurrentLocation.getLongitude(), null);

			mGMap.addMarker(new MarkerOptions()
					.position(currentLocationTag.getLocation())
					.title(currentLocationTag.getTitle())
					.snippet(currentLocationTag.getDescription())
					.icon(BitmapDescriptorFactory.defaultMarker(120)));
			zoomToShowAllMarkers();
		}
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.i("GoogleMapsGeolocActivity",
				"On marker click," + marker.getId());

		// Finds the place by comparing marker ids rather than relying on Marker key equality.
		MarkerInfo info = null;
		if (mMarkerParirs != null) {
			Iterator<Marker> iterator = mMarkerParirs.keySet().iterator();
			while (iterator.hasNext()) {
				Marker m = iterator.next();
				if (m.getId().equals(marker.getId())) {
					info = mMarkerParirs.get(m);
					break;
				}
			}
			if (info != null) {
				destinationLocation.setLatitude(info.getLatitude());
				destinationLocation.setLongitude(info.getLongitude());
			}
		}
		// Returning false keeps the map's default click handling, which centres on the marker and
		// shows its info window.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.i("GoogleMapsGeolocActivity",
				"On tooltip click," + marker.getId());

		MarkerInfo info = null;
		if (mMarkerParirs != null) {
			Iterator<Marker> iterator = mMarkerParirs.keySet().iterator();
			while (iterator.hasNext()) {
				Marker m = iterator.next();
				if (m.getId().equals(marker.getId())) {
					info = mMarkerParirs.get(m);
					break;
				}
			}
			if (info != null) {
				destinationLocation.setLatitude(info.getLatitude());
				destinationLocation.setLongitude(info.getLongitude());
			}
			// Only places with a non-empty phone number open the dialer, pre-filled with a tel:
			// URI; ACTION_DIAL leaves the call to the user.
			if (!TextUtils.isEmpty(info.getPhoneNumber())) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.fromParts("tel", info.getPhoneNumber(), null));
				startActivity(intent);
			}
		}
	}

	/**
	 * Loads places off the UI thread; onPreExecute and onPostExecute run on the UI thread and show
	 * and dismiss the progress dialog around the request.
	 */
	private class MarkerLoader extends AsyncTask<Long, Void, List<MarkerInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading.show();
		}

		@Override
		protected List<MarkerInfo> doInBackground(Long... params) {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("ApplicationID", Settings
					.getInstance().getCaltedorAppId()));
			paramList.add(new BasicNameValuePair("DeviceID", "TEST"));
			paramList.add(new BasicNameValuePair("OrderBy", "DISTANCE"));

			String appId = Settings.getInstance().getCaltedorAppId();
			// MAP_TAGS_WS_LINK is formatted with the app id, which is also sent as the
			// ApplicationID field.
			String str = HTTPUtil.postData(paramList,
					String.format(HTTPUtil.MAP_TAGS_WS_LINK, appId));
			// A null response or an unparseable body yields null, which onPostExecute treats as a
			// failed load.
			if (str != null)
				return MarkerInfo.parseJSONList(str);
			return null;
		}

		@Override
		protected void onPostExecute(List<MarkerInfo> result) {
			super.onPostExecute(result);
			mLoading.dismiss();
			// On null the dialog is still dismissed, but the earlier list and markers remain.
			if (result != null) {
				mListTags = result;
				displayMarkers();
			}
		}

	}

}
