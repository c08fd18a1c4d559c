/*
 * Keeps one shared location listener that subscribes to GPS, network and the best fine-accuracy
 * enabled provider, and passes coordinates and errors to a single LocationRetrieverListener.
 * Network fixes are forwarded only while GPS is flagged unavailable, and each forwarded fix
 * refreshes a shared timestamp. A background StartThread reads that timestamp. When GPS is the
 * best provider on the first run, it waits 20 seconds and, if no fix came, posts a message that
 * CheckTimestampHandler turns into a GPS unavailable status; after that it checks every ten
 * minutes and reports stale data. startLocationRetriever begins the whole cycle, and
 * stopLocationRetriever ends the thread and removes every subscription.
 */
package com.valtarix.fenrotra.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.StartSessionServletConnector;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.LocationSelector;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class LocationRetriever implements LocationListener {
	
	/**
	 * These messages are wrapped in the Exception given to handleLocationError, so a listener can
	 * tell the causes apart by comparing getMessage() with them.
	 */
	public static final String NO_PROVIDER_AVAILABLE_ERROR_MESSAGE = "No provider is available";
	public static final String TIME_ELAPSED_ERROR_MESSAGE = "Data is irrelevant";
	public static final String GPS_UNAVAILABLE = "GPS is unavailable (perhaps user is indoors)";
	
	private LocationRetrieverListener _listener = null;
	private LocationManager _locationManager = null;
	/**
	 * Time of the last forwarded fix, written by onLocationChanged and by StartThread and read by
	 * the watcher to judge staleness; it is final and updated in place with setTime, so both
	 * threads share one object.
	 */
	private final Timestamp _timeStamp = new Timestamp(System.currentTimeMillis());
	private StartThread _st = null;
	private Criteria _criteria = null;
	/**
	 * Cleared once the startup GPS check has run; until then startTimeTracking keeps an existing
	 * watcher rather than replacing it.
	 */
	private boolean _runningForTheFirstTime = true;
	/**
	 * Starts true, so network fixes are forwarded until onStatusChanged sees GPS report AVAILABLE.
	 */
	private boolean _gpsNotAvailable = true;

	private static LocationRetriever _lr = null;

	private LocationRetriever(Context ctx, LocationRetrieverListener listener) {
		_locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		_listener = listener;

		initCriteria();
	}

	/**
	 * The instance is created on the first call; later calls return it unchanged and ignore both
	 * ctx and listener, so setListener is the way to change the receiver.
	 */
	public static LocationRetriever getInstance(Context ctx, LocationRetrieverListener listener) {
		if (_lr == null) {
			_lr = new LocationRetriever(ctx, listener);
		}

		return _lr;
	}

	/**
	 * Falls back to a listener that drops every callback when none is given.
	 */
	public static LocationRetriever getInstance(Context ctx) {
		if (_lr == null) {
			_lr = new LocationRetriever(ctx, new LocationRetrieverEmptyListener());
		}
		return _lr;
	}

	/**
	 * Reports whether coordinates have been stored, not whether the singleton exists.
	 */
	public static boolean initialised() {
		return StaticDataManager.hasCoordinates();
	}

	public void setListener(LocationRetrieverListener listener) {
		_listener = listener;
	}

	private void initCriteria() {
		_criteria = new Criteria();
		_criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}

	/**
	 * Zero minimum time and distance means every fix is delivered; a failure for one named
	 * provider is swallowed so the other can still register before the best provider is added.
	 */
	public void startLocationRetriever() {
		try {
			_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		} catch (IllegalArgumentException e) {
		}

		try {
			_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		} catch (IllegalArgumentException e) {
		}

		requestUpdates();
	}

	/**
	 * With enabledOnly true, getBestProvider returns null when no enabled provider matches, and
	 * requestLocationUpdates then throws IllegalArgumentException; both paths end in a
	 * NO_PROVIDER_AVAILABLE error.
	 */
	private void requestUpdates() {
		String bestProvider = null;
		try {
			bestProvider = _locationManager.getBestProvider(_criteria, true);
			_locationManager.requestLocationUpdates(bestProvider, 0, 0, this);
		} catch (IllegalArgumentException e) {
			bestProvider = null;
		}

		if (bestProvider == null) {//this means no provider is currently available
			_listener.handleLocationError(new Exception(NO_PROVIDER_AVAILABLE_ERROR_MESSAGE));
		} else {
			startTimeTracking();
		}
	}

	/**
	 * A replaced watcher is interrupted first, which ends it at its current sleep, and the new
	 * thread restarts the timestamp from its own start.
	 */
	private void startTimeTracking() {
		if (_st == null || !_runningForTheFirstTime) {//while the startup check is still pending the running thread is kept
			destroyTimeStampThread();
			_st = new StartThread(new CheckTimestampHandler(LocationRetriever.this));
			_st.start();
		}
	}

	/**
	 * Only signals the thread; the caller decides whether to clear the reference.
	 */
	private void destroyTimeStampThread() {
		if (_st != null) {
			_st.interrupt();
		}
	}

	public void stopLocationRetriever(Context ctx) {
		// The toast appears only in a debuggable build with the debug session flag set.
		if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			if (StartSessionServletConnector.isDebug()) {
				Toast.makeText(ctx, "Stopping location updates", Toast.LENGTH_LONG).show();
			}
		}

		// The watcher thread is ended and its reference cleared, so the next start spawns a new one.
		destroyTimeStampThread();
		_st = null;
		stopRequestingUpdates();
	}

	protected void stopRequestingUpdates() {
		_locationManager.removeUpdates(LocationRetriever.this);
	}

	@Override
	public void onLocationChanged(Location location) {
		String provider = location.getProvider();
		// GPS fixes are always forwarded, and network fixes only while GPS is flagged unavailable;
		// any other provider is dropped. Example: with _gpsNotAvailable false, a network fix is
		// ignored and the timestamp stays old.
		if (provider.equals(LocationManager.GPS_PROVIDER) || (provider.equals(LocationManager.NETWORK_PROVIDER) && _gpsNotAvailable)) {
			// The timestamp is refreshed even when no listener is set, so the watcher still sees
			// the fix.
			_timeStamp.setTime(System.currentTimeMillis());			 
			if (_listener != null) {
				_listener.handleLocationUpdate(location.getLatitude(), location.getLongitude());
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Enabling GPS while it is still flagged unavailable reports GPS_UNAVAILABLE, and every
		// enable event re-registers all providers.
		if (provider.equals(LocationManager.GPS_PROVIDER) && _gpsNotAvailable) {
			_listener.handleLocationError(new Exception(GPS_UNAVAILABLE));
		}
		startLocationRetriever();
	}

	@Override
	public void onProviderDisabled(String provider) {
		boolean gpsEnabled = isGPSEnabled();
		boolean networkEnabled = isNetworkEnabled();
		// If either provider is still on, the best provider is picked again; otherwise the
		// location selector is told that search by current location is unavailable.
		if (gpsEnabled || networkEnabled) {
			requestUpdates();// because if the provider that was disabled was the one used ---- it might switch to another one
		} else {
			LocationSelector.changeCurrentLocationText(FenrotraApplication.getInstance(), FenrotraApplication.getInstance().getString(R.string.search_by_current_location_unavailable));
			LocationSelector.displayNoLocationProviderAvailableWhenNecessary();
			LocationSelector.setSearchByCurLocEnabled();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		boolean gpsEnabled = isGPSEnabled();
		boolean networkEnabled = isNetworkEnabled();
		// The flag changes only for a GPS event while GPS is on and network is off. Example: GPS
		// TEMPORARILY_UNAVAILABLE with network off sets the flag and reports an error, while with
		// network on the flag is left as it was.
		if (!networkEnabled && gpsEnabled && provider.equals(LocationManager.GPS_PROVIDER)) {
			if (status != LocationProvider.AVAILABLE) {
				_gpsNotAvailable = true;
				_listener.handleLocationError(new Exception(GPS_UNAVAILABLE));
			} else {
				_gpsNotAvailable = false;
			}
		}//if neither is available onProviderDisabled is fired resulting with loc error

		// Runs for every status event and may replace the watcher once the startup check is done.
		requestUpdates();
	}

	public boolean isGPSEnabled() {
		return _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkEnabled() {
		return _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private static class LocationRetrieverEmptyListener implements LocationRetrieverListener {

		@Override
		public void handleLocationUpdate(double newLat, double newLng) {
		}

		@Override
		public void handleLocationError(Exception e) {
		}

	}

	/**
	 * Turns watcher messages into calls on the retriever, holding it through a weak reference so
	 * queued messages do not keep it reachable.
	 */
	private static class CheckTimestampHandler extends Handler {

		private final WeakReference<LocationRetriever> _lr;

		public CheckTimestampHandler(LocationRetriever lr) {
			_lr = new WeakReference<LocationRetriever>(lr);
		}

		@Override
		public void handleMessage(Message msg) {
			LocationRetriever lr = _lr.get();
			// USER_IS_INDOORS is replayed as a GPS TEMPORARILY_UNAVAILABLE status, so it passes
			// the same conditions in onStatusChanged and then re-requests updates.
			if (msg.arg1 == StartThread.USER_IS_INDOORS) {
				lr.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
			} else if (msg.arg1 == StartThread.TIMESTAMP_ELAPSED) {				
				lr._listener.handleLocationError(new Exception(TIME_ELAPSED_ERROR_MESSAGE));
			}
		}
	}

	/* Watches the age of the last received location and reports when it becomes stale. */
	private class StartThread extends Thread {

		/**
		 * Results go through this handler so that they run on its looper's thread instead of this
		 * background thread.
		 */
		@SuppressWarnings("hiding")
		private final Handler _handler;
		private static final int TIME_TO_CHECK_GPS_ON_STARTUP = 20000;//20 sec. in millis.
		private static final int MILLISECONDS_IN_TEN_MINUTES = 600000;//10 min. in millis.
		/**
		 * Codes carried in Message.arg1 and matched by CheckTimestampHandler.
		 */
		private static final int USER_IS_INDOORS = 1;
		private static final int TIMESTAMP_ELAPSED = 0;

		public StartThread(Handler handler) {
			_handler = handler;
		}

		public void run() {
			// Resetting here makes the first check measure from the thread's start, not from the
			// last fix.
			_timeStamp.setTime(System.currentTimeMillis());
			if (_runningForTheFirstTime && _locationManager.getBestProvider(_criteria, true).equals(LocationManager.GPS_PROVIDER)) {
				try {
					// An interrupt here ends the thread before the check and the loop.
					Thread.sleep(TIME_TO_CHECK_GPS_ON_STARTUP);
				} catch (InterruptedException e) {
					return;
				}

				// Fails only if no fix refreshed the timestamp during the 20-second sleep.
				if (!checkIfLocationIsRelevant(TIME_TO_CHECK_GPS_ON_STARTUP)) {
					send(USER_IS_INDOORS);
				}
				// Cleared whether or not the check passed, so the startup wait happens once per
				// instance.
				_runningForTheFirstTime = false;
			}

			//for the consistency check occurring outside the onLocationChanged event (because if provider is unavailable the onLocationChanged doesn't occur
			//but the onStatusChanged occurs to notify the availability / unavailability of the provider
			try {
				while (true) {
					Thread.sleep(MILLISECONDS_IN_TEN_MINUTES);
					//current timeStamp versus next timeStamp on event
					if (!checkIfLocationIsRelevant(MILLISECONDS_IN_TEN_MINUTES)) {//no location update within the last 10 minutes
						//reset the coordinates
						StaticDataManager.reInitLocation();

						send(TIMESTAMP_ELAPSED);
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}

		private void send(int arg) {
			Message msg = new Message();
			msg.arg1 = arg;
			_handler.sendMessage(msg);
		}

		/**
		 * The boundary counts as fresh. Example: with a 600000 ms limit, a fix 600000 ms old
		 * passes and one 600001 ms old fails.
		 */
		private boolean checkIfLocationIsRelevant(long maxTimePermitted) {
			Timestamp currentTime = new Timestamp(System.currentTimeMillis());
			long timeElapsed = currentTime.getTime() - _timeStamp.getTime();
			return (timeElapsed <= maxTimePermitted);
		}
	}
}
