/*
 * Checks three jobs the host platform starts, not the user. A token refresh stores the push token
 * in the default preferences, and the next login sends it in UpdateFCM. A crash on the main thread
 * posts a report to the test server before the handler installed ahead of the application gets the
 * exception. The portal article screen opens its WebView on the server's address, and the page is
 * fetched directly to check its content.
 */
package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.services.FireBaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.Map;

/** The push token, the crash report and the portal article screen, as the host starts them. */
public class BackgroundJobsTest extends AppTestBase {

	@Test
	public void tokenIsSentAfterTheNextLogin() {
		// The app must already be running so the token lands in the same default preferences the
		// login chain later reads.
		MainScreenActivity main = startApp();
		FireBaseInstanceId service = Robolectric.buildService(FireBaseInstanceId.class).create().get();
		service.onTokenRefresh();
		String token = FirebaseInstanceId.getInstance().getToken();
		// The refreshed token is stored under "instanceId" before any login, so it can wait for
		// the next one.
		assertEquals(token, PreferenceManager.getDefaultSharedPreferences(main).getString("instanceId", null));

		click(main.findViewById(R.id.log_in_button));
		logIn("avi", "Avi12345");
		// The stored token goes out with the user who has just logged in.
		assertEquals("avi", request("UpdateFCM", "firebaseId", token).get("username"));
	}

	/** The platform's own handler, which Android installs before the application starts. */
	public static class HostApplication extends MevutachimApplication {
		static final Thread.UncaughtExceptionHandler[] PLATFORM = new Thread.UncaughtExceptionHandler[1];
		/**
		 * Static because the application object is built by the test runner; the test reads these
		 * after the handler has run.
		 */
		static Throwable handed;
		static int reportsWhenHanded;

		@Override
		public void onCreate() {
			// Installed before super.onCreate so it is already the default when the application
			// sets up its own crash reporting.
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
				handed = ex;
				// Counts the reports at the moment the exception is handed on, so the test can
				// tell the report was sent first.
				reportsWhenHanded = SERVER.crashReports().size();
			});
			super.onCreate();
		}
	}

	@Test
	@Config(application = HostApplication.class)
	public void uncaughtExceptionIsReported() throws Exception {
		MainScreenActivity main = startApp();
		// The base count lets the test pick out the report this crash adds, whatever earlier steps
		// sent.
		int reports = SERVER.crashReports().size();
		IllegalStateException crash = new IllegalStateException("crash on the main thread");
		// What the runtime does with an exception the main thread does not catch.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);

		List<Map<String, String>> sent = SERVER.crashReports();
		assertEquals(reports + 1, sent.size());
		Map<String, String> report = sent.get(reports);
		assertEquals("android", report.get("platform"));
		assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, report.get("applicationVersion"));
		// Class.toString gives the "class " prefix followed by the full class name.
		assertEquals(MainScreenActivity.class.toString(), report.get("currentScreen"));
		// No login was done in this test, so the report says "None".
		assertEquals("None", report.get("loginPerformed"));
		assertTrue(report.get("inpStackTrace").startsWith("java.lang.IllegalStateException: crash on the main thread"));
		assertSame(crash, HostApplication.handed);
		// One more report than before was already recorded when the earlier handler received the
		// crash, so reporting comes first.
		assertEquals(reports + 1, HostApplication.reportsWhenHanded);
	}

	@Test
	public void portalArticleFromTheStandIn() throws Exception {
		String url = ServletConnector.SERVER_URL + "PortalHTMLArticle?id=501";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalArticleScreen.class)
				.putExtra("urlPath", url).putExtra("title", "שינה בטוחה לתינוק");
		PortalArticleScreen article = Robolectric.buildActivity(PortalArticleScreen.class, intent).setup().get();
		assertEquals("שינה בטוחה לתינוק", article.getTitle());
		WebView page = (WebView) ((ViewGroup) article.findViewById(android.R.id.content)).getChildAt(0);
		// The screen gives the WebView the test server's address for the article path.
		assertEquals(SERVER.url() + "PortalHTMLArticle?id=501", shadowOf(page).getLastLoadedUrl());

		// The WebView's part: it loads the page from the server.
		String html;
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1, then decodes the whole page as UTF-8
			// so the Hebrew text matches.
			for (int b; (b = in.read()) >= 0; ) {
				bytes.write(b);
			}
			html = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("<h1>שינה בטוחה לתינוק</h1>") && html.contains("להשכיב את התינוק לישון על הגב"));
	}
}
