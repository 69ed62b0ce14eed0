/*
 * Holds app-wide configuration read from Android resources, plus the last known location and push
 * registration ID, in one eagerly created singleton. initialize must run before any getter,
 * getDeviceToken or generateJSON, because it stores the context and the resource values they read.
 * The location and regId setters fill in the rest, and generateJSON combines all of these into the
 * registration payload.
 */
package com.caltedor.girondeconduite.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings.Secure;
import android.util.Log;

import com.caltedor.girondeconduite.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
	private static final String LOG_TAG = "Settings";
	private static final Settings instance = new Settings();

	private Context context;
	private String caltedorAppId;
	private String baseUrl;
	private String regServerUrl;
	private String gaTrackingId;
	private int airPushAppId;
	private String airPushApiKey;

	private double latitude;
	private double longitude;
	private String regId;

	private Settings() {
	}

	public static Settings getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Resources resources = context.getResources();
		// Only the application context is kept, so the long-lived singleton holds no activity.
		this.context = context.getApplicationContext();
		caltedorAppId = resources.getString(R.string.caltedor_app_id);
		baseUrl = resources.getString(R.string.base_url);
		regServerUrl = baseUrl + resources.getString(R.string.reg_server_path);
		gaTrackingId = resources.getString(R.string.ga_tracking_id);
		airPushAppId = resources.getInteger(R.integer.airpush_app_id);
		airPushApiKey = resources.getString(R.string.airpush_api_key);
	}

	public static String getDeviceToken() {
		// Throws NullPointerException if initialize has not run, since context is still null.
		return Secure.getString(instance.context.getContentResolver(), Secure.ANDROID_ID);
	}

	/**
	 * Latitude and longitude read 0.0 until their setters run. With regId still null,
	 * JSONObject.put removes the key, so RegistrationID is absent until setRegId is called. A NaN
	 * coordinate makes put throw; the error is logged and the JSON built so far is returned.
	 */
	public static JSONObject generateJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("ApplicationID", instance.caltedorAppId);
			json.put("DeviceToken", getDeviceToken());
			json.put("RegistrationID", instance.regId);
			json.put("Platform", "ANDROID");
			json.put("Latitude", instance.latitude);
			json.put("Longitude", instance.longitude);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "generateJSON", e);
		}
		return json;
	}

	public String getCaltedorAppId() {
		return caltedorAppId;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getRegServerUrl() {
		return regServerUrl;
	}

	public String getGATrackingId() {
		return gaTrackingId;
	}

	public int getAirPushAppId() {
		return airPushAppId;
	}

	public String getAirPushApiKey() {
		return airPushApiKey;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}
}
