package com.valtarix.fenrotra;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {
	@Before
	public void loggedOut() {
		FenrotraApplication.getInstance().logOut();
	}

	@Test
	public void b1LoginFromHeader() throws Exception {
		MainScreenActivity main = startApp();
		screenshot(main, "jb_main");
		click(main.findViewById(R.id.log_in_button));
		Dialog d = dialogWith(R.id.login_dialog_username);
		screenshot(main, "jb_main_dialog");
		logIn("dana", "Dana1234");
		waitUntil("login", () -> StaticDataManager.getInstance()._logInPerformedSuccessfully);
		waitUntil("favorites", () -> SERVER.servedRequests().contains("FavoritesManagement"));
		System.out.println("SERVED " + SERVER.servedRequests());
		StaticDataManager sdm = StaticDataManager.getInstance();
		System.out.println("USER " + sdm._userInfo.name + " rel=" + sdm._userInfo.relatives.size() + " type=" + sdm._loginTypePerformed + " small=" + sdm.isSmallSizeScreen(main));
		System.out.println("NAME '" + ((TextView) main.findViewById(R.id.signed_in_name)).getText() + "' sel=" + main.findViewById(R.id.select_member_container).getVisibility());
		screenshot(main, "jb_main_after");
	}
}
