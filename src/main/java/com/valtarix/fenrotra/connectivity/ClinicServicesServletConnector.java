/*
 * Requests the clinic services list for the current session and groups the returned service names
 * by their numeric service type. initRequestParameters builds the query from inpIndex and the wsid
 * and session id held by StaticDataManager. handleStartElement files each ClinicServices element
 * into _results, and getResponseData hands that SparseArray out as is.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;
import android.util.SparseArray;

import com.valtarix.fenrotra.StaticDataManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClinicServicesServletConnector extends SessionBasedServletConnector {

    private static final String SERVLET_NAME = "ClinicServices";

    private static final String SERVICE_TAG = "ClinicServices";
    private static final String WSID_KEY = "wsid";
    private static final String APP_ID_KEY = "appId";
    private static final String  INDEX_KEY = "index";
    private static final String RESPONSE_SERVICE_TYPE_ATTR = "ServiceType";
    private static final String RESPONSE_SERVICE_NAME_ATTR = "ClinicService";

    public String inpIndex = null;

    /**
     * Maps a service type to the names seen for it, in response order. Only handleStartElement
     * fills it and nothing here clears it, so a second parse on the same instance adds to the same
     * lists.
     */
    private final SparseArray<List<String>> _results = new SparseArray<>();

    public int getNumResults() {
        return 0;
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        // Each parameter is added only when its source is non-null, because putting a null value
        // into a Hashtable throws; a missing session just leaves the key out.
        Hashtable<String, String> requestParams = new Hashtable<>();
        if (inpIndex != null)
            requestParams.put(INDEX_KEY, inpIndex);
        if (sdm._receivedWsid != null)
            requestParams.put(WSID_KEY, sdm._receivedWsid);
        if (sdm._receivedSessionId != null)
            requestParams.put(APP_ID_KEY, sdm._receivedSessionId);
        return requestParams;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals(SERVICE_TAG))
        {
            // Defaults for missing attributes: a service with no parsable ServiceType lands under
            // key -1, and one with no ClinicService name is stored as an empty string. A
            // non-numeric type is only logged and keeps the current key.
            Integer key = -1;
            String value = "";
            for (int i = 0; i < attributes.getLength(); ++i)
            {
                String attrName = attributes.getLocalName(i);
                String attrValue = xmlAttributeValue(attributes.getValue(i));

                if (attrName.equals(RESPONSE_SERVICE_TYPE_ATTR)) {
                    try {
                        key = Integer.parseInt(attrValue);
                    }
                    catch(NumberFormatException e) {
                        Log.d(this.getClass().getName(), "handleStartElement() : Wrong value type. Expected Integer as value type.");
                    }
                }
                else if (attrName.equals(RESPONSE_SERVICE_NAME_ATTR))
                    value = attrValue;
            }

            // Appends to the existing list for this type or starts a new one; e.g. two elements
            // with ServiceType "3" and names A then B give key 3 -> [A, B].
            List<String> list =  _results.get(key);
            if (list != null)
                list.add(value);
            else
            {
                list = new ArrayList<String>();
                list.add(value);
                _results.put(key, list);
            }
        }
    }

    @Override
    public void handleEndElement(String uri, String localName, String qName) {

    }

    @Override
    public Object getResponseData() {
        return _results;
    }
}
