/*
 * Holds one map place and turns the service's JSON into places. parseJSON reads each field in its
 * own try block, so a bad field loses only itself; parseJSONList applies it to every array element
 * and collects the results.
 */
package com.caltedor.girondeconduite.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerInfo {
	private int id;
	private String title;
	private String description;
	private double latitude;
	private double longitude;
	private String phoneNumber;

	public MarkerInfo(int id, String title, String description,
			double latitude, double longitude, String phoneNumber) {
		super();
		this.id = id;
		this.title = title;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.phoneNumber = phoneNumber;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Builds a new LatLng on each call from the stored coordinates.
	 */
	public LatLng getLocation() {
		return new LatLng(latitude, longitude);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Defaults are 0 for id and coordinates and null for strings, so a place lacking Latitude and
	 * Longitude lands at 0,0.
	 */
	public static MarkerInfo parseJSON(JSONObject json) {
		int id = 0;
		String title = null;
		String description = null;
		double latitude = 0;
		double longitude = 0;
		String phone = null;

		// Missing fields keep their default values
		try {
			id = json.getInt("ID");
		} catch (JSONException e) {
		}
		try {
			title = json.getString("Title");
		} catch (JSONException e) {
		}
		try {
			description = json.getString("Description");
		} catch (JSONException e) {
		}
		try {
			latitude = json.getDouble("Latitude");
		} catch (JSONException e) {
		}
		try {
			longitude = json.getDouble("Longitude");
		} catch (JSONException e) {
		}
		try {
			phone = json.getString("Telephone");
		} catch (JSONException e) {
		}
		return new MarkerInfo(id, title, description, latitude, longitude,
				phone);
	}

	/**
	 * Returns null when the whole string is not a JSON array, an empty list for "[]", and
	 * otherwise one place per element in array order.
	 */
	public static List<MarkerInfo> parseJSONList(String jsonSting) {
		JSONArray array = null;
		try {
			array = new JSONArray(jsonSting);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		List<MarkerInfo> listTags = new ArrayList<MarkerInfo>();
		for (int i = 0; i < array.length(); i++) {
			MarkerInfo markerInfo = null;
			try {
				markerInfo = MarkerInfo.parseJSON((JSONObject) array.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
				// An element that cannot be read is skipped, so the list may be shorter than the
				// array.
				continue;
			}
			listTags.add(markerInfo);

		}
		return listTags;
	}

	/**
	 * Two places are equal when their ids match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof MarkerInfo))
			return false;
		else
			return id == ((MarkerInfo) o).getId();

	}
}
