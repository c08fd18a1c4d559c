/*
 * Opens a session with the server by sending device, application and stored app-id details, then
 * reads the reply's SessionData, Update and Debug elements into shared state. Request building
 * pulls from the device data helpers, DeviceSettingsStorage and StaticDataManager. Parsing writes
 * the server version, feature flags and update info into StaticDataManager's serverSettings,
 * persists the returned AppId and sets a static debug flag. getResponseData hands back that same
 * shared serverSettings object, so every reader of StaticDataManager sees the results of the
 * latest parse.
 */
package com.valtarix.fenrotra.connectivity;

import android.app.Activity;

import com.valtarix.android.DeviceData;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StartSessionServletConnector extends MeuhedetServletConnector {

	/*
		 * Request parameters
		 */
	public static final String REQ_PARAM_APP_TYPE = "appType";
	public static final String REQ_PARAM_DEVICE_ID = "deviceId";
	public static final String REQ_PARAM_MANUFACTURER = "deviceBrand";
	public static final String REQ_PARAM_MODEL = "deviceModel";
	public static final String REQ_PARAM_DEVICE_OS = "deviceOs";
	public static final String REQ_PARAM_DEVICE_OS_VERSION = "deviceOsVersion";
	public static final String REQ_PARAM_APP_VERSION = "appVersion";
	private static final String REQ_PARAM_DEVICE_APPLICATION = "application";
	private static final String DEBUG_ENABLED = "true";

	/**
	 * Static so any code can query it through isDebug() after a session start. It stays false
	 * until a reply carries Debug="true", and each later Debug attribute overwrites it.
	 */
	private static boolean _debugEnabled = false;

	public static final String RESPONSE_DIGITAL_REFERENCE_ATTR = "AllowDigitalReference";
	public static final String RESPONSE_URL_ATTR = "Url";
	public static final String RESPONSE_APP_ID_ATTR = "AppId";
	public static final String SERVLET_NAME = "StartSession";
	public static final String RESPONSE_MANDATORY_ATTR = "Mandatory";
	public static final String RESPONSE_AVAILABLE_ATTR = "Available";
	public static final String RESPONSE_SERVER_VERSION_ATTR = "ServerVersion";
	public static final String RESPONSE_SESSION_DATA_TAG = "SessionData";
	public static final String RESPONSE_UPDATE_TAG = "Update";
	public static final String RESPONSE_TEMP_VISIT_ATTR = "AllowTempVisitCode";
	public static final String RESPONSE_DEBUG_ATTR = "Debug";

	/**
	 * The deviceId received in the response header
	 */
	private String _receivedDeviceId = null;

	/**
	 * C'tor calling the super class to set it's fields with relevant data
	 */
	public StartSessionServletConnector() {
		super();
		// Session start runs without a progress dialog.
		_servletConnectorParams.showProgressDialog = false;
	}

	/**
	 * 
	 * @return the deviceId received in the response header
	 */
	public String getReceivedDeviceId() {
		return _receivedDeviceId;
	}

	public static boolean isDebug() {
		return _debugEnabled;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable initRequestParameters() {
		Activity _context = Screen.getContext();
		Hashtable<String, String> params = initDefaultRequestParameters(); // calls
																			// the
																			// super's
																			// implementation

		// Now add/modify based on this servlet's request info.
		String appId = DeviceSettingsStorage.getInstance(Screen.getContext()).getAppId();
		// appId is only sent once an earlier reply has stored one, so the first request from a
		// fresh install goes without it.
		if (null != appId) {
			params.put("appId", appId);
		}
		// appType and deviceOs both carry the same platform name.
		params.put(REQ_PARAM_APP_TYPE, DeviceData.getPlatformName(_context));
		String deviceId = DeviceData.getDeviceId(_context);
		if (deviceId != null)
			params.put(REQ_PARAM_DEVICE_ID, deviceId);

		final String version = DeviceData.getApplicationVersion(_context);
		params.put(REQ_PARAM_APP_VERSION, version);
		params.put(REQ_PARAM_MANUFACTURER, DeviceData.getManufacturerName());
		params.put(REQ_PARAM_MODEL, DeviceData.getModelName());
		params.put(REQ_PARAM_DEVICE_OS, DeviceData.getPlatformName(_context));
		params.put(REQ_PARAM_DEVICE_OS_VERSION, DeviceData.getDeviceOsVersion());
		String isDoctorApplication = StaticDataManager.getInstance().isDoctorApplication() ? "D" : "M"; // specifying
																										// which
																										// application
																										// (M=Member,
																										// D=Doctor)
		params.put(REQ_PARAM_DEVICE_APPLICATION, isDoctorApplication);

		return params;
	}

	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		switch (qName) {
		case RESPONSE_SESSION_DATA_TAG:
			processSessionData(attributes);
			break;
		case RESPONSE_UPDATE_TAG:
			processUpdateInfo(attributes);
			break;
		// A Debug element is handled like SessionData, so its attributes, including Debug itself,
		// go through the same attribute switch.
		case RESPONSE_DEBUG_ATTR:
			processSessionData(attributes);
			break;
		}
	}

	/**
	 * Lazily creates the shared serverSettings so the field writes below never hit null. Existing
	 * settings are kept, and only the attributes present in this reply overwrite their fields.
	 */
	private void initServerData() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		if (null == sdm.serverSettings)
			sdm.serverSettings = new ServerSettings();
	}

	private void processSessionData(Attributes attributes) {
		StaticDataManager sdm = StaticDataManager.getInstance();
		int numOfAttributes = attributes.getLength();
		for (int i = 0; i < numOfAttributes; ++i) {
			String key = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			switch (key) {
			case RESPONSE_APP_ID_ATTR:
				// The AppId is kept for getReceivedDeviceId and also persisted.
				// initRequestParameters reads that stored value back and sends it as appId on the
				// next session start.
				_receivedDeviceId = xmlAttributeValue(attributes.getValue(i));
				DeviceSettingsStorage.getInstance(Screen.getContext()).setAppId(_receivedDeviceId);
				break;
			case RESPONSE_SERVER_VERSION_ATTR:
				initServerData();
				sdm.serverSettings.version = xmlAttributeValue(attributes.getValue(i));
				break;
			case RESPONSE_TEMP_VISIT_ATTR:
				initServerData();
				sdm.serverSettings.allowVisitTemp = xmlBooleanAttributeValue(attributes.getValue(i));
				break;
			case RESPONSE_DIGITAL_REFERENCE_ATTR:
				initServerData();
				sdm.serverSettings.allowDigitalReference = xmlBooleanAttributeValue(attributes.getValue(i));
				break;
			case RESPONSE_DEBUG_ATTR:
				// Only the exact string "true" enables debug; a value such as "TRUE" or "1" turns
				// it off.
				_debugEnabled = value.equals(DEBUG_ENABLED);
				break;
			default:
			}
		}
	}

	private void processUpdateInfo(Attributes attributes) {
		StaticDataManager sdm = StaticDataManager.getInstance();
		// Called before the loop so serverSettings exists even when the Update element has no
		// attributes.
		initServerData();
		for (int i = 0; i < attributes.getLength(); ++i) {
			String localName = attributes.getLocalName(i);
			switch (localName) {
			case RESPONSE_AVAILABLE_ATTR:
				sdm.serverSettings.updateAvailable = xmlBooleanAttributeValue(attributes.getValue(i));
				break;
			case RESPONSE_MANDATORY_ATTR:
				sdm.serverSettings.mustUpdate = xmlBooleanAttributeValue(attributes.getValue(i));
				break;
			case RESPONSE_URL_ATTR:
				sdm.serverSettings.updateUrl = xmlAttributeValue(attributes.getValue(i));
				break;
			default:
			}
		}
	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {

	}

	@Override
	public Object getResponseData() {
		// This can be null if the reply had neither an Update element nor any server-setting
		// attribute, because only those paths create serverSettings.
		return StaticDataManager.getInstance().serverSettings;
	}

}
