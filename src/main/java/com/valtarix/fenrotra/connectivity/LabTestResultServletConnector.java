/*
 * Fetches one patient's lab results from the LabResults servlet and turns the SAX stream of its
 * XML reply into a list of result entities. initSearchRequestParameters builds the request from
 * the StaticDataManager singleton and the public input fields. processResponseHeader copies header
 * attributes into public fields. handleStartElement builds a LabTestResult for each LabResult
 * element, and a LabFetalTest with nested results, risks and comments. A comment line attaches to
 * the preceding test, or, when no test precedes it, collects in noResultsCommentFromServlet.
 * Entries share resultsList and _currentParsedIndex, and getResponseData turns the list into the
 * final array, so it is meant to be read after parsing.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.LabFetalTest;
import com.valtarix.fenrotra.entities.LabTestHistoryResult;
import com.valtarix.fenrotra.entities.LabTestResult;
import com.valtarix.fenrotra.entities.LabTestResultBase;
import com.valtarix.fenrotra.entities.LabTestResultComment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LabTestResultServletConnector extends SerializableSearchServletConnector {

    private final static String SERVLET_NAME = "LabResults";

    // request parameter name constants
    //--------------------------------
    public static final String TRANSACTION_TYPE_WATCH_RESULTS = "IA";
    /**
     * Values meant for inpTransactionType and inpRequestType, which initSearchRequestParameters
     * sends as transactionType and requestType. REQUEST_TYPE_WATCH_RESULTS and
     * REQUEST_TYPE_MARK_AS_REMINDER share the value 2.
     */
    public static final String TRANSACTION_TYPE_UPDATE_WATCHING_STATUS = "II";
    public static final String REQUEST_TYPE_WATCH_RESULTS = "2";

    public static final String REQUEST_TYPE_MARK_AS_REMINDER = "2";
    public static final String REQUEST_TYPE_MARK_AS_TREATED = "3";
    public static final String REQUEST_TYPE_MARK_AS_PARTIALLY_TREATED = "4";


    /**
     * Request parameter names: the date, code and label keys carry inpDate, inpCode and
     * inpLabelCode.
     */
    public static final String REQ_PARAM_DATE = "date";

    private static final String REQ_PARAM_CODE = "code";

    private static final String REQ_PARAM_LABEL = "label";


    // response parameter name constants
    //----------------------------------
    public static final String RESPONSE_PATIENT_NAME_ATTR = "PatientName";

    public static final String RESPONSE_PATIENT_PHONE_ATTR = "PatientPhone";
    /**
     * Read from the response header rather than from each result element, and stored in the date
     * field.
     */
    private static final String RESPONSE_TEST_DATE_ATTR = "TestDate";

    public static final String RESPONSE_PATIENT_ID_ATTR = "id";

    public static final String RESPONSE_TREATMENT_STATUS_ATTR = "TreatmentStatus";
    public static final String RESPONSE_TYPE_ATTR = "Type";
    public static final String RESPONSE_ALL_TEST_EXECUTED_ATTR="AllTestExecuted";
    public static final String RESPONSE_ABNORMAL_RESULT_ATTR = "AbnormalResult";
    /**
     * MinValue, MaxValue and Value are stored through LabTestResult setters rather than by direct
     * field writes.
     */
    private static final String RESPONSE_MIN_VALUE_ATTR = "MinValue";
    private static final String RESPONSE_MAX_VALUE_ATTR = "MaxValue";


    private static final String RESPONSE_DESCRIPTION_ATTR = "Description";
    private static final String RESPONSE_TEST_NUMBER_ATTR = "TestNumber";
    private static final String RESPONSE_VALUE_ATTR = "Value";
    private static final String RESPONSE_UNITS_ATTR = "Units";
    private static final String RESPONSE_PANIC_VALUE_ATTR = "PanicValue";


    /**
     * Attributes of a FetalProteinLabTest element, copied as strings into the LabFetalTest.
     */
    private static final String RESPONSE_AGE_ATTR = "Age";
    private static final String RESPONSE_WEIGHT_ATTR = "Weight";
    private static final String RESPONSE_NUM_FETUSES_ATTR = "NumFetuses";
    private static final String RESPONSE_PREGNANCY_WEEK_ATTR = "PregnancyWeek";

    /**
     * Attributes of each FetalProteinLabResult element.
     */
    private static final String RESPONSE_MEDIAN_ATTR = "Median";
    private static final String RESPONSE_MEDIAN_UNITS_ATTR = "MedianUnits";
    private static final String RESPONSE_RANGE_ATTR = "Range";


    // values for the "TreatmentStatus" attribute in the returned XML document:
    //-------------------------------------------------------------------------
    public static final String RESPONSE_TEST_STATUS_NOT_WATCHED = "0";
    /**
     * Possible values of treatmentStatus as returned by getTestStatus. The values 2, 3 and 4 equal
     * the matching REQUEST_TYPE_MARK_ constants.
     */
    public static final String RESPONSE_TEST_STATUS_WATCHED = "1";
    public static final String RESPONSE_TEST_STATUS_MARKED_AS_REMINDER = "2";
    public static final String RESPONSE_TEST_STATUS_MARKED_AS_TREATED = "3";
    public static final String RESPONSE_TEST_STATUS_MARKED_AS_PARTIALLY_TREATED = "4";


    /**
     * Element names compared with qName in handleStartElement. Any other element is passed over
     * without effect, because no branch handles it.
     */
    public static final String LAB_RESULT_XML_TAG_NAME = "LabResult";
    public static final String FETAL_PROTEIN_LAB_TEST_XML_TAG_NAME = "FetalProteinLabTest";
    public static final String FETAL_PROTEIN_RISK_XML_TAG_NAME = "FetalProteinRisk";
    public static final String FETAL_PROTEIN_LAB_RESULT_XML_TAG_NAME = "FetalProteinLabResult";
    public static final String FETAL_PROTEIN_COMMENT_XML_TAG_NAME = "FetalProteinComment";

    /**
     * Patient id pair read only by the doctor-application branch of initSearchRequestParameters.
     * If either is null when the request is built, both are replaced by the selected member's
     * values, and they keep those values for later requests.
     */
    public String id;
    public String idType;
    public String inpCode;
    public String inpLabelCode;
    public String inpDate;

    /**
     * Filled from response header attributes by processResponseHeader.
     */
    public String patientName;
    public String patientPhone;
    public String date;

    /**
     * Text of the comment lines that arrive before any test result, each followed by the platform
     * line separator. It starts as an empty string, so appending to it never produces the text
     * null.
     */
    public String noResultsCommentFromServlet;
    public String treatmentStatus;
    /**
     * Optional watch or treatment-status request; see the TRANSACTION_TYPE_ and REQUEST_TYPE_
     * constants.
     */
    public String inpTransactionType = null;
    public String inpRequestType = null;
    public String doctorLicense;

    public String allTestExecuted;
    /**
     * Holds every parsed test and fetal test in server order, plus at most one
     * LabTestResultComment placeholder when leading comments arrive. _currentParsedIndex counts
     * the real entries and is also where the next one is inserted.
     */
    protected final List<LabTestResultBase> resultsList = new ArrayList<LabTestResultBase>();

    /**
     * The most recent FetalProteinLabTest. Later FetalProteinLabResult, FetalProteinRisk and
     * FetalProteinComment elements attach to it, so one must have been parsed before them.
     */
    protected LabFetalTest fetalTest;

    public String getTestStatus(){
        return treatmentStatus;
    }

    public LabTestResultServletConnector() {
        super();

        noResultsCommentFromServlet = "";

        setIsGetAllDataAtFirstChunk(true);
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    /**
     * Results are kept in resultsList instead of a base-class array, so no array is prepared here.
     * getResponseData builds the array.
     */
    @Override
    protected LabTestResultBase[] initResultsArr() {
        return null;
    }

    @Override
    protected Hashtable<String, String> initSearchRequestParameters() {
        // Session id, workstation id and user name come from the shared StaticDataManager
        // singleton.
        StaticDataManager sdm = StaticDataManager.getInstance();
        Hashtable<String, String> params = initDefaultRequestParameters();

        super.checkAndAddParam(params, "sessionId", sdm._sessionId);
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "username", sdm._username);

        // identification of the patient
        if (!sdm.isDoctorApplication()) {
            // In the member application the patient is always the currently selected member, sent
            // as idType and idNumber.
            super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
            super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
        }
        else {
            // doctor application: the patient id may have been set explicitly
            if (this.id == null || this.idType == null) {
                // no patient id passed - set id of selected patient
                this.idType = sdm.currentlySelectedMemberInfo.idType;
                this.id = sdm.currentlySelectedMemberInfo.id;
            }
            // Example: id is set but idType is null, so both fields are overwritten with the
            // selected member's values and then sent as patientIdType and patientIdNumber.
            super.checkAndAddParam(params, "patientIdType", this.idType);
            super.checkAndAddParam(params, "patientIdNumber", this.id);
        }

        super.checkAndAddParam(params, REQ_PARAM_CODE, inpCode);
        super.checkAndAddParam(params, REQ_PARAM_LABEL, inpLabelCode);
        super.checkAndAddParam(params, REQ_PARAM_DATE, inpDate);

        super.checkAndAddParam(params, "transactionType", inpTransactionType);
        super.checkAndAddParam(params, "requestType", inpRequestType);
        // Nothing in this class assigns doctorLicense; the caller sets it before the request is
        // built.
        super.checkAndAddParam(params, "doctorLicense", doctorLicense);

        return params;
    }


    @Override
    protected void processResponseHeader(org.xml.sax.Attributes attributes) {
        // The base class handles the header first. This loop then picks out the date, patient,
        // execution and status fields by local name and leaves other names alone.
        super.processResponseHeader(attributes);
        int numOfAttributes = attributes.getLength();
        for (int i = 0; i < numOfAttributes; i++) {
            String attrName = attributes.getLocalName(i);
            String attrValue = super.xmlAttributeValue(attributes.getValue(i));
            if (RESPONSE_TEST_DATE_ATTR.equals(attrName))
                date = attrValue;
            else if (RESPONSE_PATIENT_NAME_ATTR.equals(attrName))
                patientName = attrValue;
            else if (RESPONSE_PATIENT_PHONE_ATTR.equals(attrName))
                patientPhone = attrValue;
            else if (RESPONSE_ALL_TEST_EXECUTED_ATTR.equals(attrName))
                allTestExecuted = attrValue;
            else if(RESPONSE_TREATMENT_STATUS_ATTR.equals(attrName)){
                treatmentStatus=attrValue;
            }

        }
    }


    /**
     * No single result tag or factory is used, because handleStartElement is overridden to build
     * several element types itself. createResultInstance likewise returns nothing.
     */
    @Override
    protected String getResultXMLTagName() {
        return null;
    }


    @Override
    protected Object createResultInstance() {
        return null;
    }


    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {



        int numOfAttributes = attributes.getLength();



        if (LAB_RESULT_XML_TAG_NAME.equals(qName)) {

            LabTestResult ltr;
            // The LastLabResults subclass reuses this parser but needs LabTestHistoryResult
            // instances, so that it can fill in test dates and units afterwards.
            if(this instanceof LastLabResultsServletConnector){
                ltr = new LabTestHistoryResult();
            }
            else{
                ltr=new LabTestResult();
            }

            for (int i = 0; i < numOfAttributes; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                if (RESPONSE_TYPE_ATTR.equals(attrName)) {
                    // A non-numeric Type makes Integer.parseInt throw NumberFormatException out of
                    // the handler.
                    ltr.type = Integer.parseInt(attrValue);
                } else if (RESPONSE_TEST_NUMBER_ATTR.equals(attrName)) {
                    ltr.testNumber = attrValue;
                } else if (RESPONSE_DESCRIPTION_ATTR.equals(attrName)) {
                    ltr.description = attrValue;
                }else if (RESPONSE_VALUE_ATTR.equals(attrName)) {
                    // The comment branch below reads ltr.valueStr after this loop, so the Value
                    // attribute is the comment text.
                    ltr.setValue(attrValue);
                } else if (RESPONSE_MAX_VALUE_ATTR.equals(attrName)) {
                    ltr.setMaxValue(attrValue);
                } else if (RESPONSE_MIN_VALUE_ATTR.equals(attrName)) {
                    ltr.setMinValue(attrValue);
                } else if (RESPONSE_UNITS_ATTR.equals(attrName)) {
                    ltr.units = attrValue;
                } else if (RESPONSE_ABNORMAL_RESULT_ATTR.equals(attrName)) {
                    ltr.abnormalResult = attrValue;
                } else if (RESPONSE_PANIC_VALUE_ATTR.equals(attrName)) {
                    ltr.panicValue = attrValue;
                }
            }

            // type 3 is a comment line
            if (ltr.type == LabTestResultBase.LAB_TEST_TYPE_COMMENT) {

                // Index 0 means no test has been added yet, so the comment belongs to the whole
                // reply. It is appended to noResultsCommentFromServlet, and the first time a
                // placeholder is put into the empty list. Example: leading comments A and B give
                // A, separator, B, separator, and one placeholder.
                if (_currentParsedIndex == 0) {
                    noResultsCommentFromServlet += ltr.valueStr + System.getProperty("line.separator");
                    if(resultsList.isEmpty()){
                        resultsList.add(new LabTestResultComment());
                    }
                }
                else {
                    // Otherwise the comment goes to the entry most recently added, at
                    // _currentParsedIndex - 1. The index does not move, so comments never count as
                    // results.
                    LabTestResult testToWhichTheCommentBelongs = (LabTestResult)resultsList.get(_currentParsedIndex - 1);
                    testToWhichTheCommentBelongs.comments.add(ltr.valueStr);
                }
            }
            else {

                // Inserting at _currentParsedIndex rather than appending keeps a leading
                // placeholder at the end. Example: a placeholder followed by tests t1 and t2 gives
                // the list [t1, t2, placeholder] with index 2.
                resultsList.add(_currentParsedIndex++, ltr);
            }
        }
        else if (FETAL_PROTEIN_LAB_TEST_XML_TAG_NAME.equals(qName)) {
            fetalTest = new LabFetalTest();
            for (int i = 0; i < numOfAttributes; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                if (RESPONSE_DESCRIPTION_ATTR.equals(attrName))
                    fetalTest.description = attrValue;
                else if (RESPONSE_AGE_ATTR.equals(attrName))
                    fetalTest.age = attrValue;
                else if (RESPONSE_WEIGHT_ATTR.equals(attrName))
                    fetalTest.weight = attrValue;
                else if (RESPONSE_NUM_FETUSES_ATTR.equals(attrName))
                    fetalTest.numFetuses = attrValue;
                else if (RESPONSE_PREGNANCY_WEEK_ATTR.equals(attrName))
                    fetalTest.pregnancyWeek = attrValue;
            }

            // The fetal test counts as a parsed entry and is placed the same way as a lab result.
            resultsList.add(_currentParsedIndex++, fetalTest);
        }
        else if (FETAL_PROTEIN_LAB_RESULT_XML_TAG_NAME.equals(qName)) {
            LabFetalTest.Result fetalTestResult = new LabFetalTest.Result();
            for (int i = 0; i < numOfAttributes; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                if (RESPONSE_DESCRIPTION_ATTR.equals(attrName))
                    fetalTestResult.description = attrValue;
                else if (RESPONSE_VALUE_ATTR.equals(attrName))
                    fetalTestResult.value = attrValue;
                else if (RESPONSE_UNITS_ATTR.equals(attrName))
                    fetalTestResult.units = attrValue;
                else if (RESPONSE_MEDIAN_ATTR.equals(attrName))
                    fetalTestResult.median = attrValue;
                else if (RESPONSE_MEDIAN_UNITS_ATTR.equals(attrName))
                    fetalTestResult.medianUnits = attrValue;
                else if (RESPONSE_RANGE_ATTR.equals(attrName))
                    fetalTestResult.range = attrValue;
            }

            fetalTest.results.add(fetalTestResult);
        }
        else if (FETAL_PROTEIN_RISK_XML_TAG_NAME.equals(qName)) {
            LabFetalTest.Risk fetalTestRisk = new LabFetalTest.Risk();
            for (int i = 0; i < numOfAttributes; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                if (RESPONSE_DESCRIPTION_ATTR.equals(attrName))
                    fetalTestRisk.description = attrValue;
                else if (RESPONSE_VALUE_ATTR.equals(attrName))
                    fetalTestRisk.value = attrValue;
            }

            fetalTest.risks.add(fetalTestRisk);
        }
        else if (FETAL_PROTEIN_COMMENT_XML_TAG_NAME.equals(qName)) {
            for (int i = 0; i < numOfAttributes; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                // Only the Value attribute of a comment element is kept, and each such element
                // adds one line to the current fetal test.
                if (RESPONSE_VALUE_ATTR.equals(attrName))
                    fetalTest.comments.add(attrValue);
            }
        }


    }


    /**
     * End tags need no handling, because each entity is complete once the attributes of its start
     * tag are read.
     */
    @Override
    public void handleEndElement(String uri, String localName, String qName) {

    }

    /**
     * Paging hooks do nothing for this request.
     */
    @Override
    protected void setPreviousPagingParams() {
    }

    @Override
    protected void setNextPagingParams() {
    }


    @Override
    public Object getResponseData() {
        // The array is sized by _currentParsedIndex. When a placeholder makes the list one longer,
        // List.toArray allocates a new array of the list's size instead. Example: [t1, t2,
        // placeholder] with index 2 returns three entries. A reply holding only comments returns
        // just the placeholder. The array is also stored in _results.
        return _results = resultsList.toArray(new LabTestResultBase[_currentParsedIndex]);
    }

}
