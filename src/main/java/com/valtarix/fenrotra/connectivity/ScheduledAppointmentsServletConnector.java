/*
 * Retrieves the selected member's scheduled appointments from the ScheduledAppointments servlet,
 * reusing DoctorAppointmentsServletConnector's parsing and adding the attributes specific to
 * scheduled appointments. initRequestParameters sends inpOperation as the operation parameter,
 * whose defined values are RETRIEVE_PENDING_APPOINTMENTS and RETRIEVE_PAST_APPOINTMENTS.
 * handleStartElement lets the parent handle each element first, then writes the extra attributes
 * onto the object the parent reports as current.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.entities.ScheduledAppointment;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScheduledAppointmentsServletConnector extends DoctorAppointmentsServletConnector
{
    public static final String SERVER_NAME                          = "ScheduledAppointments";

    public static final String RETRIEVE_PENDING_APPOINTMENTS        = "1";
    public static final String RETRIEVE_PAST_APPOINTMENTS           = "2";

    public static final String REQ_PARAM_ID_TYPE                    = "idType";
    public static final String REQ_PARAM_ID_NUMBER                  = "idNumber";
    public static final String REQ_PARAM_OPERATION_TYPE             = "operation";

    public static final String RESPONSE_XML_TAG                     = "ScheduledAppointment";
    public static final String RESPONSE_HOUSE_ATTR                  = "House";
    public static final String RESPONSE_SCHEDULE_OPTION_ATTR        = "ScheduleOption";
    public static final String RESPONSE_NOTIFICATION_NUMBER_ATTR    = "NotificationNumber";
    public static final String RESPONSE_ALLOW_CANCEL_ATTR           = "AllowCancelAppointment";
    public static final String RESPONSE_ALLOW_CHANGE_ATTR           = "AllowChangingAppointment";

    /**
     * Null by default; set it to one of the RETRIEVE_ values before the request parameters are
     * built.
     */
    public String inpOperation = null;

    @Override
    protected String getMeuhedetServletName()
    {
        return SERVER_NAME;
    }

    @Override
    protected Retrievable createResultInstance()
    {
        // Makes the parent's parsing produce ScheduledAppointment objects, which the cast in
        // handleStartElement relies on.
        return new ScheduledAppointment();
    }

    @Override
    protected String getResultXMLTagName()
    {
        return RESPONSE_XML_TAG;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters()
    {
        StaticDataManager sdm = StaticDataManager.getInstance();
        
        // Starts from the base defaults and adds session, wsid, username, member identity and the
        // operation.
        Hashtable<String, String> requestParams = super.initDefaultRequestParameters();
 
        super.checkAndAddParam(requestParams, "sessionId", sdm._sessionId);
        super.checkAndAddParam(requestParams, "wsid", sdm._wsid);
        super.checkAndAddParam(requestParams, "username", sdm._username);
        super.checkAndAddParam(requestParams, REQ_PARAM_ID_TYPE, sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, REQ_PARAM_ID_NUMBER, sdm.currentlySelectedMemberInfo.id);
        super.checkAndAddParam(requestParams, REQ_PARAM_OPERATION_TYPE, this.inpOperation);
        // The member's id type and number are sent again under the patient-id names.
        super.checkAndAddParam(requestParams, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);

        return requestParams;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // The parent handles the element first; the extra attributes are then applied to whatever
        // getCurrentParsedObject returns.
        super.handleStartElement(uri, localName, qName, attributes);
        ScheduledAppointment appointment = (ScheduledAppointment)getCurrentParsedObject();

        // The tag check keeps nested elements from overwriting fields of the current appointment.
        if (appointment != null && getResultXMLTagName().equals(qName))
        {
            appointment.scheduleOption = attributes.getValue(RESPONSE_SCHEDULE_OPTION_ATTR);
            appointment.notificationNumber = attributes.getValue(RESPONSE_NOTIFICATION_NUMBER_ATTR);
            // Each flag is true only when its attribute is exactly "1"; e.g. "0" or "true" gives
            // false.
            appointment.allowCancelAppointment = (attributes.getValue(RESPONSE_ALLOW_CANCEL_ATTR)).equals("1");
            appointment.allowChangingAppointment = (attributes.getValue(RESPONSE_ALLOW_CHANGE_ATTR)).equals("1");
        }
    }
}
