/*
 * Tests the app's start-up under Robolectric against SERVER, whose servedRequests lists the
 * servlet names in the order they were served. Each test records that list's size first and
 * compares only the names served afterwards, through served(from). Start-up state is read from the
 * StaticDataManager singleton and FenrotraApplication. The drawer opens and closes only as display
 * frames are drawn, which frames() supplies after each action.
 */
package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app starts from its launcher through StartSession and the static data to the main menu, and
 * what the start-up code does on the way (update prompt, reconnect, idle logout, session timeout, exit). The first
 * test is also the README start command and saves the screens it passes under target/screenshots.
 */
public class StartAppTest extends AppTestBase {
	/**
	 * One StartSession followed by four StaticData requests, in this order.
	 */
	private static final List<String> START = Arrays.asList("StartSession", "StaticData", "StaticData", "StaticData", "StaticData");

	@Test
	public void startsToTheMainMenu() throws Exception {
		int from = SERVER.servedRequests().size();
		// setup() takes the splash activity through create, start and resume; the app is then
		// expected to move on to the main screen.
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		screenshot(splash, "splash");
		MainScreenActivity main = next(MainScreenActivity.class);
		assertEquals(START, served(from));
		assertTrue(splash.isFinishing());
		// The default is false, so a missing extra fails the check.
		assertTrue(main.getIntent().getBooleanExtra("connectionEstablished", false));
		MevutachimStaticDataManager sdm = (MevutachimStaticDataManager) StaticDataManager.getInstance();
		assertTrue(sdm._areas.length > 0 && sdm._cities.length > 0 && sdm._doctorSpecialties.length > 0 && sdm._medicalCenterTypes.length > 0);
		// The nine buttons main_btn_0 to main_btn_8 are looked up by resource name. Drawable index
		// 1 is the top one, since getCompoundDrawables returns left, top, right and bottom.
		for (int i = 0; i < 9; i++) {
			Button button = (Button) main.findViewById(main.getResources().getIdentifier("main_btn_" + i, "id", main.getPackageName()));
			assertTrue(button.isShown() && button.getText().length() > 0 && button.getCompoundDrawables()[1] != null);
		}
		assertEquals(main.getString(R.string.mevutachim_app_name), main.getActionBar().getTitle().toString());
		assertTrue(main.findViewById(R.id.log_in_button).isShown());
		screenshot(main, "main_menu");

		openDrawer(main);
		assertEquals(main.getString(R.string.drawer_navigation_default_header_text), text(main.findViewById(R.id.drawer_header_text)));
		int rows = 0;
		for (ListView list : new ListView[] {main._permanentDrawerListView, main._dynamicDrawerListView, main._genericDrawerListView}) {
			// Only the laid-out children of each list are counted, and rows runs across all three
			// lists.
			for (int i = 0; i < list.getChildCount(); i++, rows++) {
				View row = list.getChildAt(i);
				assertTrue(text(row.findViewById(R.id.drawer_activity_name)).length() > 0);
				assertNotNull(row.findViewById(R.id.drawer_activity_icon).getBackground());
			}
		}
		assertTrue(rows >= main._drawerNavigateItem.getBasicActivities().size() + main._drawerNavigateItem.getGenericActivities().size());
		screenshot(main, "main_menu_drawer");
	}

	/** No network: StartSession fails, the main screen opens unconnected; the network's return loads the data. */
	@Test
	public void noNetworkThenReconnect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored; setting null leaves the app with no
		// active network.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		int from = SERVER.servedRequests().size();
		MainScreenActivity main = startApp();
		final StaticDataManager sdm = StaticDataManager.getInstance();
		// The default is true, so the extra must be present and false.
		assertFalse(main.getIntent().getBooleanExtra("connectionEstablished", true));
		assertFalse(sdm.connectivityEstablished);
		assertEquals(Collections.emptyList(), served(from));

