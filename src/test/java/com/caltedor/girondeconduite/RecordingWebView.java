package com.caltedor.girondeconduite;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view, keeping every URL loaded, the JavaScript calls among them. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	/**
	 * Static and never cleared here: every web view and test adds to the same list, in load order,
	 * so callers clear it.
	 */
	public static final List<String> urls = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// Recorded before the shadow's own load, so even a failing load is listed.
		urls.add(url);
		super.loadUrl(url);
	}
}
