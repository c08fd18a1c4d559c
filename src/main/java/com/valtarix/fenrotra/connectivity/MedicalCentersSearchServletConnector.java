/*
 * Searches medical centers by code and request type through the NewMedicalCenterSearch servlet and
 * returns them as a MedicalCenter array. processResponseHeader allocates the array from
 * NumResults; each later MedicalCenter element becomes a new MedicalCenter stored at the next free
 * slot, while Service elements add their description to the first stored center. The header has to
 * be processed before those elements, or centers stays null and nothing is stored.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.MedicalCenter;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MedicalCentersSearchServletConnector extends SessionBasedServletConnector {

    private final static String SERVLET_NAME = "NewMedicalCenterSearch";

    // request parameters
    private final static String CODE_REQ_ATTR = "code";
    private final static String REQUEST_TYPE_REQ_ATTR = "requestType";

    // Result attributes returned by the servlet
    public static final String RESPONSE_MEDICAL_CENTER_TAG = "MedicalCenter";
    public static final String RESPONSE_SERVICE_TAG = "Service";

    private final static String SUPPLIER_DESCRIPTION_RESPONSE_ATTR = "SupplierDescrtiption";
    private final static String SUPPLIER_CODE_RESPONSE_ATTR = "SupplierCode";
    private final static String SERVICE_DESCRIPTION_RESPONSE_ATTR = "ServiceDescription";

    /**
     * Constructor inputs sent as the code and requestType parameters.
     */
    private final String codeInp;
    private final String requestTypeInp;
    /**
     * Allocated by processResponseHeader and null until then.
     */
    private MedicalCenter[] centers;

    /**
     * Next free slot in centers, advanced once per stored MedicalCenter element.
     */
    int index = 0;

    public MedicalCentersSearchServletConnector(String requestType, String code) {

        this.codeInp = code;
        this.requestTypeInp = requestType;
    }

    @Override
    protected String getMeuhedetServletName() {
        return MedicalCentersSearchServletConnector.SERVLET_NAME;
    }

    @Override
    protected void processResponseHeader(Attributes attributes) {
        super.processResponseHeader(attributes);

        // create a list of medical centers according to the number of results mentioned in the number of results attribute
        int index = attributes.getIndex("NumResults");
        // SAX getIndex returns -1 when NumResults is absent and getValue(-1) returns null, so
        // parseInt then throws NumberFormatException; a negative count gives an empty array. This
        // local index is separate from the field.
        int numOfResults = Integer.parseInt(attributes.getValue(index));
        centers = new MedicalCenter[Math.max(0, numOfResults)];
    }


    @Override
    protected Hashtable initRequestParameters() {

        Hashtable<String, String> params =
                super.initDefaultRequestParameters();

        // add parameters to hash table
        super.checkAndAddParam(params, CODE_REQ_ATTR, codeInp);
        super.checkAndAddParam(params, REQUEST_TYPE_REQ_ATTR, requestTypeInp);

        // return filled hashtable
        return params;
    }

    /**
     * Each MedicalCenter element becomes a new center; service descriptions are appended to the first center.
     */
    @Override
    public void handleStartElement(String uri, String localName, String qName,
                                   Attributes attributes) throws SAXException {

        // A new MedicalCenter is built for every element but kept only for MedicalCenter elements;
        // for any other element it is discarded.
        MedicalCenter medical = new MedicalCenter();

        // loop over all attributes
        int numOfAttributes = attributes.getLength();

        for (int i = 0; i < numOfAttributes; i++) {
            String attrName = attributes.getLocalName(i);
            String attrValue = super.xmlAttributeValue(attributes.getValue(i));
            // The element-name check sits inside the attribute loop, so a MedicalCenter element
            // with no attributes is still stored below as an empty center.
            if (RESPONSE_MEDICAL_CENTER_TAG.equals(qName)) {

                if (attrName.equals(SUPPLIER_CODE_RESPONSE_ATTR)) {
                    medical.supplierCode = attrValue;
                } else if (attrName.equals(SUPPLIER_DESCRIPTION_RESPONSE_ATTR)) {
                    medical.supplierDescription = attrValue;
                } else if (attrName.equals("Type")) {
                    medical.type = attrValue;
                } else if (attrName.equals("City")) {
                    medical.city = attrValue;
                } else if (attrName.equals("Street")) {
                    medical.street = attrValue;
                } else if (attrName.equals("Distance")) {
                    medical.distance = attrValue;
                } else if (attrName.equals("House")) {
                    medical.streetNumber = attrValue;
                } else if (attrName.equals("Entrance")) {
                    medical.entrance = attrValue;
                } else if (attrName.equals("Location")) {
                    medical.location = attrValue;
                } else if (attrName.equals("Phone")) {
                    medical.phone = attrValue;
                } else if (attrName.equals("Phone2")) {
                    medical.phone2 = attrValue;
                } else if (attrName.equals("Phone3")) {
                    medical.phone3 = attrValue;
                } else if (attrName.equals("Fax")) {
                    medical.fax = attrValue;
                } else if (attrName.startsWith("Days")) {
                    // This local index is a slot in medical.days returned by getIndexOfArrayParam,
                    // separate from the field of the same name; the value is written only when
                    // that slot is below 10.
                    int index = super.getIndexOfArrayParam(medical.days);

                    // make sure we do not write over the length of the days param array
                    if (index < 10)
                        medical.days[index] = attrValue;
                } else if (attrName.equals("ServiceType")) {
                    // Parsing and reprinting normalises the number, so "05" becomes "5"; a
                    // non-numeric value throws NumberFormatException out of the handler.
                    medical.serviceType =
                            Integer.toString(Integer.parseInt(attrValue));
                }
            } else if (RESPONSE_SERVICE_TAG.equals(qName)) {
                // Service descriptions always go to centers[0], each followed by a comma, and only
                // once that first center exists: services A and B give "A,B,".
                if (attrName.equals(SERVICE_DESCRIPTION_RESPONSE_ATTR)
                        && centers != null && centers.length > 0 && centers[0] != null) {
                    centers[0].serviceDescription.append(attrValue).append(",");
                }
            }
        }

        // Stores the center at the field index and advances it; centers beyond the NumResults
        // count, or arriving before the array exists, are dropped.
        if (RESPONSE_MEDICAL_CENTER_TAG.equals(qName)
                && centers != null && index < centers.length) {
            centers[index] = medical;
            ++index;
        }
    }

    @Override
    public void handleEndElement(String uri, String localName, String qName) {
    }

    @Override
    public Object getResponseData() {
        // Null if no header was processed; trailing slots stay null when fewer centers arrive than
        // announced.
        return centers;
    }
}
