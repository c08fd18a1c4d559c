package com.valtarix.fenrotra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TabHost;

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
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.TextFieldElement;

import standin.StandInServer;

/**
 * Runs the app as Android would on Robolectric, against the stand-in server, which starts once per
 * sandbox before any app class reads the server URL setting.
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
