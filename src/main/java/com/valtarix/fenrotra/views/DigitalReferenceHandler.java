/*
 * Receives connection-finished callbacks, logs each one, and tests for success and an OK response
 * after casting the connector to MeuhedetServletConnector.
 */
package com.valtarix.fenrotra.views;

import android.util.Log;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;

public class DigitalReferenceHandler implements ConnectionListener
{
	@Override
	public void connectionFinished(ServletConnector connector,
			boolean success, Object data) {
		Log.d("AA", "enter DigitalReferenceHandler connectionFinished");
		if(success && ((MeuhedetServletConnector)connector).isResponseOK())
		{
		}
	}

}
