// Stand-in for Google Maps of Google Play services (not served anywhere): a camera move, bounds or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLngBounds bounds;
	final float zoom;

	CameraUpdate(LatLngBounds bounds, float zoom) {
		this.bounds = bounds;
		this.zoom = zoom;
	}
}
