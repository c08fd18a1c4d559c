package com.valtarix.fenrotra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.valtarix.fenrotra.connectivity.FavoritesManagementServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.entities.SuppliersData;
import com.valtarix.fenrotra.entities.TimeSelectorData;
import com.valtarix.fenrotra.exceptions.CustomExceptionHandler;
import com.valtarix.fenrotra.fragments.SmsLoginDialog;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.LocationRetriever;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.AdvancedTimeSelectorDialog;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.ComboBoxDialog;
import com.valtarix.fenrotra.views.DatePickerElement;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.MevutachimLoginDialog;
import com.valtarix.fenrotra.views.TextFieldElement;
import com.valtarix.fenrotra.views.TimeSelector;
import com.valtarix.fenrotra.views.TimeSelectorDialog;

import standin.StandInServer;

/**
 * Runs the app as Android would on Robolectric, against the stand-in server, which starts once per
 * sandbox before any app class reads the server URL setting. The sandbox, and so the app's statics,
 * lasts from test to test: each test starts from what a new process holds and ends when what it
 * started has finished.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class, AppTestBase.RealFocusActivity.class})
public abstract class AppTestBase {
	/** Robolectric's TabHost shadow builds every tab's content at addTab and never shows it: the real TabHost runs instead. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric's Activity shadow reports only a focus that a test set on it: the window's real focus is reported instead. */
	@Implements(Activity.class)
	public static class RealFocusActivity extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected View getCurrentFocus() {
			return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
		}
	}

	protected static final StandInServer SERVER = startServer();

	private static StandInServer startServer() {
		StandInServer server;
		try {
			server = StandInServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("fenrotra.server.url", server.url());
		return server;
	}

	/** The handler the host had before the first application put its CustomExceptionHandler in front of it. */
	private static final Thread.UncaughtExceptionHandler HOST_HANDLER = hostHandler();

	private static Thread.UncaughtExceptionHandler hostHandler() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		return handler instanceof CustomExceptionHandler ? ReflectionHelpers.getField(handler, "_previousHandler") : handler;
	}

	/** The app's AsyncTasks of this test, its requests among them, that have started and not finished. */
	private static AtomicInteger runningTasks;
	/** Where this test's requests start in the server's list. */
	private static int firstRequest;

	@Before
	public void startAsANewProcess() {
		AtomicInteger running = runningTasks = new AtomicInteger();
		// AsyncTask's own serial executor runs the tasks; the count tells when they are done.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		firstRequest = SERVER.servedRequests().size();

		ListResults.initialise();
		FavoritesManagementServletConnector.initData();
		SelectInsuredMemberScreen.resetSelectedMember();
		LoginDialog._loginDialog = null;
		setStatics(Screen.class, "_restarting", false, "_currentContext", null, "_currentLevel1", null, "_closeSplashHandler", null,
				"_shutDown", false);
		setStatics(ServletConnector.class, "_unconnectedErrorMessageIsDisplayed", false, "_cookie", null, "_saveCookie", false);
		setStatics(FenrotraProgressDialog.class, "progressDialog", null, "level", 0, "call", null, "hasCancelButton", false,
				"hasDisableButton", false);
		setStatics(MessageDialog.class, "_md", null, "onDismissListener", null);
		setStatics(ComboBoxDialog.class, "_currentDialog", null);
		setStatics(TimeSelectorDialog.class, "_currentDialog", null, "dialogData", null);
		setStatics(AdvancedTimeSelectorDialog.class, "_isInitialized", false, "daysRadioButton", null, "datesRadioButton", null,
				"_hoursRadioButton", null, "_timesOfDayHoursSelectorRadioGroup", null);
		setStatics(DatePickerElement.class, "dialog", null);
		setStatics(LocationSelector.class, "locationType", LocationSelector.MANUAL_SELECTION, "_manualSelectRadioButton", null,
				"_currentLocationRadioButton", null, "_currentLocationPrompt", null, "_currentLocationPromptText", "",
				"_regionTextFieldElement", null, "_cityTextFieldElement", null, "_md", null, "_isPending", false);
		setStatics(MevutachimLoginDialog.class, "_additionalExtras", null);
		setStatics(SmsLoginDialog.class, "_additionalExtras", null);
		setStatics(TimeSelector.class, "advancedTimeSelectorUsedLastly", false, "confirmedTimeData", null, "searchedTimeData", null);
		SearchServletConnector.timeData = new TimeSelectorData();
		setStatics(MenuScreenActivity.class, "clickedMenuItem", null, "refreshListOnReturn", false);
		setStatics(AppointmentsHistory.class, "_changeAppointment", false, "_currentAppointment", null);
		setStatics(Utilities.class, "_ancestorActivity", null, "_returningToMainScreenActivity", false);
		setStatics(UpdateFamilyMemberPermissionsScreen.class, "_adminCheck", false);
		setStatics(CalendarAppointmentScheduler.class, "_calNames", null, "_calIds", null);
		UpdateMemberDetailsScreen.errorMessage = null;
		Preferences.shabbathObservanceChanged = false;
		MainScreenActivity.needsStaticData = false;
		GridMenuScreen.needsStaticData = false;
		LabTestResultScreen.screenDisplayed = false;
		// Singletons that hold an earlier test's application or its data.
		setStatics(PreferencesAccessor.class, "instance", null);
		setStatics(DeviceSettingsStorage.class, "_instance", null);
		setStatics(ContactsManagement.class, "instance", null);
		setStatics(SuppliersData.class, "instance", null);
		setStatics(LocationRetriever.class, "_lr", null);
	}

	/** Sets static fields of the class, private ones too: name, value, name, value... */
	private static void setStatics(Class<?> type, Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			ReflectionHelpers.setStaticField(type, (String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	@After
	public void finishWhatTheTestStarted() {
		try {
			settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(HOST_HANDLER);
		}
	}

	/** Waits until what the app started has finished: its AsyncTasks, in which its requests run, and the main looper's messages. */
	protected static void settle() {
		waitUntil("the app's tasks to finish", () -> runningTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** This test's requests to the servlet with those parameters (name, value, name, value...): their parameters, in order. */
	protected static List<Map<String, String>> requests(String servlet, String... parameters) {
		return SERVER.requests(servlet, firstRequest).stream().filter(request -> IntStream.range(0, parameters.length / 2)
				.allMatch(i -> parameters[2 * i + 1].equals(request.get(parameters[2 * i])))).collect(Collectors.toList());
	}

	/**
	 * Waits for this test's request to the servlet with those parameters (name, value, name, value...), then until the
	 * app has handled what came back; returns the request's parameters (the last one's, if several).
	 */
	protected static Map<String, String> request(String servlet, String... parameters) {
		try {
			waitUntil("a request to " + servlet + " with " + Arrays.toString(parameters), () -> !requests(servlet, parameters).isEmpty());
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; this test's requests to it: " + requests(servlet), e);
		}
		settle();
		List<Map<String, String>> found = requests(servlet, parameters);
		return found.get(found.size() - 1);
	}

	/** Runs the main looper, while requests run on their own threads, until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity of that class that the app started, built and resumed as the host would. */
	protected static <T extends Activity> T next(final Class<T> activityClass) {
		final Intent[] found = new Intent[1];
		waitUntil(activityClass.getSimpleName() + " to start", () -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(activityClass, found[0]).setup().get();
	}

	/** Starts the app from its launcher activity and returns the main screen it opens. */
	protected static MainScreenActivity startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return next(MainScreenActivity.class);
	}

	/** Taps a view; a ButtonElement is tapped on its inner button, as a finger would. */
	protected static void click(View view) {
		if (view instanceof ButtonElement) {
			view = view.findViewById(R.id.button_element_button);
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap at that point of the view: a touch down, then up, through its window, and the press's time. */
	protected static void touch(View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/** Picks another family member as the user does: open the drawer, tap its header, choose, close the drawer. */
	protected static void switchMember(Screen screen, String id) {
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		View side = screen.findViewById(R.id.drawer_scroll_view);
		drawer.openDrawer(side, false);
		click(screen.findViewById(R.id.drawer_user_name_id));
		ListView members = (ListView) dialogWith(R.id.list_view).findViewById(R.id.list_view);
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			if (id.equals(((RelativeInfo) members.getAdapter().getItem(i)).id)) {
				members.performItemClick(members.getChildAt(i), i, 0);
			}
		}
		// The dialog closes before the user can close the drawer.
		shadowOf(Looper.getMainLooper()).idle();
		drawer.closeDrawer(side, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog the app shows last, once it holds a view with that id. */
	protected static Dialog dialogWith(final int viewId) {
		waitUntil("a dialog with view " + viewId, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the app's username and password login dialog, which must be showing, and confirms it. */
	protected static void logIn(String username, String password) {
		Dialog dialog = dialogWith(R.id.login_dialog_username);
		((TextFieldElement) dialog.findViewById(R.id.login_dialog_username)).setEditTextText(username);
		((TextFieldElement) dialog.findViewById(R.id.login_dialog_password)).setEditTextText(password);
		click(dialog.findViewById(R.id.full_login_dialog_confirm_button));
	}

	/** Saves what the activity's window shows under target/screenshots. */
	protected static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
