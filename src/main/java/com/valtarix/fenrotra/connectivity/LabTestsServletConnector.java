/*
 * Fetches the list of lab tests for the currently selected member from the LabTests servlet and
 * turns each LabTest element of the XML reply into a LabTest entity. initSearchRequestParameters
 * builds the request from the StaticDataManager singleton. initResultsArr sizes the result array
 * by _numResults. handleStartElement fills one LabTest from the attributes of each LabTest element
 * and stores it in that array at _currentParsedIndex.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.LabTest;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LabTestsServletConnector extends SerializableSearchServletConnector {

    private static final String SERVLET_NAME = "LabTests";
    private static final String XML_TAG_NAME = "LabTest";

    // RESPONSE PARAMETERS NAMES
    //--------------------------
    public static final String RESPONSE_LAB_DOCTOR_LICENSE_ATTR = "LabDoctorLicense";
    public static final String RESPONSE_TEST_DATE_ATTR = "Date";

    /**
     * Attribute names are matched case-sensitively in handleStartElement, and only the capitalized
     * Label and Code forms are matched there.
     */
    public static final String RESPONSE_LABEL_ATTR = "label";
    public static final String RESPONSE_LABEL_ATTR1 = "Label";

    public static final String RESPONSE_CODE_ATTR = "code";
    public static final String RESPONSE_CODE_ATTR1 = "Code";
    public static final String RESPONSE_TEST_MEDICAL_CENTER_ATTR = "MedicalCenterName";
    public static final String RESPONSE_DOCTOR_FIRST_NAME_ATTR = "DoctorFirstName";

    public static final String RESPONSE_DOCTOR_LAST_NAME_ATTR = "DoctorLastName";
    public static final String RESPONSE_DOCTOR_LICENSE_ATTR = "DoctorLicense";
    public static final String RESPONSE_MEDICAL_CENTER_CODE_ATTR = "MedicalCenterCode";
    public static final String RESPONSE_MEDICAL_CENTER_TYPE_ATTR = "MedicalCenterType";

    /**
     * Status and warning attributes, copied as plain strings into the LabTest.
     */
    public static final String RESPONSE_STATUS_VIEW_ATTR = "StatusView";
    public static final String RESPONSE_ABNORMAL_COLOR_ATTR = "AbnormalColor";
    public static final String RESPONSE_PANIC_VALUE_ATTR = "PanicValue";

    // CONSTRUCTOR
    //------------
    public LabTestsServletConnector() {
        super();
        setIsGetAllDataAtFirstChunk(true);
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initSearchRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();
        Hashtable<String, String> params = initDefaultRequestParameters();

        // Unlike the lab results request, no session id is added here.
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "username", sdm._username);
        // The selected member's id is sent twice, under both the member and the patient parameter
        // names.
        super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
        super.checkAndAddParam(params, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);

        super.checkAndAddParam(params, "numRecords", Integer.MAX_VALUE);  // always set large number so get all data

        return params;
    }


    @Override
    protected void setPreviousPagingParams() {
    }


    @Override
    protected void setNextPagingParams() {
    }

    @Override
    protected String getResultXMLTagName() {
        return XML_TAG_NAME;
    }


    @Override
    protected LabTest createResultInstance() {
        return new LabTest();
    }

    @Override
    protected LabTest[] initResultsArr() {
        // The array length comes from _numResults. Storing an element at an index at or past that
        // length throws ArrayIndexOutOfBoundsException.
        return new LabTest[_numResults];
    }


    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only LabTest elements are turned into entities; any other element is passed over.
        if (getResultXMLTagName().equals(qName))
        {
            LabTest lt = createResultInstance();
            int numOfAttrs = attributes.getLength();
            for (int i = 0; i < numOfAttrs; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));
                // A switch on a String compares with equals, so matching is case-sensitive. Any
                // attribute not listed falls to default and is dropped.
                switch (attrName) {
                    case RESPONSE_CODE_ATTR1:
                        lt.code = attrValue;
                        break;

                    case RESPONSE_LABEL_ATTR1:
                        lt.labelCode = attrValue;
                        break;

                    case RESPONSE_TEST_DATE_ATTR:
                        lt.date = attrValue;
                        break;

                    case RESPONSE_DOCTOR_FIRST_NAME_ATTR:
                        lt.doctorFirstName = attrValue;
                        break;

                    case RESPONSE_DOCTOR_LAST_NAME_ATTR:
                        lt.doctorLastName = attrValue;
                        break;

                    case RESPONSE_DOCTOR_LICENSE_ATTR:
                        lt.doctorLicense = attrValue;
                        break;

                    case RESPONSE_LAB_DOCTOR_LICENSE_ATTR:
                        lt.labDoctorLicense = attrValue;
                        break;

                    case RESPONSE_TEST_MEDICAL_CENTER_ATTR:
                        lt.medicalCenter = attrValue;
                        break;

                    case RESPONSE_MEDICAL_CENTER_TYPE_ATTR:
                        lt.medicalCenterType = attrValue;
                        break;

                    case RESPONSE_STATUS_VIEW_ATTR:
                        lt.statusView = attrValue;
                        break;

                    case RESPONSE_ABNORMAL_COLOR_ATTR:
                        lt.abnormalColor = attrValue;
                        break;

                    case RESPONSE_PANIC_VALUE_ATTR:
                        lt.panicValue = attrValue;
                        break;

                    default:
                        break;
                }
            }
            // The entity goes into the slot at _currentParsedIndex; this method does not advance
            // the index itself.
            _results[_currentParsedIndex] = lt;
        }
    }

}
