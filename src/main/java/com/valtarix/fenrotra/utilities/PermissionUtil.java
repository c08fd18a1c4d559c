/*
 * Helpers for Android runtime permissions: request codes, grant status values, a check of the
 * results returned for a permission request, and checks of whether the app already holds
 * permissions. Before Android M, permissions are granted at install time, so both
 * hasSelfPermission versions return true there.
 */
package com.valtarix.fenrotra.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PermissionUtil {
    public static final int REQUEST_CONTACTS = 1;
    public static final int REQUEST_LOCATION = 2;
    public static final int REQUEST_CALENDAR = 3;
    public static final int PERMISSION_GRANT_STATUS_NOT_GRANTED = 0;
    public static final int PERMISSION_GRANT_STATUS_NEWLY_GRANTED = 1;
    public static final int PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED = 2;

    /**
     * Example: {GRANTED, DENIED} returns false at the second entry, and an empty array, as from a
     * cancelled request, also returns false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length > 0) {
            // Verify that each required permission has been granted, otherwise return false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        if (isMNC()) {
            for (String permission : permissions)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Single-permission form with the same rule: true before M, otherwise the result of
     * checkSelfPermission.
     */
    public static boolean hasSelfPermission(Activity activity, String permission) {
        if (isMNC()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True from API level 23, Android M, onward.
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
