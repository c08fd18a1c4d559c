/*
 * Registers this device's Firebase messaging token with the UpdateFCM servlet. Unlike the
 * session-based connectors, it builds its parameter table from scratch: the stored app id, the
 * token read from the default shared preferences, the user's username, wsid, ID and name when
 * StaticDataManager has them, and device and app version details. The reply is not parsed and
 * getResponseData returns null.
 */
package com.valtarix.fenrotra.connectivity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtarix.android.DeviceData;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The connector to the Firebase Cloud Messaging Customer data servlet
 *
 */
public class FCMUpdateServletConnector extends MeuhedetServletConnector {

    public static final String SERVLET_NAME = "UpdateFCM";

    public static final String REQ_PARAM_FIREBASE_CUSTOMER_NAME = "name";
    public static final String REQ_PARAM_FIREBASE_INSTANCE_ID = "firebaseId";
    
    /**
     * Preference key the token is read from; being a mutable static, changing it changes which
     * stored value is sent.
     */
    public static String FIREBASE_INSTANCE_ID_NAME = "instanceId";

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        
        String appId = DeviceSettingsStorage.getInstance(Screen.getContext()).getAppId();
        // appId is sent only when the device settings storage has one.
        if (appId != null) {
            params.put("appId", appId);
        }
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Screen.getContext());
        String token = settings.getString(FIREBASE_INSTANCE_ID_NAME, null);
        
        // Hashtable rejects null values, so a token must already be stored under
        // FIREBASE_INSTANCE_ID_NAME, or this put throws NullPointerException.
        params.put(REQ_PARAM_FIREBASE_INSTANCE_ID, token);
        
        StaticDataManager sdm = StaticDataManager.getInstance();
        if (sdm != null) {
            checkAndAddParam(params, "username", sdm._username);
            checkAndAddParam(params, "wsid", sdm._wsid);
            // The ID number and name are added only when _userInfo is set.
            if (sdm._userInfo != null) {
                checkAndAddParam(params, "idNumber", sdm._userInfo.id);
                checkAndAddParam(params, REQ_PARAM_FIREBASE_CUSTOMER_NAME, sdm._userInfo.name);
            }
        }
        
        String version = DeviceData.getApplicationVersion(Screen.getContext());
        // Device and version details are put directly, without the null checks used above.
        params.put("appVersion", version);
        params.put("deviceBrand", DeviceData.getManufacturerName());
        params.put("deviceModel", DeviceData.getModelName());
        params.put("deviceOs", DeviceData.getPlatformName(Screen.getContext()));
        params.put("deviceOsVersion", DeviceData.getDeviceOsVersion());
        
        return params;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

    }

    @Override
    public void handleEndElement(String uri, String localName, String qName) {

    }

    @Override
    public Object getResponseData() {
        return null;
    }
}
