/*
 * Sends POST requests with a form-encoded or JSON body and returns the response body as text. Both
 * public overloads build an entity and pass it to post. post resolves a relative path against the
 * base URL held by Settings, runs the request, and turns any non-200 status or thrown exception
 * into null, so callers get either a body or null.
 */
package com.caltedor.girondeconduite.utilities;

import android.util.Log;

import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HTTPUtil {
	private static final String LOG_TAG = "HTTPUtil";

	/** Links of the Caltedor services, under the base URL of the settings. */
	public static final String IMAGES_UPDATES_LINK = "/Services/GetImagesUpdates.aspx";
	/**
	 * Its %s placeholder must be filled with the application ID before the link is used.
	 */
	public static final String MAP_TAGS_WS_LINK = "/Services/GetTags.aspx?applicationID=%s";

	public static String postData(List<NameValuePair> params, String url) {
		return post(new UrlEncodedFormEntity(params, Consts.UTF_8), url);
	}

	public static String postData(JSONObject json, String url) {
		return post(new StringEntity(json.toString(), ContentType.APPLICATION_JSON), url);
	}

	/** Posts the entity and gives the answer's body, or null when the call fails. */
	private static String post(HttpEntity entity, String url) {
		try {
			HttpPost post = new HttpPost(url.startsWith("/") ? Settings.getInstance().getBaseUrl() + url : url);
			post.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(post);
			// The body is read on every status and decoded as UTF-8 when the response names no
			// charset.
			String body = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
			// Only 200 counts as success; any other status, 2xx included, discards the body.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null;
		} catch (Exception e) {
			// The log shows the url argument as passed, not the resolved one.
			Log.e(LOG_TAG, "postData " + url, e);
			return null;
		}
	}
}
