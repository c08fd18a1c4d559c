package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** JOBS A1: the app starts from its launcher through StartSession and the static data to the main menu. */
public class StartAppTest extends AppTestBase {
	@Test
	public void startsToTheMainMenu() throws Exception {
		MainScreenActivity main = startApp();
		assertTrue(main.getIntent().getBooleanExtra("connectionEstablished", false));
		assertTrue(StaticDataManager.getInstance().hasData());
		screenshot(main, "main_menu");
	}
}
