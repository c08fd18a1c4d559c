package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.entities.SerializableEntity;

/**
 * Holds the settings received from the server, including update information
 * for the application.
 */
public class ServerSettings extends SerializableEntity {

	/**
	 * Kept fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * In case we didn't load values from remote server yet
	 */
	public String version = "1.0.0";
	
	/**
	 * In case we didn't load values from remote server yet
	 */
	public boolean updateAvailable = false;
	public boolean mustUpdate = false;

	/**
	 * Indicates visit temporary option is allowed.
	 */
	public boolean allowVisitTemp = false;

	/**
	 * Indicates digital reference option is allowed.
	 */
	public boolean allowDigitalReference = false;

	/** Update url */
	public String updateUrl = null;

	public ServerSettings() {
	}

	/**
	 * Writes at debug level whatever logLevel is passed.
	 */
	@Override
	public void log(int logLevel) {
		Log.d(this.getClass().getName(), "version = " + version);
		Log.d(this.getClass().getName(), "updateAvailable = "
				+ updateAvailable);
		Log.d(this.getClass().getName(), "mustUpdate = " + mustUpdate);
		Log.d(this.getClass().getName(),
				"allowDigitalReference = " + allowDigitalReference);
		Log.d(this.getClass().getName(), "updateUrl = " + updateUrl);
	}

}
