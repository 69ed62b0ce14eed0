/*
 * Draws a marker's info window from a layout, showing its title and its snippet rendered as HTML
 * markup.
 */
package com.caltedor.girondeconduite.maps;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caltedor.girondeconduite.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerToolTip implements GoogleMap.InfoWindowAdapter {
	private View infoWindow;
	private Context mContext;

	public MarkerToolTip(Context context) {
		mContext = context;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return getMarkerInfoWindow(marker);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returns the same view as getInfoContents; since it is non-null, the map uses it as the
		// whole window, frame included.
		return getMarkerInfoWindow(marker);
	}

	private View getMarkerInfoWindow(Marker marker) {
		// Inflated anew on each call; the field only keeps the latest view.
		infoWindow = LayoutInflater.from(mContext).inflate(R.layout.marker_ballon_layout, null);
		((TextView) infoWindow.findViewById(R.id.ballon_tv_tile))
				.setText(marker.getTitle());
		((TextView) infoWindow.findViewById(R.id.ballon_tv_snippet))
		.setText(Html.fromHtml(marker.getSnippet()));
		return infoWindow;
	}
}
