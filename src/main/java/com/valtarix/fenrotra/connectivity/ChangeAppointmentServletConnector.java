/*
 * Moves an appointment for the currently selected member from one slot to another in a single
 * request. Callers fill the previous and new index, date, start and end fields. Each pair is sent
 * under its own parameter name, next to session values from StaticDataManager. No response body is
 * read: both parse callbacks are empty and getResponseData returns null.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChangeAppointmentServletConnector extends SessionBasedServletConnector {
	public static final String SERVLET_NAME = "ChangeAppointment";

	public static final String REQ_PARAM_PREVIOUS_INDEX = "previousIndex";
	public static final String REQ_PARAM_PREVIOUS_DATE = "previousDate";
	public static final String REQ_PARAM_PREVIOUS_START_TIME = "previousStartTime";
	public static final String REQ_PARAM_PREVIOUS_END_TIME = "previousEndTime";

	public static final String REQ_PARAM_NEW_INDEX = "newIndex";
	public static final String REQ_PARAM_NEW_DATE = "newDate";
	public static final String REQ_PARAM_NEW_START_TIME = "newStartTime";
	public static final String REQ_PARAM_NEW_END_TIME = "newEndTime";

	/**
	 * Each previous field describes the appointment being given up, and its new counterpart
	 * describes the slot taken instead; all start as null.
	 */
	public String inpPreviousIndex = null;
	public String inpNewIndex = null;
	public String inpPreviousDate = null;
	public String inpNewDate = null;
	public String inpPreviousStartTime = null;
	public String inpNewStartTime = null;
	public String inpPreviousEndTime = null;
	public String inpNewEndTime = null;

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();

		// Create the hash-table for the change appointment servlet request.
		Hashtable<String, String> params = super.initDefaultRequestParameters();

		// Session values and the member's id are read from StaticDataManager when the request is
		// built, so they belong to whichever member is selected at that time.
		super.checkAndAddParam(params, "sessionId", sdm._sessionId);
		super.checkAndAddParam(params, "timestamp", sdm._timestamp);
		super.checkAndAddParam(params, "wsid", sdm._wsid);
		super.checkAndAddParam(params, "username", sdm._username);

		super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);		

		// The old slot fields are added first and the new ones after. A Hashtable keeps no order,
		// so only the key names tell them apart.
		super.checkAndAddParam(params, REQ_PARAM_PREVIOUS_INDEX, inpPreviousIndex);
		super.checkAndAddParam(params, REQ_PARAM_PREVIOUS_DATE, inpPreviousDate);
		super.checkAndAddParam(params, REQ_PARAM_PREVIOUS_START_TIME, inpPreviousStartTime);
		super.checkAndAddParam(params, REQ_PARAM_PREVIOUS_END_TIME, inpPreviousEndTime);

		super.checkAndAddParam(params, REQ_PARAM_NEW_INDEX, inpNewIndex);
		super.checkAndAddParam(params, REQ_PARAM_NEW_DATE, inpNewDate);
		super.checkAndAddParam(params, REQ_PARAM_NEW_START_TIME, inpNewStartTime);
		super.checkAndAddParam(params, REQ_PARAM_NEW_END_TIME, inpNewEndTime);

		return params;
	}

	@Override
	public void handleStartElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs)
			throws SAXException {
		// No XML response data
	}

	@Override
	public void handleEndElement(String namespaceURI, String localName, String qualifiedName) {

	}
	
	@Override
	public Object getResponseData() {
		return null;
	}
}
