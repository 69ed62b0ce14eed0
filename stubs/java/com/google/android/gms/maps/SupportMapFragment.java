// Stand-in for Google Maps of Google Play services (not served anywhere): the fragment holding its one
// map, whose view is blank.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Never null, unlike the library before its view is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
