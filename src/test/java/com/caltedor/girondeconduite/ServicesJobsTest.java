package com.caltedor.girondeconduite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.caltedor.girondeconduite.data_loader.ImageDownloadTask;
import com.caltedor.girondeconduite.data_loader.Module;
import com.caltedor.services.CaltedorServices;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
	private CaltedorServices services;
	private SharedPreferences preferences;

	@Before
	public void startServices() throws Exception {
		services = new CaltedorServices(new File("stubs/data"), CaltedorServices.PORT);
		// ANDROID_ID is set to the device token the registration must carry.
		Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, "device-1");
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE);
		// AsyncTasks run where they are started; their results wait for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServices() {
		services.stop();
	}

	/** The main screen, whose page hands its g_MajDate to Android.GetGlobalDinamicVar. */
	private CordovaWebView pageGivesItsDate(String majDate) {
		// Each call builds a new activity and hands the given date to GetGlobalDinamicVar, as if
		// the page had returned it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CordovaWebView webView = activity.findViewById(100);
		((MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).GetGlobalDinamicVar(majDate);
		return webView;
	}

	private static File image(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "backgroundImages/" + name);
	}

	@Test
	public void backgroundImagesOfTheNewModulesAreDownloaded() throws Exception {
		CordovaWebView webView = pageGivesItsDate("2026/10/01");
		// Idling delivers the async results on the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		// The page's date is stored under dateMaj, each image must match its stub byte for byte,
		// the page is told to show the new background, and lastUpdate becomes non-zero.
		assertEquals("2026/10/01", preferences.getString("dateMaj", ""));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/images/accueil.png").toPath()), Files.readAllBytes(image("accueil.png").toPath()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/images/flyer.png").toPath()), Files.readAllBytes(image("flyer.png").toPath()));
		assertEquals("javascript:SavePathAndShowBackGroundOnIndex()", shadowOf(webView).getLastLoadedUrl());
		assertFalse(preferences.getLong("lastUpdate", 0) == 0);
	}

	@Test
	public void modulesAlreadyAtTheirDateAreSkippedAndAFailedImageOrListLeavesLastUpdateUnsaved() throws Exception {
		// Accueil is saved with a date later than the page's, so its image is skipped. Flyer has
		// no saved date, so its image is downloaded.
		preferences.edit().putLong("Accueil", new SimpleDateFormat("yyyy/MM/dd").parse("2026/11/20").getTime()).commit();
		pageGivesItsDate("2026/10/01");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(image("accueil.png").exists());
		assertTrue(image("flyer.png").exists());
		assertFalse(preferences.getLong("lastUpdate", 0) == 0);

		// Removing Flyer's date makes it due again; removing lastUpdate lets the check below see
		// whether it gets set.
		preferences.edit().remove("lastUpdate").remove("Flyer").commit();
		CordovaWebView webView = pageGivesItsDate("2026/10/01");
		// The services stop before the looper idles, so the jobs that run after this point fail.
		// The page is still told to refresh, but lastUpdate stays 0.
		services.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:SavePathAndShowBackGroundOnIndex()", shadowOf(webView).getLastLoadedUrl());
		assertEquals(0, preferences.getLong("lastUpdate", 0));

		// This third run happens with the services still stopped, and lastUpdate again stays
		// unsaved.
		pageGivesItsDate("2026/10/01");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, preferences.getLong("lastUpdate", 0));
	}

	@Test
	public void anImageCutOffMidwayIsAnErrorAndIsNotInstalled() throws Exception {
		// Port 0 picks a free port. The thread answers one request with a chunked 200 response
		// that announces a 0x400-byte (1024) chunk, sends only three bytes and closes, so the body
		// ends early.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				// Reads the request once so it is consumed before the reply is written.
				socket.getInputStream().read(new byte[4096]);
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG".getBytes(StandardCharsets.US_ASCII));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		Module flyer = new Module(1, 1000L, "http://localhost:" + server.getLocalPort() + "/flyer.png");
		List<Module> failed = new ArrayList<Module>();
		new ImageDownloadTask(RuntimeEnvironment.getApplication(), flyer, new ImageDownloadTask.ImageDownloadListener() {
			// Left empty: success is not recorded, since only the onError call is asserted.
			public void onCompleate(Module module) {
			}

			public void onError(Module module) {
				failed.add(module);
			}
		}).execute();
		shadowOf(Looper.getMainLooper()).idle();
		// Closed after idling, once the download has run to its end.
		server.close();
		// The module must be reported exactly once through onError, and no partial flyer.png may
		// remain in the images folder.
		assertEquals(Arrays.asList(flyer), failed);
		assertFalse(image("flyer.png").exists());
	}

	@Test
	public void pushRegistrationIsKeptAndSentToTheServer() throws Exception {
		PushService.send(RuntimeEnvironment.getApplication(),
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// The registration reaches the services from another thread, so this polls for up to about
		// five seconds.
		for (int i = 0; i < 50 && services.registrations().isEmpty(); i++) {
			Thread.sleep(100);
		}
		JSONObject registration = new JSONObject(services.registrations().get(0));
		assertEquals("reg-42", registration.getString("RegistrationID"));
		// ApplicationID must come from the resources, and DeviceToken must be the ANDROID_ID set
		// in startServices.
		assertEquals("1001", registration.getString("ApplicationID"));
		assertEquals("device-1", registration.getString("DeviceToken"));
	}
}
