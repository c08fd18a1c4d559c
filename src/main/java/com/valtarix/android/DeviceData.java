package com.valtarix.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valtarix.fenrotra.lib.R;

/**
 * Static helpers that read device, OS and package details for the running app. Each method takes
 * only what it reads and keeps no state.
 */
public class DeviceData
{
    /**
     * Upper bound on the length of the string getDeviceId returns. Longer IDs are cut, not
     * rejected.
     */
    public static final int DEVICE_ID_MAX_LENGTH = 256;

    /**
     * get Device ID (IMEI)
     * @param context - e.g Activity/Service context
     * @return deviceId or null
     */

    static public String getDeviceId(Context context)
    {
        // Stays null if TelephonyManager reports no ID or the call throws SecurityException, which
        // happens when phone-state permission is not granted.
        String deviceId = null;
        try
        {
            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tManager.getDeviceId();
            if (deviceId != null && deviceId.length() > DEVICE_ID_MAX_LENGTH)
            {
                // Keeps the first DEVICE_ID_MAX_LENGTH characters, so a 300-character ID comes
                // back as 256 characters.
                deviceId = deviceId.substring(0, DEVICE_ID_MAX_LENGTH);
            }
        }
        catch (SecurityException se)
        {
            
        }
        
        return deviceId;
    }
    
    /**
     * get platform name
     * @param context - e.g Activity/Service context
     * @return platform name as defined in the platform_name string resource
     */

    static public String getPlatformName(Context context)
    {
        return context.getResources().getString(R.string.platform_name);
    }

    /**
     * get Application version name from the manifest.
     * @param context - e.g Activity/Service context
     * @return application current version name e.g "1.0.0"
     */

    static public String getApplicationVersion(Context context)
    {
        // Returned unchanged if the package lookup throws.
        String value = "1.0.0";
        try
        {        
            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            value = pinfo.versionName;
        }
        catch (Exception e)
        {
            
        }            
        
        return value;
    }

    /**
     * get Application version name (found in the manifest) and the versionCode
     * @param context - e.g Activity/Service context
     * @return version name followed by the version code in parentheses
     */

    static public String getApplicationVersionNameAndCode(Context context)
    {        
        // Fallback when the package lookup throws. It has no "(code)" suffix, unlike a successful
        // result.
        String value = "1.0.0";
        try
        {        
            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionName "2.3" and versionCode 45 give "2.3 (45)".
            value = pinfo.versionName + " (" + pinfo.versionCode + ")";
        }
        catch (Exception e)
        {
            
        }        
        
        return value;
    }

    /**
     * get android manufacturer name. e.g. "HTC", "Samsung".
     * @return Manufacturer name
     */

    static public String getManufacturerName()
    {        
        return Build.MANUFACTURER;
    }

    /**
     * get android device model name
     * @return device model name
     */
    static public String getModelName()
    {        
        return Build.MODEL;
    }

    /**
     * Get api-level for this android.
     * @return device OS version - "4", "5", "6", ...
     */

    static public String getDeviceOsVersion()
    {        
        // The API level as a decimal string, for example 19 becomes "19".
        return Integer.toString(Build.VERSION.SDK_INT);
    }
}
