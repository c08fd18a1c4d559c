// Stand-in for Google Play services (play-services-base, GooglePlayServicesUtil), so the app's code
// compiles and runs on Robolectric. Play services always count as present and up to date.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {

    private static final String GMS_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /** Always ConnectionResult.SUCCESS: the stand-in has no services that could be missing. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog that explains the problem with the given status, or null for SUCCESS (nothing to
     * resolve), as in the library.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * An intent that opens the store page of Google Play services, or null for SUCCESS.
     */
    public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE));
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The licence notice shown on the app's licence screen. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Google Play services\n"
                + "Open source software licences: see https://developers.google.com/android/guides/opensource";
    }
}
