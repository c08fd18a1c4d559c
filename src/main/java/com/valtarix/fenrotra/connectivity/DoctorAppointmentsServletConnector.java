/*
 * Fetches a doctor's available appointment slots, built on the doctor search connector, and parses
 * each AvailableAppointment element into a DoctorAppointment. The request asks for 20 records,
 * with index, session, schedule day and time filters plus the base time parameters. Paging
 * computes no offsets; it only sets a flag so the next request starts after the last appointment
 * currently held. The base class handler runs first and supplies the current object, which this
 * class then fills from the element's attributes.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.DoctorAppointment;
import com.valtarix.fenrotra.entities.Retrievable;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DoctorAppointmentsServletConnector extends DoctorsSearchServletConnector {
	public static final String SERVLET_NAME = "DoctorAvailableAppointments";
	
	public static final String RESPONSE_DATE_ATTR = "Date";
	public static final String RESPONSE_DAY_ATTR = "DayOfWeek";
	public static final String RESPONSE_START_TIME_ATTR = "StartTime";
	public static final String RESPONSE_END_TIME_ATTR = "EndTime";
	public static final String RESPONSE_HAS_SUBSTITUTOR_ATTR = "HasSubstituter";
	public static final String RESPONSE_SUBSTITUTOR_ATTR = "Substituter";
	public static final String RESPONSE_SCHEDULE_OPTION = "ScheduleOption";

    public static final String REQ_PARAM_SCHEDULE_DAY = "scheduleDay";
    public static final String REQ_PARAM_SCHEDULE_TIME = "scheduleTime";

    public static final String RESPONSE_DOCTOR_APPOINTMENTS_TAG = "AvailableAppointment";
    public static final int MAX_NUM_RESULTS = 19;

	/**
	 * Optional filters, sent as scheduleDay and scheduleTime.
	 */
	public String inpScheduleDay = null;
	public String inpScheduleTime = null;

    /**
     * Set by either paging call and cleared once initRequestParameters has used it, so each paging
     * request continues from the last result exactly once.
     */
    private boolean _isPagingPerformed = false;

	@Override
	protected Retrievable createResultInstance() {
		return new DoctorAppointment();
	}
	
	@Override
	protected String getResultXMLTagName() {
		return RESPONSE_DOCTOR_APPOINTMENTS_TAG;
	}
	
	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

    @Override
    protected void setNextPagingParams() {
        _isPagingPerformed = true;
    }

    @Override
    protected void setPreviousPagingParams() {
        // Previous paging is handled the same as next: both continue forward from the last held
        // appointment, because initRequestParameters always sends SEARCH_TYPE_NEXT.
        _isPagingPerformed = true;
    }

    @Override
	protected Hashtable initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable requestParams = super.initDefaultRequestParameters();
		checkAndAddParam(requestParams, "index", inpIndex);
		checkAndAddParam(requestParams, "sessionId", sdm._sessionId);
		checkAndAddParam(requestParams, "wsid", sdm._wsid);
		checkAndAddParam(requestParams, "username", sdm._username);
		checkAndAddParam(requestParams, REQ_PARAM_SCHEDULE_DAY, inpScheduleDay);
		checkAndAddParam(requestParams, REQ_PARAM_SCHEDULE_TIME, inpScheduleTime);
        checkAndAddParam(requestParams, "numRecords", 20);

        requestParams = super.initTimeParameters(requestParams);
        if (_isPagingPerformed) {
            // Continue the search from the last appointment currently held
            DoctorAppointment lastResult = (DoctorAppointment)_results[_results.length - 1];
            this.inpFromDate = lastResult.date;
            this.inpToTime = lastResult.endTime;

            super.checkAndAddParam(requestParams, "fromDate", this.inpFromDate);
            super.checkAndAddParam(requestParams, "fromTime", this.inpToTime);
            super.checkAndAddParam(requestParams, REQ_PARAM_SEARCH_TYPE, SEARCH_TYPE_NEXT);

            _isPagingPerformed = false;
        }

		return requestParams;
	}

	@Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.handleStartElement(uri, localName, qName, attributes);

        DoctorAppointment doctorAppointment = (DoctorAppointment)super.getCurrentParsedObject();
        // Skips elements other than AvailableAppointment, and calls where the base class has no
        // current object.
        if (doctorAppointment == null || !getResultXMLTagName().equals(qName))
            return;

        int numOfAttributes = attributes.getLength();
        for (int i = 0; i < numOfAttributes; ++i)
        {
            String attributeName = attributes.getLocalName(i);
            String attributeValue = attributes.getValue(i);

            if (RESPONSE_DATE_ATTR.equals(attributeName))
            {
                doctorAppointment.date = xmlAttributeValue(attributeValue);
                // splitDate is called only after date holds the cleaned value.
                doctorAppointment.splitDate();
            }
            else if (RESPONSE_DAY_ATTR.equals(attributeName))
            {
                doctorAppointment.day = xmlAttributeValue(attributeValue);
            }
            else if (RESPONSE_START_TIME_ATTR.equals(attributeName))
            {
                doctorAppointment.startTime = xmlAttributeValue(attributeValue);
            }
            else if (RESPONSE_END_TIME_ATTR.equals(attributeName))
            {
                doctorAppointment.endTime = xmlAttributeValue(attributeValue);
            }
            else if (RESPONSE_HAS_SUBSTITUTOR_ATTR.equals(attributeName))
            {
                // Integer.parseInt throws NumberFormatException for a non-numeric HasSubstituter
                // value, and that exception propagates out of the handler.
                doctorAppointment.hasSubstitutor = Integer.parseInt(xmlAttributeValue(attributeValue));
            }
            else if (RESPONSE_SUBSTITUTOR_ATTR.equals(attributeName))
            {
                doctorAppointment.substitutor = xmlAttributeValue(attributeValue);
            }
            else if (RESPONSE_SCHEDULE_OPTION.equals(attributeName))
            {
                // A value that reads as 0 disallows scheduling; any other integer, such as 1 or 2,
                // allows it.
                final int attributeValueInt = xmlIntegerAttributeValue(attributeValue);
                doctorAppointment.allowsSchedule = (attributeValueInt != 0);
            }
            else if ("Phone".equals(attributeName))
            {
                doctorAppointment.phone = xmlAttributeValue(attributeValue);
            }
        }
    }
}
