/*
 * Asks for the doctors available for an online request with the given action code and builds a
 * FullOnlineRequest for each Doctor element. processResponseHeader reads the day limits and, when
 * isResponseOK holds, sizes the results array from NumResults. handleStartElement then fills slot
 * _currentParsedIndex, and handleEndElement advances that index on every closing tag. The header
 * must therefore be processed before any Doctor element, and results stays null when the response
 * was not OK.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.FullOnlineRequest;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AvailableDoctorsOnlineServletConnector extends SessionBasedServletConnector {

    public static final String SERVLET_NAME = "AvailableDoctorsForOnlineRequests";

    public static final String RESPONSE_DOCTOR_TAG_NAME = "doctorName";
    public static final String RESPONSE_SPECIALIZATION_TAG_NAME = "specialization";
    public static final String RESPONSE_STATUS_TAG_NAME = "status";
    public static final String RESPONSE_STATUS_DESCRIPTION_TAG_NAME = "statusDescription";
    public static final String RESPONSE_SLA_TAG_NAME = "sla";
    public static final String RESPONSE_DOCTOR_AD_TAG_NAME = "doctorAD";
    public static final String RESPONSE_HEADER_MAX_TAG_NAME = "MaxDaysRequest";
    public static final String RESPONSE_HEADER_RETROACTIVE_TAG_NAME = "MaxRetroactiveRequest";
    public static final String RESPONSE_GENDER_TAG_NAME = "gender";

    
    /**
     * Stays null until a header that passes isResponseOK has been processed.
     */
    protected FullOnlineRequest[] results = null;
    private int maxDayToRequest;
    private int retroactiveDayToRequest;
    private int _currentParsedIndex;
    private String actionCode;

    public static final String XML_TAG_NAME = "Doctor";

    public AvailableDoctorsOnlineServletConnector(String actionCode) {
    	super();
    	this.actionCode = actionCode;
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }
    
    
    @Override
    protected void processResponseHeader(Attributes attributes) {
    	super.processResponseHeader(attributes);
    	for (int i =0 ; i< attributes.getLength() ; i++){
    		String localName = attributes.getLocalName(i);
    		String val = attributes.getValue(i);
    		switch(localName){
    		case RESPONSE_HEADER_MAX_TAG_NAME:
    			// A null value means no limit and is stored as Integer.MAX_VALUE; a header without
    			// the attribute leaves the field at 0.
    			maxDayToRequest = val != null ? Integer.parseInt(val) : Integer.MAX_VALUE;
    			break;
    		case RESPONSE_HEADER_RETROACTIVE_TAG_NAME:
    			retroactiveDayToRequest = val != null ? Integer.parseInt(val) : Integer.MAX_VALUE;
    			break;
    		}
    	}
    	if(isResponseOK()){
    		final int index = attributes.getIndex("NumResults");
			// NumResults must be present and numeric. When it is absent, getIndex gives -1,
			// getValue gives null and parseInt throws.
			final int size = Integer.parseInt(attributes.getValue(index));
			results = new FullOnlineRequest[size];
    	}
    }
    
    /**
     * Returns the maximum number of days from the header, or Integer.MAX_VALUE when the header
     * gave a null value.
     */
    public int getMaxDaysToRequest(){
    	return maxDayToRequest;
    }
    
	public int getRetroactiveDays() {
		return retroactiveDayToRequest;
	}

    @Override
    protected Hashtable<String, String> initRequestParameters() {

        StaticDataManager sdm = StaticDataManager.getInstance();
        Hashtable<String, String> params = super.initDefaultRequestParameters();
        // Uses _receivedWsid, while the other connectors send _wsid.
        checkAndAddParam(params, "wsid", sdm._receivedWsid);
        checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
        checkAndAddParam(params, "actionCode", actionCode);

        return params;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if (XML_TAG_NAME.equals(qName)) {
            int size = attributes.getLength();
            FullOnlineRequest request = new FullOnlineRequest();
            String attrName, attrValue;
            for (int i = 0; i < size; i++) {
                attrName = attributes.getLocalName(i);
                attrValue = attributes.getValue(i);
                switch (attrName) {
                    case RESPONSE_DOCTOR_TAG_NAME:
                        // The displayed name gets a fixed title prefix in front of the doctor's
                        // name.
                        request.doctorName = "ד\"ר " + attrValue;
                        break;
                    case RESPONSE_GENDER_TAG_NAME:
                        // Gender code 0 means male; any other number means not male.
                        request.isMaleGender = Integer.parseInt(attrValue) == 0;
                        break;
                    case RESPONSE_SPECIALIZATION_TAG_NAME:
                        request.doctorResidency = attrValue;
                        break;
                    case RESPONSE_STATUS_DESCRIPTION_TAG_NAME:
                        request.availableMessage = attrValue;
                        break;
                    case RESPONSE_SLA_TAG_NAME:
                    	request.sla = attrValue;
                    break;
                    case RESPONSE_DOCTOR_AD_TAG_NAME:
                        request.doctorAD = attrValue;
                        break;
                    case RESPONSE_STATUS_TAG_NAME:
                        int status = Integer.parseInt(attrValue);
                        // Statuses 0 and 4 count as available; for example, status 2 gives
                        // isAvailable false.
                        request.isAvailable = (status == 0 || status == 4);
                        break;
                }
            }
            // The row is stored at the index that handleEndElement advances, one step per closing
            // tag.
            results[_currentParsedIndex] = request;
        }
    }

    @Override
    public Object getResponseData() {
        return results;
    }

    @Override
    public void handleEndElement(String namespaceURI, String localName, String qualifiedName) {
        // Counts every end element, not only Doctor ones.
        ++_currentParsedIndex;
    }
}
