/*
 * Requests a digital reference token for the currently selected member and returns it as one
 * DigitalReference. initRequestParameters sends the member's id type and number with fixed
 * operation values. processResponseHeader resets the result to an empty DigitalReference, and
 * handleStartElement replaces it with one built from the DigitalReferenceToken element's
 * attributes.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.DigitalReference;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DigitalReferenceServletConnector extends SessionBasedServletConnector {
    public static final String SERVLET_NAME = "DigitalReference";
    public static final String XML_TAG_NAME = "DigitalReferenceToken";

    private static final String REQ_PARAM_OPERATION = "operation";
    private static final String REQ_PARAM_ACTION_CODE = "actionCode";
    private static final String REQ_PARAM_TOKEN = "token";

    private static final String RESPONSE_ID_NUMBER_TAG_NAME = "CustId";
    private static final String RESPONSE_ID_TYPE_TAG_NAME = "CustIdType";
    private static final String RESPONSE_TOKEN_TAG_NAME = "Token";

    /**
     * Null until the response header is processed; after that, getResponseData returns at least an
     * empty DigitalReference even if no token element arrives.
     */
    private DigitalReference result = null;

    public DigitalReferenceServletConnector() {
        super();
    }

    public DigitalReferenceServletConnector(boolean forceForeground) {
        super(forceForeground);
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    protected void processResponseHeader(Attributes attributes) {
        super.processResponseHeader(attributes);

        result = new DigitalReference();
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> requestParams = super.initDefaultRequestParameters();
        checkAndAddParam(requestParams, "wsid", sdm._receivedWsid);
        // currentlySelectedMemberInfo must be set, since its idType and id are read directly.
        checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
        checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
        // Fixed request values: actionCode 1, operation "1" and an empty token.
        checkAndAddParam(requestParams, REQ_PARAM_ACTION_CODE, 1);
        checkAndAddParam(requestParams, REQ_PARAM_OPERATION, "1");
        checkAndAddParam(requestParams, REQ_PARAM_TOKEN, "");

        return requestParams;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Attribute values are stored as the parser reports them, without xmlAttributeValue.
        // Unknown names are ignored and absent ones leave their field null. If several token
        // elements come, the last one wins.
        if (XML_TAG_NAME.equals(qName)) {
            int attribsCount = attributes.getLength();
            DigitalReference reference = new DigitalReference();
            for (int i = 0; i < attribsCount; i++) {
                String key = attributes.getLocalName(i);
                String value = attributes.getValue(i);
                switch (key) {
                    case RESPONSE_ID_TYPE_TAG_NAME:
                        reference.idType = value;
                        break;

                    case RESPONSE_ID_NUMBER_TAG_NAME:
                        reference.idNumber = value;
                        break;

                    case RESPONSE_TOKEN_TAG_NAME:
                        reference.token = value;
                        break;
                }
                // Logs only whether a token has been seen so far, never the token itself.
                Log.d("AA", "token received - " + (reference.token != null));
            }

            result = reference;
        }
    }

    @Override
    public void handleEndElement(String uri, String localName, String qName) {
        // Do nothing
    }

    @Override
    public Object getResponseData() {
        return result;
    }
}
