/*
 * Sends one call to the OnlineRequests servlet, either to create an online request or to fetch
 * existing ones, and parses the XML reply. The constructor taking a FullOnlineRequest is used for
 * creation: setCreateParams flattens its certificates, medications and reference text into
 * delimited strings. The constructor taking a search type is used for fetching. In the reply,
 * processResponseHeader sizes the results array from NumResults; each OnlineRequest element then
 * opens the next slot, and the detail elements after it fill that slot. getResponseData returns
 * the case number for a create and the results array otherwise, so the header must be handled
 * before any OnlineRequest element arrives.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Document;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.entities.RecentlyMedicationRequest;
import com.valtarix.fenrotra.entities.SicknessCertificateRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parse state (currentParsedIndex, results, caseNum) lives on the instance, and currentParsedIndex
 * only ever goes up, so one instance parses a single response.
 */
public class OnlineRequestsServletConnector extends SessionBasedServletConnector {

    public static final String SERVLET_NAME = "OnlineRequests";

    // request parameters values
    public static final String REQ_REQUEST_TYPE_GET_VALUE = "0";
    /**
     * The create and get values are compared in initRequestParameters and getResponseData; any
     * other requestType, including null, takes the search path.
     */
    public static final String REQ_REQUEST_TYPE_CREATE_VALUE = "1";
    /**
     * The waiting value also turns off the progress dialog in the search constructor.
     */
    public static final String REQ_SEARCH_TYPE_WAITING_VALUE = "0";
    public static final String REQ_SEARCH_TYPE_TREATMENT_VALUE = "1";
    /**
     * The action codes are passed straight through as the actionCode parameter; this class never
     * branches on them.
     */
    public static final String REQ_ACTION_CODE_CREATE_VALUE = "0";
    public static final String REQ_ACTION_CODE_GET_VALUE = "1";

    // request parameters names
    public static final String REQ_REQUEST_TYPE_TAG_NAME = "requestType";
    public static final String REQ_SEARCH_TYPE_TAG_NAME = "searchType";
    public static final String REQ_DOCTOR_AD_TAG_NAME = "doctorAD";
    public static final String REQ_PHONE_TAG_NAME = "phone";
    public static final String REQ_EMAIL_TAG_NAME = "email";
    public static final String REQ_SLA_TAG_NAME = "sla";
    /**
     * Value format is reason;type;fromDate;toDate per certificate, with the dates left out for the
     * type noted in setCreateParams.
     */
    public static final String REQ_CERTIFICATES_TAG_NAME = "approvalsRequest";
    public static final String REQ_MEDICINES_TAG_NAME = "medicine";
    public static final String REQ_ADVANCED_MEDICINE_TAG_NAME = "advancedMedicineRequest";
    public static final String REQ_REFERENCE_TAG_NAME = "reference";

    // responses to Get requests (Get treatments/waiting requests)
    // xml tag names
    public static final String ONLINE_REQUEST_XML_TAG_NAME = "OnlineRequest";
    public static final String CASE_NUM_XML_TAG_NAME = "Status";
    public static final String REQUEST_INFO_XML_TAG_NAME = "ResponseInfo";
    public static final String APPROVAL_XML_TAG_NAME = "Approval";
    public static final String MEDICATION_XML_TAG_NAME = "Medication";
    public static final String REFERENCE_XML_TAG_NAME = "Reference";
    public static final String ADVANCED_MEDICATION_XML_TAG_NAME = "AdvancedMedication";
    public static final String FILE_XML_TAG_NAME = "Files";

