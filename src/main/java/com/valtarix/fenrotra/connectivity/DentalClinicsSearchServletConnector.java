/*
 * Searches dental clinics by type through the shared search connector. It adds a type parameter to
 * the base request and fills each DentalClinic from its element's attributes.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.DentalClinic;
import com.valtarix.fenrotra.entities.Retrievable;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DentalClinicsSearchServletConnector extends SearchServletConnector {
    public static final String SERVLET_NAME = "DentalClinicSearch";
    public static final String RESULT_XML_TAG_NAME = "DentalClinic";

    public static final int DENTAL_CLINIC_TYPE_INTERNAL = 1;
    public static final int DENTAL_CLINIC_TYPE_AGREEMENT = 2;
    public static final int DENTAL_CLINIC_TYPE_SE_CLIENTS = 3;

    /**
     * Holds Integer.MIN_VALUE unless a caller assigns a value, such as one of the
     * DENTAL_CLINIC_TYPE constants; it goes out as the type parameter through checkAndAddParam.
     */
    public int inpType = Integer.MIN_VALUE;

    @Override
    protected Retrievable createResultInstance() {
        return new DentalClinic();
    }

    @Override
    protected String getResultXMLTagName() {
        return RESULT_XML_TAG_NAME;
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {
        Hashtable<String, String> requestParams = super.initRequestParameters();
        super.checkAndAddParam(requestParams, "type", inpType);

        return requestParams;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The base class runs first so getCurrentParsedObject reflects this element. The fill then
        // happens only for DentalClinic elements, and it is skipped when there is no current
        // object.
        super.handleStartElement(uri, localName, qName, attributes);

        DentalClinic dentalClinic = (DentalClinic)super.getCurrentParsedObject();
        if (dentalClinic != null && RESULT_XML_TAG_NAME.equals(qName))
            dentalClinic.fillData(attributes);
    }
}
