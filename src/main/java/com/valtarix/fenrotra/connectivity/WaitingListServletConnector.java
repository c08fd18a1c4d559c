/*
 * Sends a waiting-list request described by a Waiting object and a request type, and reads the
 * PendingAppointment elements of the reply back as Waiting objects. The constructor only stores
 * both values. initSearchRequestParameters reads them, together with session and member data from
 * StaticDataManager, when the request parameters are built. Element parsing is left to the
 * inherited SearchServletConnector handler. handleStartElement then copies StartDate and EndDate
 * onto the object the superclass reports as currently parsed.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Waiting;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WaitingListServletConnector extends SearchServletConnector {

    private static final long serialVersionUID = -6878228798246818571L;

    /**
     * Name of servlet
     */
    private final static String SERVLET_NAME = "WaitingList";

    private final static String XML_TAG_NAME = "PendingAppointment";

    private static final String REQ_START_DATE_ATTR = "startDate";
    private static final String REQ_END_DATE_ATTR = "endDate";
    private static final String REQ_INDEX_ATTR = "index";
    private static final String REQ_PHONE_ATTR = "phone";
    private static final String REQ_REQUEST_TYPE = "requestType";

    // Response XML attributes

    private static final String RESPONSE_START_DATE_ATTR = "StartDate";
    private static final String RESPONSE_END_DATE_ATTR = "EndDate";

    private String _requestType = null;
    /**
     * Held by reference, so changes made to its fields before the parameters are built are sent
     * with the request.
     */
    private final Waiting _waiting;

    public WaitingListServletConnector(
            Waiting waiting,
            String requestType
    ) {
        super();
        _waiting = waiting;
        _requestType = requestType;
    }

    @Override
    protected Hashtable<String, String> initSearchRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> params = new Hashtable<>();

        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "username", sdm._username);
        super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
        // The dates, index and phone come from the Waiting given to the constructor, not from any
        // parsed result.
        super.checkAndAddParam(params, REQ_START_DATE_ATTR, _waiting.startDate);
        super.checkAndAddParam(params, REQ_END_DATE_ATTR, _waiting.endDate);
        super.checkAndAddParam(params, REQ_INDEX_ATTR, _waiting.index);
        super.checkAndAddParam(params, REQ_PHONE_ATTR, _waiting.phone);
        super.checkAndAddParam(params, REQ_REQUEST_TYPE, _requestType);

        return params;
    }

    public void handleStartElement(
            String nsURL,
            String nsName,
            String qName,
            Attributes attrs
    ) throws SAXException {

        // The inherited handling runs first, and the copy below works on whatever
        // getCurrentParsedObject returns after it.
        super.handleStartElement(nsURL, nsName, qName, attrs);

        Waiting waiting = (Waiting) super.getCurrentParsedObject();

        // Skipped when there is no current object or the element is not PendingAppointment;
        // attributes other than the two dates are not read here.
        if (waiting != null && qName.equals(getResultXMLTagName())) {
            for (int i = 0; i < attrs.getLength(); i++) {
                String attrName = attrs.getLocalName(i);
                String attrValue = attrs.getValue(i);

                if (attrName.equals(RESPONSE_START_DATE_ATTR)) {
                    waiting.startDate = super.xmlAttributeValue(attrValue);
                } else if (attrName.equals(RESPONSE_END_DATE_ATTR)) {
                    waiting.endDate = super.xmlAttributeValue(attrValue);
                }
            }
        }
    }

    /**
     * Returns a new, empty Waiting on each call; handleStartElement casts the current parsed
     * object to Waiting.
     */
    protected Object createResultInstance() {
        return new Waiting();
    }


    @Override
    protected String getResultXMLTagName() {
        return XML_TAG_NAME;
    }


    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

}
