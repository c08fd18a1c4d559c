/*
 * Requests a temporary code for the currently selected member and reads the code and its message
 * from the reply. Request parameters mix session values from StaticDataManager (wsid, username,
 * selected member ID) with doctor fields on this object. Each start element builds a fresh
 * TempCode, and getResponseData returns it.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.TempCode;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TempCodeServletConnector extends SessionBasedServletConnector {

	/*
	 * Request parameters
	 */
	public static final String REQ_PARAM_DOCTOR_ID_TYPE = "doctorIdType";
	public static final String REQ_PARAM_DOCTOR_ID_NUMBER = "doctorIdNumber";
	public static final String REQ_PARAM_DOCTOR_LICENSE = "doctorLicense";

	/*
	 * Response attributes' names.
	 */
	public static final String RESPONSE_TEMP_CODE_ATTR = "TempCode";
	public static final String RESPONSE_TEMP_CODE_MESSAGE_ATTR = "TempCodeMessage";

	public static final String DOCTOR_ID_TYPE_ID_NUMBER = "1";
	/**
	 * Only this many trailing characters of the doctor licence are sent.
	 */
	public static final int NUM_OF_DOCTOR_LICENSE_LAST_DIGITS_TO_SEND = 6;
	private static final String SERVLET_NAME = "TempCode";

	/*
	 * Request parameters received from screen.
	 */
	final public String inpType = null;

	final public String inpDoctorIdType = null;

	final public String inpDoctorIdNumber = null;

	final public String inpDoctorLicense = null;

	private TempCode _tempCode = null;

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();

		Hashtable<String, String> params = super.initDefaultRequestParameters();
		super.checkAndAddParam(params, "wsid", sdm._wsid);
		super.checkAndAddParam(params, "type", inpType);
		// currentlySelectedMemberInfo must be set before the request is built, or these reads
		// throw a NullPointerException.
		super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
		super.checkAndAddParam(params, REQ_PARAM_DOCTOR_ID_TYPE, inpDoctorIdType);
		super.checkAndAddParam(params, REQ_PARAM_DOCTOR_ID_NUMBER, inpDoctorIdNumber);
		// Keeps only the last six characters, so "12345678" becomes "345678". A licence shorter
		// than six characters makes substring throw StringIndexOutOfBoundsException.
		super.checkAndAddParam(
				params,
				REQ_PARAM_DOCTOR_LICENSE,
				(inpDoctorLicense == null ? null : inpDoctorLicense.substring(inpDoctorLicense.length()
						- NUM_OF_DOCTOR_LICENSE_LAST_DIGITS_TO_SEND)));// last
																		// 6
																		// digits
																		// of
																		// license
		super.checkAndAddParam(params, "username", sdm._username);
		return params;

	}

	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A new TempCode is created for every element, so the result reflects only the last
		// element parsed. If that element lacks TempCode or TempCodeMessage, the matching field
		// stays null.
		_tempCode = new TempCode();

		int numOfAttributes = attributes.getLength();

		for (int i = 0; i < numOfAttributes; ++i) {
			if (RESPONSE_TEMP_CODE_ATTR.equals(attributes.getLocalName(i))) {
				_tempCode.tempCode = attributes.getValue(i);
			} else if (RESPONSE_TEMP_CODE_MESSAGE_ATTR.equals(attributes.getLocalName(i))) {
				_tempCode.tempCodeMessage = attributes.getValue(i);
			}
		}

	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {

	}

	@Override
	public Object getResponseData() {
		// Null until at least one element has been parsed.
		return _tempCode;
	}

}