    // xml attributes names
    public static final String RESPONSE_CASE_NUM_TAG_NAME = "caseNum";
    public static final String RESPONSE_STATUS_CASE_TAG_NAME = "caseStatus";
    public static final String RESPONSE_STATUS_DESCRIPTION_TAG_NAME = "caseStatusDescCustomer";
    public static final String RESPONSE_DOCTOR_NAME_TAG_NAME = "doctorName";
    public static final String RESPONSE_DOCTOR_GENDER_TAG_NAME = "doctorGender";
    public static final String RESPONSE_DOCTOR_NOTES_TAG_NAME = "doctorNotes";
    public static final String RESPONSE_DETAILED_DOCTOR_NOTES_TAG_NAME = "detailedDoctorNotes";
    public static final String RESPONSE_CREATED_DATE_TAG_NAME = "createdDate";
    public static final String RESPONSE_CLOSE_DATE_TAG_NAME = "closeDate";
    public static final String RESPONSE_APPROVAL_REASON_TAG_NAME = "reason";
    public static final String RESPONSE_APPROVAL_TYPE_TAG_NAME = "type";
    public static final String RESPONSE_APPROVAL_FROM_DATE_TAG_NAME = "fromDate";
    public static final String RESPONSE_APPROVAL_TO_DATE_TAG_NAME = "toDate";
    public static final String RESPONSE_MEDICATION_CODE_TAG_NAME = "medicationCode";
    public static final String RESPONSE_MEDICATION_NAME_TAG_NAME = "medicationName";
    public static final String RESPONSE_REFERENCE_TAG_NAME = "reference";
    public static final String RESPONSE_ADVANCED_MEDICATION_TAG_NAME = "advancedMedicaineRequest";
    public static final String RESPONSE_DOCTOR_AD_TAG_NAME = "doctorAD";
    public static final String RESPONSE_NAME_PDF_TAG_NAME = "name";
    public static final String RESPONSE_ID_PDF_TAG_NAME = "uniqueId";

    /**
     * Separates the fields of one item; whole items are joined with the literal "<duplicate>"
     * instead.
     */
    public static final String DIV_CHAR = ";";

    /**
     * Only the create constructor sets this, so it is null when the search constructor was used;
     * setCreateParams dereferences it.
     */
    FullOnlineRequest request;
    String requestType;
    String actionCode;
    String searchType;

    /**
     * Filled from the caseNum attribute of the Status element and returned for create calls.
     */
    String caseNum;

    /**
     * Used for creation: the request supplies every field that setCreateParams sends, and
     * searchType stays null.
     */
    public OnlineRequestsServletConnector(FullOnlineRequest request,
            String requestType,
            String actionCode) {
        this.request = request;
        this.requestType = requestType;
        this.actionCode = actionCode;
    }

    /**
     * The argument order differs from the create constructor: searchType comes second and
     * actionCode last.
     */
    public OnlineRequestsServletConnector(String requestType,
            String searchType,
            String actionCode) {
        this.requestType = requestType;
        this.actionCode = actionCode;
        this.searchType = searchType;

        // Waiting-request searches run without the progress dialog; treatment searches keep the
        // base setting.
        if (REQ_SEARCH_TYPE_WAITING_VALUE.equals(this.searchType)) {
            this._servletConnectorParams.showProgressDialog = false;
        }
    }