		shadowOf(cm).setActiveNetworkInfo(network);
		// Android hands a receiver the activity that registered it as its Context (Robolectric its ContextImpl).
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Every receiver whose filter holds the connectivity action gets the broadcast
				// directly, with main as its Context.
				receiver.getBroadcastReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
		waitUntil("the static data", () -> sdm.connectivityEstablished && sdm.hasData());
		assertEquals(START, served(from));
	}

	@Test
	public void staticDataErrorKeepsTheSplash() {
		String error = "שגיאה בשליפת הנתונים";
		// Only the next StaticData reply fails, carrying this message as its error.
		SERVER.failNext("StaticData", error);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		final StaticDataManager sdm = StaticDataManager.getInstance();
		Dialog dialog = dialogWith(R.id.message_dialog_text);
		// Three of the four StaticData replies must finish before the error dialog's text and the
		// splash's state are checked.
		waitUntil("the other three replies", () -> sdm._numOfServletConnectorsFinished == 3);
		assertEquals(error, text(dialog.findViewById(R.id.message_dialog_text)));
		assertFalse(splash.isFinishing());
		assertFalse(sdm.connectivityEstablished);
		// Nothing is started, so the app stays on the splash.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void optionalUpdate() {
		SERVER.offerUpdate(false);
		MainScreenActivity main = startApp();
		Dialog dialog = dialogWith(R.id.message_dialog_text);
		assertEquals(main.getString(R.string.update_optional_message), text(dialog.findViewById(R.id.message_dialog_text)));
		// Button 1 opens the update page in a browser; button 0 closes the dialog and the app
		// stays open.
		click(button(dialog, 1));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SERVER.url() + "Update", browser.getDataString());
		click(button(dialog, 0));
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void mandatoryUpdateCannotBeDismissed() {
		SERVER.offerUpdate(true);
		MainScreenActivity main = startApp();
		Dialog dialog = dialogWith(R.id.message_dialog_text);
		assertEquals(main.getString(R.string.update_mandatory_message), text(dialog.findViewById(R.id.message_dialog_text)));
		// A back press, down then up, must not close the mandatory dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(button(dialog, 1));
		assertEquals(SERVER.url() + "Update", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(dialog.isShowing());
		click(button(dialog, 0));
		// Button 0 of the mandatory dialog finishes the main screen.
		assertTrue(main.isFinishing());
	}

	/** Paused for more than 600 s the app logs out locally and returns to the main screen; 590 s keep the login. */
	@Test
	public void logsOutAfterTenIdleMinutes() {
		MainScreenActivity main = loggedIn();
		StaticDataManager sdm = StaticDataManager.getInstance();
		int from = SERVER.servedRequests().size();
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(main);
		// Moving the recorded start of the pause 590 000 ms back makes the resume see 590 s
		// elapsed, under the limit.
		FenrotraApplication.getInstance().setStartingTimeForTimeoutCheck(System.currentTimeMillis() - 590000L);
		host.callActivityOnResume(main);
		assertTrue(sdm._logInPerformedSuccessfully);

		host.callActivityOnPause(main);
		// A pause of 601 000 ms is over the limit; the resume logs out, restarts
		// MainScreenActivity and shows the signed-out header.
		FenrotraApplication.getInstance().setStartingTimeForTimeoutCheck(System.currentTimeMillis() - 601000L);
		host.callActivityOnResume(main);
		assertFalse(sdm._logInPerformedSuccessfully);
		assertEquals(MainScreenActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.findViewById(R.id.main_screen_unsigned_header).isShown());
		// The logout is local, so no request is served.
		assertEquals(Collections.emptyList(), served(from));
	}

	/** ErrorCode 4: a background Login with the stored username and password, then the request once more. */
	@Test
	public void sessionTimeoutLogsInAgainSilently() {
		MainScreenActivity main = loggedIn();
		SERVER.expireSessions();
		int from = SERVER.servedRequests().size();
		click(main.findViewById(R.id.main_btn_0));
		waitUntil("the online requests screen", () -> {
			// Started activities are consumed while polling, and any other screen started on the
			// way is dropped.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(OnlineRequestsTabScreen.class.getName());
		});
		// The first AvailableDoctorsForOnlineRequests reply reports the expired session. Login
		// then runs, followed by ScheduledAppointments and FavoritesManagement, and the first
		// request is sent once more.
		assertEquals(Arrays.asList("AvailableDoctorsForOnlineRequests", "Login", "ScheduledAppointments", "FavoritesManagement",
				"AvailableDoctorsForOnlineRequests"), served(from));
		request("Login", "username", "dana");
		assertTrue(StaticDataManager.getInstance()._logInPerformedSuccessfully);
	}

	/** Back closes an open drawer first; then it asks, and Exit finishes the main screen. */
	@Test
	public void backAsksBeforeExit() {
		MainScreenActivity main = startApp();
		// The count of dialogs before the first back, to show that closing the drawer opens no
		// dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		openDrawer(main);
		back(main);
		assertFalse(main._drawerNavigationsLayout.isDrawerOpen(Gravity.START));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		back(main);
		Dialog dialog = dialogWith(R.id.message_dialog_text);
		assertEquals(main.getString(R.string.main_screen_exit_message), text(dialog.findViewById(R.id.message_dialog_text)));
		assertFalse(main.isFinishing());
		click(button(dialog, 1));
		assertTrue(main.isFinishing());
	}

	private static MainScreenActivity loggedIn() {
		MainScreenActivity main = startApp();
		int from = SERVER.servedRequests().size();
		click(main.findViewById(R.id.log_in_button));
		logIn("dana", "Dana1234");
		// The login is complete only once the flag is set and FavoritesManagement has been served
		// since the click; settle() then lets the remaining work finish.
		waitUntil("the login", () -> StaticDataManager.getInstance()._logInPerformedSuccessfully && served(from).contains("FavoritesManagement"));
		settle();
		return main;
	}

	private static List<String> served(int from) {
		List<String> served = SERVER.servedRequests();
		// The names served after the snapshot index, in order; subList throws if from is past the
		// list's end.
		return served.subList(from, served.size());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** A MessageDialog's button by its index in the buttons row. */
	private static View button(Dialog dialog, int index) {
		// Index 0 and 1 follow the buttons' order in the row's layout.
		return ((LinearLayout) dialog.findViewById(R.id.message_dialog_buttons_container)).getChildAt(index);
	}

	/** The user taps the title bar's drawer button; the drawer slides open (the host draws the frames). */
	private static void openDrawer(MainScreenActivity main) {
		// android.R.id.home is the title bar's home item, which is expected to toggle the drawer.
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main);
		assertTrue(main._drawerNavigationsLayout.isDrawerOpen(Gravity.START));
	}

	private static void back(MainScreenActivity main) {
		// Back is sent as a key down then a key up, as a real key press; frames() then lets the
		// drawer's closing slide finish.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(main);
	}

	/** A second of display frames: the clock moves and the window is drawn, which moves the drawer's slide. */
	private static void frames(Activity activity) {
		View window = activity.getWindow().getDecorView();
		// The canvas draws into a bitmap the size of the window.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms each move the clock about 960 ms, with the window drawn after each
		// step.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(canvas);
		}
	}
}
