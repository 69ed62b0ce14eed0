package com.caltedor.girondeconduite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.caltedor.girondeconduite.maps.GoogleMapGeolocActivity;
import com.caltedor.girondeconduite.utilities.Settings;
import com.caltedor.services.CaltedorServices;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {
	private CaltedorServices services;
	private ActivityController<MainActivity> controller;
	private CordovaWebView webView;

	@Before
	public void startServices() throws Exception {
		// Fresh services are started for each test, serving files under stubs/data. The recorded
		// URL list is static, so it is cleared here; otherwise calls from earlier tests would leak
		// in. ANDROID_ID is set to the device ID the download ping must carry.
		services = new CaltedorServices(new File("stubs/data"), CaltedorServices.PORT);
		RecordingWebView.urls.clear();
		Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, "device-1");
	}

	@After
	public void stopServices() {
		// Stops the services from startServices after each test, pass or fail.
		services.stop();
	}

	private MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The web view is looked up by the plain id 100, not by a resource id.
		webView = controller.get().findViewById(100);
		return controller.get();
	}

	/** The page asks for the URL, the user having come back to the main screen; gives what it started. */
	private Intent follow(String url, boolean overridden) {
		controller.pause().resume();
		// true means the app handled the URL itself; false means the web view loads it.
		assertEquals(overridden, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
		// getNextStartedActivity removes the intent it returns, so each call gives only what this
		// URL started, or null.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	private static String latestDialogMessage() {
		// Throws NullPointerException if no alert dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void mainScreenShowsThePageAndLeavesTheSplashAfterSixSeconds() throws Exception {
		// Seeds the last-opened value and the saved credentials that the page must receive after
		// the splash.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putLong("lastOpenedDate", 1234L).putString("email", "a@b.fr").putString("password", "secret").commit();

		MainActivity activity = start(null);
		View progress = activity.findViewById(R.id.progressBar1);

		// Right after setup, the local index page is loaded, the header is hidden and the splash
		// (the progress bar's parent) is visible.
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.lay_header).getVisibility());
		assertEquals(View.VISIBLE, ((View) progress.getParent()).getVisibility());
		// The first GAv4 log line must be the home screen hit, named Accueil.
		assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("cd=Accueil"));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(44.9);
		here.setLongitude(-0.6);
		// This fix is simulated after start; the check near the end shows that it still reaches
		// Settings.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		// Advances the main looper's clock by six seconds, which runs the delayed splash-hiding
		// work and the JavaScript calls posted with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.GONE, ((View) progress.getParent()).getVisibility());
		assertTrue(RecordingWebView.urls.contains("javascript:returnGlobalDynamicVar(\"g_MajDate\")"));
		// The seeded long 1234 reaches the page as a quoted string.
		assertTrue(RecordingWebView.urls.contains("javascript:showPastilleWORedirect(\"1234\")"));
		assertTrue(RecordingWebView.urls.contains("javascript:setEmailPasswordSaved(\"a@b.fr\",\"secret\")"));
		// The ping arrives from another thread, so this polls up to 50 times at 100 ms, about five
		// seconds, before reading the first download.
		for (int i = 0; i < 50 && services.downloads().isEmpty(); i++) {
			Thread.sleep(100);
		}
		Map<String, String> ping = services.downloads().get(0);
		// The ping must carry the application ID from Settings, the ANDROID_ID set in
		// startServices and the platform name.
		assertEquals(Settings.getInstance().getCaltedorAppId(), ping.get("applicationID"));
		assertEquals("device-1", ping.get("deviceID"));
		assertEquals("ANDROID", ping.get("type"));
		// The comparison is exact (delta 0), since the stored double should be the simulated one.
		assertEquals(44.9, Settings.generateJSON().getDouble("Latitude"), 0);
		assertEquals(-0.6, Settings.generateJSON().getDouble("Longitude"), 0);

		// Pausing saves a new last-opened value, which must now be greater than the seeded 1234.
		controller.pause();
		assertTrue(activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).getLong("lastOpenedDate", 0) > 1234L);
	}

	@Test
	public void pageLinksAreSavedOpenedOutsideCalledOrKeptInside() {
		MainActivity activity = start(null);

		// These links are handled in the app and start nothing. The parameters are stored as they
		// appear in the URL, so the email keeps its %40 encoding.
		assertNull(follow("file:///android_asset/www/save_email_password?email=a%40b.fr&password=secret", true));
		assertEquals("a%40b.fr", activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).getString("email", ""));
		assertEquals("secret", activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).getString("password", ""));
		// An empty password parameter stores an empty string. The default '-' would show up if the
		// key had been removed instead.
		assertNull(follow("file:///android_asset/www/save_email_password?email=a%40b.fr&password=", true));
		assertEquals("", activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).getString("password", "-"));
		assertEquals(GoogleMapGeolocActivity.class.getName(),
				follow("file:///android_asset/www/geolocation.html", true).getComponent().getClassName());
		// Each external link must start an ACTION_VIEW intent whose data is the URL unchanged.
		for (String url : new String[] { "https://www.facebook.com/girondeconduite", "https://twitter.com/gironde",
				"https://www.youtube.com/watch?v=1", "mailto:contact@gironde-conduite.fr", "http://www.gironde.fr/" }) {
			Intent intent = follow(url, true);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
		// A tel: link starts ACTION_CALL rather than a view intent.
		assertEquals(Intent.ACTION_CALL, follow("tel:0556000001", true).getAction());
		// The checkout URL is not overridden: the web view loads it in place and nothing is
		// started.
		assertNull(follow("https://www.paypal.com/checkout", false));
	}

	@Test
	public void contactIsAddedOnlyWhenItsNumberIsValidAndUnknown() {
		// Registers the fake provider under the Contacts authority before the activity starts. It
		// knows only the first number, so that number reads as already saved.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsWith("0556000001"));
		MainActivity activity = start(null);

		follow("file:///android_asset/www/contact.html?nom=Agence&tel=0556000009&email=a%40b.fr", true);
		assertEquals(activity.getString(R.string.add_contact), latestDialogMessage());
		// The positive button of the confirmation dialog triggers the insert; idling lets its
		// posted work start the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("Agence", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("0556000009", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Unlike the saved email, the contact's email arrives decoded, with %40 becoming @.
		assertEquals("a@b.fr", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		follow("file:///android_asset/www/contact.html?nom=Agence&tel=0556000001&email=a%40b.fr", true);
		// A valid number already known to the provider gives the err_contact message instead of an
		// insert.
		assertEquals(activity.getString(R.string.err_contact), latestDialogMessage());

		follow("file:///android_asset/www/contact.html?nom=Agence&tel=abc&email=a%40b.fr", true);
		// A non-numeric number gets this fixed French message, not a string resource.
		assertEquals("Le numero de t\u00e9l\u00e9phone dans l'application est pas valide.", latestDialogMessage());
	}

	/** The contacts provider that Robolectric lacks, knowing the given numbers. */
	public static class ContactsWith extends ContentProvider {
		private final List<String> numbers;

		ContactsWith(String... numbers) {
			this.numbers = Arrays.asList(numbers);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Columns come from the caller's projection. The row supplies three values (an ID, the
			// number, a name), so addRow throws IllegalArgumentException for a projection of
			// another length.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The lookup URI's last path segment is taken as the number; no match leaves the
			// cursor empty, which reads as an unknown number.
			if (numbers.contains(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] { 1, uri.getLastPathSegment(), "Agence" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void payPalPagesShowTheLoadingDialogAndTheBackButtonReloadsThePage() {
		MainActivity activity = start(null);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		View header = activity.findViewById(R.id.lay_header);

		// Starting any page shows the loading dialog and finishing it hides the dialog. After the
		// external page the header bar shows; after the local index it is hidden.
		client.onPageStarted(webView, "https://www.paypal.com/checkout", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		client.onPageFinished(webView, "https://www.paypal.com/checkout");
		assertFalse(loading.isShowing());
		assertEquals(View.VISIBLE, header.getVisibility());

		client.onPageStarted(webView, "file:///android_asset/www/index.html", null);
		assertTrue(loading.isShowing());
		client.onPageFinished(webView, "file:///android_asset/www/index.html");
		assertFalse(loading.isShowing());
		assertEquals(View.GONE, header.getVisibility());

		// Cleared so the assertion below sees only the single reload of the index page caused by
		// the back button.
		RecordingWebView.urls.clear();
		activity.findViewById(R.id.btn_back).performClick();
		assertEquals(Arrays.asList("file:///android_asset/www/index.html"), RecordingWebView.urls);
	}

	@Test
	public void pageAnalyticsHitReachesTheTracker() {
		start(null);
		((MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android"))
				.GA_SendTrackingHit("Actualites", "News", "Ouvrir", "liste");
		// Index 1 is used because index 0 is the home screen hit logged at start. cd, ec, ea and
		// el are the hit's screen name, event category, action and label.
		String hit = ShadowLog.getLogsForTag("GAv4").get(1).msg;
		assertTrue(hit, hit.contains("cd=Actualites") && hit.contains("ec=News") && hit.contains("ea=Ouvrir") && hit.contains("el=liste"));
	}

	@Test
	public void pushMessageIsANotificationInTheBackgroundAndADialogInFront() throws Exception {
		MainActivity activity = start(null);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "NEWS Nouveau code");
		// A task whose top activity belongs to another package makes the app count as being in the
		// background.
		ActivityManager.RunningTaskInfo otherApp = new ActivityManager.RunningTaskInfo();
		otherApp.topActivity = new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(otherApp));

		PushService.send(activity, push);
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The notification's PendingIntent opens MainActivity and carries the push text in the
		// alert extra.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("NEWS Nouveau code", opens.getStringExtra("alert"));

		// With no running task reported, the same push is shown as a dialog instead of a
		// notification.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		for (String page : new String[] { "news", "flyer" }) {
			// putExtra replaces the message on the same intent. Its first word, lower-cased, names
			// the inner page: 'NEWS ...' leads to goToInnerPage('news').
			PushService.send(activity, push.putExtra("message", page.toUpperCase() + " Nouveau code"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page.toUpperCase() + " Nouveau code", latestDialogMessage());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("javascript:goToInnerPage('" + page + "')", shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void startedWithAnAlertShowsItAfterEightSeconds() {
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("alert", "Bienvenue"));
		// The alert extra appears only once the looper's clock has advanced eight seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("Bienvenue", latestDialogMessage());
	}

	@Test
	public void backKeyOnThePageAsksForTheCachedAd() {
		start(null);
		// Robolectric's web view has no Chromium to hand the key to View's dispatch: play that step
		View.OnKeyListener onKey = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
		// The listener must return true, consuming the back key.
		assertTrue(onKey.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// Index 4 is the fifth AirPush log line, which must report that no cached smartwall ad was
		// served.
		assertEquals("showCachedAd(smartwall): no ad served", ShadowLog.getLogsForTag("AirPush").get(4).msg);
	}
}
