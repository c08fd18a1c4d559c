/*
 * Fetches test-result lines and a status for a medical center from a servlet whose name is fixed
 * when the class loads, depending on isMevutachimApplication. initRequestParameters sends session
 * values, the inp fields and a patient identity, taken from the selected member or, in the doctor
 * application, from this connector's idType and id. processResponseHeader sizes the result array
 * from NumResults, handleStartElement fills it with one Result attribute per
 * MedicalCenterTestResult element and records the status element, and getResponseData and
 * getTestStatus return what was collected.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MedicalCenterTestResultsServletConnector extends SessionBasedServletConnector {

    /**
     * Chosen once, when the class is initialised, from the singleton's isMevutachimApplication();
     * a later change to that setting does not change the servlet name.
     */
    public static final String SERVER_NAME = StaticDataManager.getInstance().isMevutachimApplication() ?
                                             "MedicalCenterTestResults" : "DoctorsMedicalCenterTestResultsStatus";

    // request parameters
    public static final String REQ_PARAM_MEDICAL_CENTER_CODE = "mcCode";
    public static final String REQ_PARAM_MEDICAL_CENTER_TYPE = "mcType";
    public static final String REQ_PARAM_DOCTOR_LICENSE = "doctorLicense";
    public static final String REQ_PARAM_DOCTOR_USER_LICENSE = "doctorUserLicense";

    // more parameters
    public static final String REQ_PARAM_LABEL = "label";
    public static final String REQ_PARAM_DATE = "date";
    public static final String REQ_PARAM_TRANSACTION_TYPE = "transactionType";
    public static final String REQ_PARAM_REQUEST_TYPE = "requestType";

    public static final String XML_TAG_NAME = "MedicalCenterTestResult";
    public static final String STATUS_XML_TAG_NAME = "MedicalCenterTestResultStatus";

    public static final String RESPONSE_RESULT_ATTR = "Result";
    public static final String RESPONSE_STATUS_ATTR = "Status";

    /**
     * Request inputs, null until the caller sets them; each is handed to checkAndAddParam when the
     * request is built.
     */
    public String inpMedicalCenterCode = null;
    public String inpMedicalCenterType = null;
    public String inpDoctorUserLicense = null;
    public String inpLabel = null;
    public String inpDate = null;
    public String inpTransactionType = null;
    public String inpRequestType = null;

    /**
     * Patient identity sent only in the doctor application; otherwise the currently selected
     * member from the singleton is sent.
     */
    public String idType;
    public String id;

    /**
     * Status text from the MedicalCenterTestResultStatus element; stays null if the reply has
     * none.
     */
    private String _status;

    /**
     * Result lines sized by the NumResults header and filled in arrival order; _index is the next
     * free slot.
     */
    private String[] _results = null;
    private int _index = 0;

    @Override
    protected String getMeuhedetServletName() {
        return MedicalCenterTestResultsServletConnector.SERVER_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {

        StaticDataManager sdm = StaticDataManager.getInstance();

        // get base params
        Hashtable<String, String> params =
                super.initDefaultRequestParameters();

        // add medical center parameters
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "username", sdm._username);

        super.checkAndAddParam(params, REQ_PARAM_MEDICAL_CENTER_CODE, inpMedicalCenterCode);
        super.checkAndAddParam(params, REQ_PARAM_MEDICAL_CENTER_TYPE, inpMedicalCenterType);
        super.checkAndAddParam(params, REQ_PARAM_DOCTOR_USER_LICENSE, inpDoctorUserLicense);
        super.checkAndAddParam(params, REQ_PARAM_LABEL, inpLabel);
        super.checkAndAddParam(params, REQ_PARAM_DATE, inpDate);
        super.checkAndAddParam(params, REQ_PARAM_TRANSACTION_TYPE, inpTransactionType);
        super.checkAndAddParam(params, REQ_PARAM_REQUEST_TYPE, inpRequestType);

        // The doctor application sends the patient as patientIdType and patientIdNumber from this
        // connector's fields; any other application sends idType and idNumber of the selected
        // member.
        boolean isDoctorApp = sdm.isDoctorApplication();
        if (!isDoctorApp) {
            super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
            super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
        } else {
            super.checkAndAddParam(params, "patientIdType", idType);
            super.checkAndAddParam(params, "patientIdNumber", id);
        }

        // return filled hashtable
        return params;
    }

    @Override
    public void processResponseHeader(Attributes attributes) {
        super.processResponseHeader(attributes);

        int numOfAttributes = attributes.getLength();
        int numOfLines;

        for (int i = 0; i < numOfAttributes; i++) {
            if (attributes.getLocalName(i).equals("NumResults")) {
                // allocate a String [] with as many results as mentioned in attribute
                numOfLines = Integer.parseInt(attributes.getValue(i));
                // Math.max turns a negative count into an empty array, so "-2" gives length 0 and
                // "5" gives five slots; a non-numeric value makes the parseInt above throw
                // NumberFormatException, and a second NumResults replaces the array.
                _results = new String[Math.max(0, numOfLines)];
            }
        }
    }

    private String getResultXMLTagName() {
        return MedicalCenterTestResultsServletConnector.XML_TAG_NAME;
    }

    private String getStatusXMLTagName() {
        return MedicalCenterTestResultsServletConnector.STATUS_XML_TAG_NAME;
    }

    /**
     * handle start of an XML element
     */
    @Override
    public void handleStartElement(String uri, String localName, String qName,
                                   Attributes attributes) throws SAXException {

        if (getResultXMLTagName().equals(qName)) {
            // Results beyond the announced count, or arriving before the header allocated the
            // array, are dropped: with NumResults 2, a third result element is ignored.
            if (_results == null || _index >= _results.length) {
                return;
            }
            String line = super.xmlAttributeValue(attributes.getValue(RESPONSE_RESULT_ATTR));
            // A null value from xmlAttributeValue is stored as an empty string, so every filled
            // slot is non-null.
            _results[_index] = (line==null)?"":line;
            ++_index;
        } else if (getStatusXMLTagName().equals(qName)) {
            _status = attributes.getValue(RESPONSE_STATUS_ATTR);
        }
    }


    /**
     * handle end of an XML element
     */
    @Override
    public void handleEndElement(String uri, String localName, String qName) {
    }


    @Override
    public Object getResponseData() {
        // Null if no NumResults header was seen; slots past the last received element stay null
        // when fewer results arrive than announced.
        return _results;
    }

    public String getTestStatus() {
        return _status;
    }
}
