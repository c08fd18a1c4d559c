/*
 * Fetches the recent medications of the currently selected member and parses them into an array.
 * processResponseHeader sizes the array from NumResults. Each Medication start element builds a
 * RecentlyMedicationRequest and stores it at the cursor, and every end element advances the
 * cursor. getResponseData returns the array, and both constructors turn the progress dialog off.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.RecentlyMedicationRequest;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserMedicationsServletConnector extends SessionBasedServletConnector {

	/*
	 * XML Tags, Attributes properties
	 */
	public static final String SERVLET_NAME = "UserMedications";
	public static final String XML_TAG_NAME = "Medication";

	public static final String RESPONSE_MEDICATION_CODE_TAG_NAME = "medicationCode"; // med's
	// code
	public static final String RESPONSE_MEDICATION_TYPE_TAG_NAME = "medicationType";
	public static final String RESPONSE_MEDICATION_NAME_TAG_NAME = "medicationName"; // med's
	// name

	private int _currentParsedIndex;
	/**
	 * Null until a response header has been parsed. Slots with no matching Medication element stay
	 * null.
	 */
	protected RecentlyMedicationRequest[] results = null;
	public UserMedicationsServletConnector() {
		super();
		_servletConnectorParams.showProgressDialog = false;
	}

	public UserMedicationsServletConnector(boolean forceForeground) {
		super(forceForeground);
		_servletConnectorParams.showProgressDialog = false;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected void processResponseHeader(Attributes attributes) {
		// Initialize the results array.
		super.processResponseHeader(attributes);
		int index = attributes.getIndex("NumResults");
		// NumResults must be present and numeric. If it is missing, the index is -1, getValue
		// returns null and parseInt throws NumberFormatException. A negative count is clamped to
		// an empty array.
		int size = Math.max(0, Integer.parseInt(attributes.getValue(index)));

		results = new RecentlyMedicationRequest[size];
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> params = super.initDefaultRequestParameters(); // calls
																					// the
																					// super's
																					// implementation

		// Now add/modify based on this servlet's request info.
		checkAndAddParam(params, "wsid", sdm._receivedWsid);
		// idType and idNumber come from the member currently selected in StaticDataManager, which
		// must be set before the request is built.
		checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
		checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
		return params;
	}

	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (XML_TAG_NAME.equals(qName)) {
			int size = attributes.getLength();

			RecentlyMedicationRequest request = new RecentlyMedicationRequest();
			for (int i = 0; i < size; ++i) {
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);

				// Attributes other than the three known names are ignored, and any that are absent
				// leave the matching field null.
				switch (attrName) {
				case RESPONSE_MEDICATION_CODE_TAG_NAME:
					request.medicineId = attrValue;
					break;
				case RESPONSE_MEDICATION_NAME_TAG_NAME:
					request.medicineDescription = attrValue;
					break;
				case RESPONSE_MEDICATION_TYPE_TAG_NAME:
					request.medicineType = attrValue;
				}

			}
			// Elements beyond the announced count are still parsed but are not stored.
			if (results != null && _currentParsedIndex >= 0 && _currentParsedIndex < results.length) {
				results[_currentParsedIndex] = request;
			}
		}
	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {
		// Advances on every closing tag, not only Medication ones, so the cursor starts at zero
		// and counts all end elements seen.
		++_currentParsedIndex;
	}

	@Override
	public Object getResponseData() {
		return results;
	}

}
