package com.valtarix.fenrotra.exceptions;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.connectivity.ExceptionLogServletConnector;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception to the ExceptionLogging servlet, then hands it on to the handler
 * that was installed before this one.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * How long the crashing thread waits for the report to be sent.
	 */
	private static final long REPORT_TIMEOUT_MILLIS = 10000;

	private final String _appName;
	private final Thread.UncaughtExceptionHandler _previousHandler;

	public CustomExceptionHandler(Context ctx, String appName, Thread.UncaughtExceptionHandler previousHandler) {
		_appName = appName;
		_previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(_appName, "Uncaught exception in thread " + thread.getName(), ex);

		sendReport(getStackTrace(ex));

		if (_previousHandler != null) {
			_previousHandler.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * The connector is built to run in the foreground: connect() sends the request on the calling
	 * thread. It runs on a thread of its own, which this one waits for, because the crash may be on
	 * the main thread, where no network access is allowed. The connector describes the current
	 * screen, so nothing is sent before a screen exists.
	 */
	private void sendReport(final String stackTrace) {
		if (Screen.getContext() == null) {
			return;
		}
		Thread reporter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ExceptionLogServletConnector connector = new ExceptionLogServletConnector();
					connector.inpStackTrace = stackTrace;
					connector.connect();
				} catch (Throwable t) {
					Log.e(_appName, "The exception report was not sent", t);
				}
			}
		}, "ExceptionReport");
		reporter.start();
		try {
			reporter.join(REPORT_TIMEOUT_MILLIS);
		} catch (InterruptedException e) {
			Log.e(_appName, "Interrupted while sending the exception report", e);
		}
	}

	private static String getStackTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}
}
