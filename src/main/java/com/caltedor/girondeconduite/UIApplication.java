/*
 * Sets up shared state when the process starts. It initializes the Settings singleton and
 * initializes and registers the PushManager. It then seeds Settings with a latitude and longitude
 * from the last known fix of GPS, or of the network provider when GPS is off. After that, the
 * listener keeps those coordinates current as new fixes arrive.
 */
package com.caltedor.girondeconduite;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.caltedor.girondeconduite.utilities.Settings;
import com.belersoft.push.PushManager;

public class UIApplication extends Application {

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			// called when a new location is found
			if (location != null) {
				Settings.getInstance().setLatitude(location.getLatitude());
				Settings.getInstance().setLongitude(location.getLongitude());
				Log.d("LOCATION", "Latitude = " + location.getLatitude()+ ", Longitute = "+location.getLongitude());
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// Initialized first because the location code below, and the listener, write into it.
		Settings.getInstance().initialize(this);

		PushManager pushManager = PushManager.getInstance();
		pushManager.init(this);
		pushManager.register();

		// Any exception here is swallowed, so startup continues and Settings keeps whatever
		// coordinates it already had.
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			boolean isGpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetwotkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Register the listener with the Location Manager to receive
			// location
			// updates
			Location location = null;
			// Only one provider is used: GPS wins when both are enabled.
			if (isGpsEnabled || isNetwotkEnabled) {
				if (isGpsEnabled) {
					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					// Updates come no more often than every 3600000 ms (one hour) and only after a
					// move of at least 100 m.
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 3600000, 100,
							locationListener);
				} else {
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 3600000, 100,
							locationListener);
				}

				if (location != null) {
					Settings.getInstance().setLatitude(location.getLatitude());
					Settings.getInstance()
							.setLongitude(location.getLongitude());
				}
			}

		} catch (Exception exception) {

		}
	}

}
