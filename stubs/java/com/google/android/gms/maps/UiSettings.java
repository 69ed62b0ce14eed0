// Stand-in for Google Maps of Google Play services (not served anywhere): only the members the app calls.
package com.google.android.gms.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