    @Override
    protected String getMeuhedetServletName() {

        return SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {
        // The identity fields come from the shared StaticDataManager: the received wsid and the
        // currently selected member's id type and number.
        StaticDataManager sdm = StaticDataManager.getInstance();
        Hashtable<String, String> requestParams = super.initDefaultRequestParameters();
        checkAndAddParam(requestParams, "wsid", sdm._receivedWsid);
        checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
        checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
        checkAndAddParam(requestParams, "actionCode", actionCode);
        checkAndAddParam(requestParams, REQ_REQUEST_TYPE_TAG_NAME, requestType);

        // Create calls add the request body; every other requestType sends only the search type.
        if (REQ_REQUEST_TYPE_CREATE_VALUE.equals(requestType)) {
            setCreateParams(requestParams);
        } else {
            checkAndAddParam(requestParams, REQ_SEARCH_TYPE_TAG_NAME, searchType);
        }

        return requestParams;
    }


    /**
     * Reads hasRequestArray by position: 0 gates certificates, 1 gates medications and the
     * advanced medication text, and 2 gates the reference. The list must therefore hold at least
     * three entries.
     */
    private void setCreateParams(Hashtable<String, String> requestParams) {
        checkAndAddParam(requestParams, REQ_DOCTOR_AD_TAG_NAME, request.doctorAD);

        if (request.sendSms) {
            checkAndAddParam(requestParams, REQ_PHONE_TAG_NAME, request.phone);
        }

        if (request.sendEmail) {
            checkAndAddParam(requestParams, REQ_EMAIL_TAG_NAME, request.email);
        }

        checkAndAddParam(requestParams, REQ_SLA_TAG_NAME, request.sla);

        ArrayList<Boolean> hasData = request.hasRequestArray;

        // Example: certificates (reason a, type 3, dates d1 and d2) and (reason b, type 12) give
        // "a;3;d1;d2<duplicate>b;12;". The second one keeps its trailing separator after the type.
        if (hasData.get(0)) {
            ArrayList<SicknessCertificateRequest> array = request.certificates;
            int length = array.size();
            StringBuilder certs = new StringBuilder();

            for (int index = 0; index < length; index++) {
                // Null slots add nothing at all, not even their fields.
                if (array.get(index) != null) {
                    certs.append(array.get(index).reason).append(DIV_CHAR);
                    int type = array.get(index).type;
                    certs.append(type).append(DIV_CHAR);

                    // type 12 is sent without dates
                    if (type != 12) {
                        certs.append(array.get(index).fromDate).append(DIV_CHAR);
                        certs.append(array.get(index).toDate);
                    }

                    // Whether a separator follows depends on list position, so it is appended
                    // after every non-null entry except the one in the last slot.
                    if (index + 1 < length) {
                        certs.append("<duplicate>");
                    }
                }
            }

            checkAndAddParam(requestParams, REQ_CERTIFICATES_TAG_NAME, certs.toString());
        }

        // Each requested medicine is sent as id;description;type. Entries whose
        // medicineIsRequesting is false are skipped.
        if (hasData.get(1)) {
            if (request.recentlyUsingMedications != null) {
                ArrayList<RecentlyMedicationRequest> array = request.recentlyUsingMedications;
                int length = array.size();
                StringBuilder meds = new StringBuilder();

                for (int index = 0; index < length; index++) {
                    if (array.get(index).medicineIsRequesting) {
                        meds.append(array.get(index).medicineId).append(DIV_CHAR);
                        meds.append(array.get(index).medicineDescription).append(DIV_CHAR);
                        meds.append(array.get(index).medicineType);

                        if (index + 1 < length) {
                            meds.append("<duplicate>");
                        }
                    }
                }

                checkAndAddParam(requestParams, REQ_MEDICINES_TAG_NAME, meds.toString());
            }

            // The advanced medication text shares flag 1 with the list, and it is only sent when
            // it is non-null and non-empty.
            if (request.medicationsAdvanceRequestText != null
                && request.medicationsAdvanceRequestText.length() > 0) {
                checkAndAddParam(requestParams, REQ_ADVANCED_MEDICINE_TAG_NAME,
                        request.medicationsAdvanceRequestText);
            }
        }

        // Sent as is under the reference parameter. No null or empty check is made here.
        if (hasData.get(2)) {
            checkAndAddParam(requestParams, REQ_REFERENCE_TAG_NAME, request.referenceRequestText);
        }
    }

    @Override
    protected void processResponseHeader(Attributes attributes) {
        // When the base class reports a failed response, results stays null, so a get call then
        // returns null.
        super.processResponseHeader(attributes);

        if (isResponseOK() == false) {
            return;
        }

        // If NumResults is missing, getIndex gives -1 and getValue returns null, so parseInt
        // throws NumberFormatException. The same happens for a non-numeric value.
        int index = attributes.getIndex("NumResults");
        int size = Integer.parseInt(attributes.getValue(index));
        // The array's length is fixed here, so more OnlineRequest elements than NumResults would
        // run past its end.
        results = new FullOnlineRequest[size];
    }

    /**
     * Starts at -1 so that the first OnlineRequest element stores into index 0.
     */
    private int currentParsedIndex = -1;
    protected FullOnlineRequest[] results = null;

    @Override
    public void handleStartElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
        // Only the caseNum attribute of Status is read; any other attributes are ignored.
        if (CASE_NUM_XML_TAG_NAME.equals(qName)) {
            int size = attributes.getLength();

            for (int i = 0; i < size; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = attributes.getValue(i);

                switch (attrName) {
                    case RESPONSE_CASE_NUM_TAG_NAME:
                        caseNum = attrValue;
                        break;
                }
            }
        } else if (ONLINE_REQUEST_XML_TAG_NAME.equals(qName)) {
            // The index is incremented before storing. Every later detail element writes into this
            // newest entry until the next OnlineRequest arrives.
            currentParsedIndex++;
            results[currentParsedIndex] = new FullOnlineRequest();
        } else if (REQUEST_INFO_XML_TAG_NAME.equals(qName)) {
            int size = attributes.getLength();
            // A ResponseInfo element that comes before any OnlineRequest would index results at
            // -1.
            FullOnlineRequest response = results[currentParsedIndex];

            for (int i = 0; i < size; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = attributes.getValue(i);

                switch (attrName) {
                    case RESPONSE_CASE_NUM_TAG_NAME:
                        response.CRMNum = attrValue;
                        break;

                    case RESPONSE_STATUS_CASE_TAG_NAME:
                        // caseStatus and doctorGender must be numeric, or parseInt throws.
                        response.requestStatus = Integer.parseInt(attrValue);
                        break;

                    case RESPONSE_STATUS_DESCRIPTION_TAG_NAME:
                        response.requestStatusDescription = attrValue;
                        break;

                    case RESPONSE_DOCTOR_NAME_TAG_NAME:
                        // A fixed Hebrew title string is prefixed to the received doctor name.
                        response.doctorName = "ד\"ר " + attrValue;
                        break;

                    case RESPONSE_DOCTOR_GENDER_TAG_NAME:
                        // A gender value of 0 gives isMaleGender true; any other number gives
                        // false.
                        response.isMaleGender = (Integer.parseInt(attrValue)) == 0;
                        break;

                    case RESPONSE_DOCTOR_NOTES_TAG_NAME:
                        response.notesMessage = attrValue;
                        break;

                    case RESPONSE_DETAILED_DOCTOR_NOTES_TAG_NAME:
                        response.notesMessageDescription = attrValue;
                        break;

                    case RESPONSE_CREATED_DATE_TAG_NAME:
                        response.createDate = attrValue;
                        break;

                    case RESPONSE_CLOSE_DATE_TAG_NAME:
                        response.closeDate = attrValue;
                        break;
                }
            }
        } else if (APPROVAL_XML_TAG_NAME.equals(qName)) {
            // Certificates
            FullOnlineRequest response = results[currentParsedIndex];
            SicknessCertificateRequest cert = new SicknessCertificateRequest();

            // The first Approval element creates the list and sets flag 0. This makes
            // hasRequestArray mirror the sections the response contained, using the same positions
            // that setCreateParams reads.
            if (response.certificates == null) {
                response.certificates = new ArrayList<SicknessCertificateRequest>();
                response.hasRequestArray.set(0, true);
            }

            int size = attributes.getLength();

            for (int i = 0; i < size; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = attributes.getValue(i);

                switch (attrName) {
                    case RESPONSE_APPROVAL_REASON_TAG_NAME:
                        cert.reason = attrValue;
                        break;

                    case RESPONSE_APPROVAL_TYPE_TAG_NAME:
                        // A certificate type that is not numeric makes parseInt throw.
                        cert.type = Integer.parseInt(attrValue);
                        break;

                    case RESPONSE_APPROVAL_FROM_DATE_TAG_NAME:
                        cert.fromDate = attrValue;
                        break;

                    case RESPONSE_APPROVAL_TO_DATE_TAG_NAME:
                        cert.toDate = attrValue;
                        break;
                }
            }

            // The certificate is added even when none of its attributes matched, leaving all its
            // fields at their defaults.
            response.certificates.add(cert);
        } else if (MEDICATION_XML_TAG_NAME.equals(qName)) {
            // Medications
            FullOnlineRequest response = results[currentParsedIndex];
            RecentlyMedicationRequest medication = new RecentlyMedicationRequest();

            if (response.recentlyUsingMedications == null) {
                response.recentlyUsingMedications = new ArrayList<RecentlyMedicationRequest>();
                // Flag 1 is set the first time only, together with the list's creation.
                response.hasRequestArray.set(1, true);
            }

            int size = attributes.getLength();

            for (int i = 0; i < size; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = attributes.getValue(i);

                switch (attrName) {
                    case RESPONSE_MEDICATION_CODE_TAG_NAME:
                        medication.medicineId = attrValue;
                        break;

                    case RESPONSE_MEDICATION_NAME_TAG_NAME:
                        medication.medicineDescription = attrValue;
                        break;
                }
            }

            // Parsed medicines are marked as requested, which matches the filter that
            // setCreateParams applies.
            medication.medicineIsRequesting = true;
            response.recentlyUsingMedications.add(medication);
        } else if (REFERENCE_XML_TAG_NAME.equals(qName)) {
            // Reference
            FullOnlineRequest response = results[currentParsedIndex];

            // Only the first attribute is checked. A reference value held in any other position is
            // ignored, and no flag is set.
            if (RESPONSE_REFERENCE_TAG_NAME.equals(attributes.getLocalName(0))) {
                response.referenceRequestText = attributes.getValue(0);
                response.hasRequestArray.set(2, true);
            }
        } else if (ADVANCED_MEDICATION_XML_TAG_NAME.equals(qName)) {
            FullOnlineRequest response = results[currentParsedIndex];

            if (RESPONSE_ADVANCED_MEDICATION_TAG_NAME.equals(attributes.getLocalName(0))) {
                response.medicationsAdvanceRequestText = attributes.getValue(0);
                // Advanced medication text sets flag 1 as well, the same flag the medication list
                // uses.
                response.hasRequestArray.set(1, true);
            }
        } else if (FILE_XML_TAG_NAME.equals(qName)) {
            // Document
            FullOnlineRequest response = results[currentParsedIndex];

            // Documents get a list created lazily but no hasRequestArray flag.
            if (response.documentArray == null) {
                response.documentArray = new ArrayList<Document>();
            }

            Document document = new Document();
            int size = attributes.getLength();

            for (int i = 0; i < size; i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = attributes.getValue(i);

                switch (attrName) {
                    case RESPONSE_NAME_PDF_TAG_NAME:
                        document.documentName = attrValue;
                        break;

                    case RESPONSE_ID_PDF_TAG_NAME:
                        document.documentID = attrValue;
                        break;
                }
            }

            response.documentArray.add(document);
        }
    }

    /**
     * All values arrive as attributes on start tags, so end tags need no handling.
     */
    @Override
    public void handleEndElement(String namespaceURI, String localName, String name) {
        // nothing to do here.
    }


    /**
     * For a create call with no Status element, caseNum stays null.
     */
    @Override
    public Object getResponseData() {
        // A create request hands on its case number; a get request its results.
        return REQ_REQUEST_TYPE_CREATE_VALUE.equals(requestType) ? caseNum : results;
    }
}
