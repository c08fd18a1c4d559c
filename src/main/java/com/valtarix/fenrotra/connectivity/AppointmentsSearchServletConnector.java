/*
 * Searches appointments by extending the doctors search. The parent parses each doctor element,
 * and this class then adds the NextAvailableAppointment attribute to that same Doctor. The request
 * reuses the parent's parameters, adds the logged-in user's identity and session, and finishes
 * with initTimeParameters. The Timestamp attribute of each response header is kept in inpTimestamp
 * and sent back on the next request.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Doctor;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppointmentsSearchServletConnector extends DoctorsSearchServletConnector {

    public static final String SERVLET_NAME = "AppointmentsSearch";

    public static final String REQ_PARAM_ID_TYPE = "idType";
    public static final String REQ_PARAM_ID_NUMBER = "idNumber";
    public static final String RESPONSE_NEXT_AVAILABLE_APPOINTMENT = "NextAvailableAppointment";

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    protected Hashtable initRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable params = super.initRequestParameters();
        super.checkAndAddParam(params, "username", sdm._username);
        // Identity comes from _userInfo, not from currentlySelectedMemberInfo as in the visit and
        // scheduling connectors.
        super.checkAndAddParam(params, REQ_PARAM_ID_TYPE, sdm._userInfo.idType);
        super.checkAndAddParam(params, REQ_PARAM_ID_NUMBER, sdm._userInfo.id);
        super.checkAndAddParam(params, "sessionId", sdm._sessionId);
        // Sends back the timestamp saved by processResponseHeader, so it is unset until a reply
        // has been read.
        super.checkAndAddParam(params, "timestamp", inpTimestamp);
        super.checkAndAddParam(params, "wsid", sdm._wsid);

        return super.initTimeParameters(params);
    }
    
    
    @Override
    public void processResponseHeader(Attributes attributes) {
    	super.processResponseHeader(attributes);
    	String attrName;
    	String attrValue;
    	int size = attributes.getLength();
    	for (int i = 0; i < size; i++) {
    		// Matches on the qualified name. Any header attribute other than Timestamp is ignored
    		// here, after the parent has already processed the header.
    		attrName = attributes.getQName(i);
    		attrValue = attributes.getValue(i);
    		if (attrName.equals("Timestamp")) {
        		inpTimestamp = attrValue;
        	}
    	}
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The parent must run first so that getCurrentParsedObject returns the Doctor it has just
        // created; null means no object is being filled.
        super.handleStartElement(uri, localName, qName, attributes);

        Doctor currentDoctorAppointment = (Doctor) getCurrentParsedObject();
        if (currentDoctorAppointment != null) {

            // Only the result element itself is checked for the next-appointment attribute; other
            // elements are skipped.
            if (super.getResultXMLTagName().equals(qName)) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    String attrName = attributes.getLocalName(i);
                    String attrValue = attributes.getValue(i);

                    if (RESPONSE_NEXT_AVAILABLE_APPOINTMENT.equals(attrName)) {
                        currentDoctorAppointment.firstAvailableAppointment = attrValue;
                    }
                }
            }
        }
    }
}
