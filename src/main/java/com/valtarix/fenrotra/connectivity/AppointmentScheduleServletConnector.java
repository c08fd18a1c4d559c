/*
 * Sends a request to schedule or cancel one appointment slot for the currently selected member,
 * using session values from StaticDataManager. Callers set the public inp fields before the
 * request is built. The reply carries no data this connector reads, so both parse callbacks do
 * nothing and getResponseData always returns null.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppointmentScheduleServletConnector extends SessionBasedServletConnector {
	public static final String SERVLET_NAME = "AppointmentSchedule";

	public static final String REQ_PARAM_OPERATION_TYPE = "operation";
	public static final String REQ_PARAM_DATE = "date";
	public static final String REQ_PARAM_START_TIME = "startTime";
	public static final String REQ_PARAM_END_TIME = "endTime";

	/**
	 * These are the values for inpOperation, sent under the operation parameter.
	 */
	public static final String SCHEDULE_NEW_APPOINTMENT = "1";
	public static final String CANCEL_APPOINTMENT = "2";

	/**
	 * Sent as the index parameter; the date and the start and end times identify the slot.
	 */
	public String inpIndex = null;
	public String inpOperation = null;
	public String inpDate = null;
	public String inpStartTime = null;
	public String inpEndTime = null;

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();

		// Create the hash-table for the appointment schedule servlet request.
		Hashtable<String, String> params = initDefaultRequestParameters();
		// Parameters are added on top of initDefaultRequestParameters in this order: the slot
		// index, the session identity, the member, then the operation details. The session
		// timestamp comes from StaticDataManager, not from an earlier reply.
		checkAndAddParam(params, "index", inpIndex);
		checkAndAddParam(params, "sessionId", sdm._sessionId);
		checkAndAddParam(params, "timestamp", sdm._timestamp);
		checkAndAddParam(params, "wsid", sdm._wsid);
		checkAndAddParam(params, "username", sdm._username);

		checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
		checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);

		checkAndAddParam(params, REQ_PARAM_OPERATION_TYPE, inpOperation);
		checkAndAddParam(params, REQ_PARAM_DATE, inpDate);
		checkAndAddParam(params, REQ_PARAM_START_TIME, inpStartTime);
		checkAndAddParam(params, REQ_PARAM_END_TIME, inpEndTime);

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
