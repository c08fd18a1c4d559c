package com.valtarix.fenrotra.connectivity;

import android.content.Context;
import android.util.Log;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;

public class ConnectionInitiator implements ConnectionListener {
	boolean _isReconnect;
	private final boolean _isRecovery;
	private final StartSessionServletConnector _sssc;
	private final Context _ctx;
    private boolean killed= false;
	
	/**
	 * returnType 1 marks a recovery start; any other value is a normal start. The listener is
	 * registered before connect() so the callback is not missed.
	 */
	public ConnectionInitiator(Context ctx, int returnType) {
		_isRecovery = returnType == 1;

		_ctx = ctx;
		_sssc = new StartSessionServletConnector();
		_sssc.addListener(this);
		_sssc.connect();
	}
	
	public void connectionFinished(ServletConnector connector, boolean success, Object connectorData) {
		Class<?> splashClass = ((FenrotraApplication) Screen.getContext().getApplication()).getSplashScreenClass();
		// The class must match exactly, so a subclass of the splash screen does not count as the
		// splash screen.
		boolean isSplashScreen = _ctx.getClass() == splashClass;
		StaticDataManager sdm = StaticDataManager.getInstance();

        // After kill(), results are ignored even if this callback was already on its way.
        if (!killed) {
            if (success && isSplashScreen) {
                // If the start session request was successful - perform the next requests to retrieve the data required for the initialization.
                Log.d("ConnectionInitiator", "connectionFinished - _isRecovery = " + _isRecovery);
                sdm.loadStaticDataAndDisplayMainScreen(_ctx, true, _isRecovery);
            } else if (success) {
                // On other screens, a successful reconnect loads nothing.
                if (!_isReconnect)
                    sdm.loadStaticDataAndDisplayMainScreen(_ctx, false, _isRecovery);
            } else if (isSplashScreen) {
                sdm.displayMainScreen(_ctx, false, (_isRecovery) ? 1 : 0);
            }
        }
	}

    public void kill()
    {
        _sssc.removeListener(this);
        killed = true;
    }
}
