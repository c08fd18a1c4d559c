/*
 * Splash activity that starts the connection. onCreate shows the splash layout and makes sure
 * device storage is initialized. It moves a stored align-left value into preferences, deleting it
 * so it applies once, and clears the login type and username. onResume resets the
 * unconnected-error flag, installs a CloseSplashScreenHandler and starts a ConnectionInitiator in
 * normal or recovery mode.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.Menu;

import com.valtarix.fenrotra.connectivity.ConnectionInitiator;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.views.LoginDialog;

public class MainActivity extends Screen {
	public static final String IS_CONNECTED = "isConnected";
	
	@Override
	protected boolean needsStaticData() {
		return false;
	}
	
	@Override
	protected boolean shouldSetContent() {
		return false;
	}
	
	@Override
	protected MainActivity_SaveData getSaveData() {
		return new MainActivity_SaveData();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        this.setContentView(R.layout.splash_screen);
		
		if (!DeviceSettingsStorage.isInitialized()) {
            DeviceSettingsStorage.initialize(this);
        }
		DeviceSettingsStorage storage = DeviceSettingsStorage.getInstance(this);
		String alignLeftVal = storage.getAlignLeft();
		if (alignLeftVal != null) {
			// Only the exact string "true" swaps the language direction; any other stored value
			// sets it to false.
			PreferencesAccessor.getInstance().setSwapLanguageDirection(alignLeftVal.equals("true"));
			storage.deleteAlignLeft();
		}
		// Each launch starts with no login and no username.
		StaticDataManager.getInstance()._loginTypePerformed = LoginDialog.NO_LOGIN;
		StaticDataManager.getInstance()._username = null;
	}
	
    @Override
	public void onResume() {
		super.onResume();
		// Cleared so the unconnected error message can be shown again during this connection
		// attempt.
		ServletConnector._unconnectedErrorMessageIsDisplayed = false;

    	Screen._closeSplashHandler = new CloseSplashScreenHandler(this);
    	// The IsRecovery extra selects the recover type. Otherwise the type is normal.
    	new ConnectionInitiator(this, getIntent().getBooleanExtra("IsRecovery", false)?Screen.RETURN_TO_MAINSCREEN_TYPE_RECOVER:Screen.RETURN_TO_MAINSCREEN_TYPE_NORMAL);
    }

    @Override
    public void onBackPressed() {
    	// Back on the splash kills the whole process rather than only finishing this activity.
    	android.os.Process.killProcess(android.os.Process.myPid());
        System.runFinalization();
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
    
    protected static class MainActivity_SaveData extends Screen_SaveData {
    	
    }
}
