/*
 * Sends an SMS login request carrying an ID type and number, and reads the user name and phone
 * suffix back from the reply. The two-argument constructor supplies the values that
 * initRequestParameters adds to the default session parameters. The SAX start-element callback
 * then fills a single key/value pair, which getResponseData returns.
 */
package com.valtarix.fenrotra.connectivity;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.AbstractMap;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Servlet connector for the LoginSMS servlet
 *
 */

public class SmsLoginServletConnector extends SessionBasedServletConnector {

	private static final String XML_TAG_NAME = "User";
	public static final String SERVLET_NAME = "LoginSMS";
	public static final String RESPONSE_HEADER_USER_NAME_TAG_NAME = "UserName";
	public static final String RESPONSE_HEADER_PHONE_TAG_NAME = "PhoneSuffix";

	private int _currentParsedIndex;
	/**
	 * Holds the user name as key and the phone suffix as value. It stays null until a User element
	 * is parsed, so callers get null when the reply has none.
	 */
	Map.Entry<String, String> entry;
	// Values sent as URL params
	private String idNumber;
	private String idType;

	/**
	 * C'tor setting whether the connection is forced to run in the foreground
	 */
	public SmsLoginServletConnector(boolean forceForeground) {
		super(forceForeground);
	}

	/**
	 * C'tor calling the super class to set it's fields with relevant data
	 */
	public SmsLoginServletConnector(String _idType, String _idNumber) {
		super();
		idNumber = _idNumber;
		idType = _idType;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		Hashtable<String, String> params = super.initDefaultRequestParameters();

		checkAndAddParam(params, "idType", idType);
		checkAndAddParam(params, "idNumber", idNumber);

		return params;

	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {

	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {
			
		// Each User element replaces the entry, so when there are several the last one wins. A
		// missing attribute gives a null key or value, since Attributes.getValue returns null for
		// an unknown name.
		if (XML_TAG_NAME.equals(qName)) {
			entry = new AbstractMap.SimpleEntry<>(attributes.getValue(RESPONSE_HEADER_USER_NAME_TAG_NAME),
					attributes.getValue(RESPONSE_HEADER_PHONE_TAG_NAME));
		}
		

	}

	
	@Override
	public Object getResponseData() {
		return entry;
	}

}
