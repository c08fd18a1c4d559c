/*
 * Fetches a patient's most recent lab results from the LastLabResults servlet by reusing the lab
 * results parser of its superclass. handleStartElement renames each Last-prefixed element to the
 * matching base element name and lets the superclass build the entry. It then adds the fields only
 * this reply carries: the test date and measurement unit of a result, and the date and ordinal
 * number of a fetal test. The superclass creates LabTestHistoryResult objects when it runs for
 * this class, which is what lets the newest result be read as that type here.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.LabTestHistoryResult;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LastLabResultsServletConnector extends LabTestResultServletConnector {

    public final static String SERVLET_NAME = "LastLabResults";

    // request parameter name constants
    //---------------------------------
    public static final String REQ_PARAM_TEST_NUMBER = "TestNumber";

    // response parameter name constants
    //----------------------------------
    public static final String RESPONSE_UNITS_ATTR = "MeasurementUnit";
    /**
     * This reply names its unit attribute MeasurementUnit, while the superclass reads Units, so
     * units are set by this class. Both the result date and the fetal test date use the attribute
     * name Date.
     */
    public static final String RESPONSE_LAST_LAB_RESULT_DATE_ATTR = "Date";

    /**
     * Element names of this reply, each mapped to one base element name in handleStartElement.
     */
    public static final String LAST_LAB_RESULT_XML_TAG_NAME = "LastLabResult";
    public static final String LAST_FETAL_PROTEIN_LAB_TEST_XML_TAG_NAME = "LastFetalProteinLabTest";
    public static final String LAST_FETAL_PROTEIN_RISK_XML_TAG_NAME = "LastFetalProteinRisk";
    public static final String LAST_FETAL_PROTEIN_LAB_RESULT_XML_TAG_NAME = "LastFetalProteinLabResult";
    public static final String LAST_FETAL_PROTEIN_COMMENT_XML_TAG_NAME = "LastFetalProteinComment";

    public static final String RESPONSE_LAST_FETAL_PROTEIN_LAB_TEST_DATE_ATTR =  "Date";
    public static final String RESPONSE_LAST_FETAL_PROTEIN_LAB_TEST_ORDINAL_NUMBER_ATTR = "OrdinalNumber";

    public LastLabResultsServletConnector() {
        super();
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initSearchRequestParameters() {
        // The patient is always the selected member, sent under both the member and the patient
        // names. The superclass's id fields and its code, label and date inputs are not used in
        // this request.
        StaticDataManager sdm = StaticDataManager.getInstance();
        Hashtable<String, String> params = initDefaultRequestParameters();

        super.checkAndAddParam(params, "sessionId", sdm._sessionId);
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "username", sdm._username);

        // identification of the patient
        super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);

        super.checkAndAddParam(params, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);

        return params;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {


        // Both names stay null for any element not in the map below. The superclass then receives
        // a null qName, which equals none of its tag names, so nothing is built for that element.
        String superQName = null;
        String superLocalName = null;


        // map the "Last..." tags to the tags handled by the base class
        if (LAST_LAB_RESULT_XML_TAG_NAME.equals(qName)) {
            superLocalName = LAB_RESULT_XML_TAG_NAME;
            // qName and localName receive the same base name; the superclass matches on qName
            // only.
            superQName = superLocalName;
        }
        else if (LAST_FETAL_PROTEIN_LAB_TEST_XML_TAG_NAME.equals(qName)) {
            superLocalName = FETAL_PROTEIN_LAB_TEST_XML_TAG_NAME;
            superQName = superLocalName;
        }
        else if (LAST_FETAL_PROTEIN_LAB_RESULT_XML_TAG_NAME.equals(qName)) {
            superLocalName = FETAL_PROTEIN_LAB_RESULT_XML_TAG_NAME;
            superQName = superLocalName;
        }
        else if (LAST_FETAL_PROTEIN_RISK_XML_TAG_NAME.equals(qName)) {
            superLocalName = FETAL_PROTEIN_RISK_XML_TAG_NAME;
            superQName = superLocalName;
        }
        else if (LAST_FETAL_PROTEIN_COMMENT_XML_TAG_NAME.equals(qName)) {
            superLocalName = FETAL_PROTEIN_COMMENT_XML_TAG_NAME;
            superQName = superLocalName;
        }

        // The superclass runs first, so the new entry or fetalTest exists before the code below
        // adds to it.
        super.handleStartElement(uri, superLocalName, superQName, attributes);
        int numOfAttributes = attributes.getLength();

        if (LAST_LAB_RESULT_XML_TAG_NAME.equals(qName)) {
            // a leading comment line adds no parsed result
            if (_currentParsedIndex > 0) {
                // The newest entry is the one just added or, when this element was a comment line,
                // the result that comment was attached to.
                LabTestHistoryResult lthr = (LabTestHistoryResult)resultsList.get(_currentParsedIndex - 1);
                // A non-empty comment list means this element was a comment just attached to that
                // result, so its Date and MeasurementUnit must not overwrite the result's own.
                // Example: result R followed by one comment: R takes its date from its own
                // element, and the comment element leaves it unchanged.
                if (lthr.comments.isEmpty()) {
                    for (int i = 0; i < numOfAttributes; i++) {
                        String attrName = attributes.getLocalName(i);
                        String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                        if (RESPONSE_LAST_LAB_RESULT_DATE_ATTR.equals(attrName))
                            lthr.testDate = attrValue;
                        else if (RESPONSE_UNITS_ATTR.equals(attrName))
                            lthr.units = attrValue;
                    }
                }
            }
        } else if (LAST_FETAL_PROTEIN_LAB_TEST_XML_TAG_NAME.equals(qName)) {

            for (int i = 0; i < numOfAttributes; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                if (RESPONSE_LAST_FETAL_PROTEIN_LAB_TEST_DATE_ATTR.equals(attrName)) {
                    // fetalTest is the instance the superclass created for this same element.
                    fetalTest.date = attrValue;
                }
                else if (RESPONSE_LAST_FETAL_PROTEIN_LAB_TEST_ORDINAL_NUMBER_ATTR.equals(attrName))
                    fetalTest.ordinalNumber = attrValue;
            }
        }
        else if (LAST_FETAL_PROTEIN_LAB_RESULT_XML_TAG_NAME.equals(qName)) {
        }
        else if (LAST_FETAL_PROTEIN_RISK_XML_TAG_NAME.equals(qName)) {
        }
        else if (LAST_FETAL_PROTEIN_COMMENT_XML_TAG_NAME.equals(qName)) {
        }
    }
}
