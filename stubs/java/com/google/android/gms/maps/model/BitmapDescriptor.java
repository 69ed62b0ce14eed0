// Stand-in for Google Maps of Google Play services (not served anywhere): a marker's icon, by resource or hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
