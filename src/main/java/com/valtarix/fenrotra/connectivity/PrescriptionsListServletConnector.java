/*
 * Requests the prescriptions list for the currently selected member from the PrescriptionsList
 * servlet and turns each PrescriptionItem element of the XML reply into a Prescription stored in
 * the inherited _results array. initRequestParameters builds the query from StaticDataManager
 * session and member data plus this connector's paging fields. handleStartElement fills a result
 * slot as the SAX parser reports each matching element. The paging hooks carry state from one
 * page's results into the next request: setNextPagingParams copies the last item's index, date and
 * time into the inpPres* fields, so it needs a parsed page before it runs. getStatusStringId
 * separately maps a reply's status code to a string identifier.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Prescription;
import com.valtarix.fenrotra.lib.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrescriptionsListServletConnector extends SearchServletConnector
{
    /**
     * Carries the typeRequest value sent with each request; it defaults to PRESCRIPTIONS_ALL, so
     * the no-argument constructor asks for all prescriptions.
     */
    public static class PrescriptionsListServletConnectorParams extends ServletConnectorParams 
    {
        public String requestType = PRESCRIPTIONS_ALL;

        public PrescriptionsListServletConnectorParams() {}

        public PrescriptionsListServletConnectorParams(String requestType) 
        {
            this.requestType = requestType;
        }

        @Override
        public String toString()
        {
            // Appends requestType to the base description so logged params show which filter was
            // requested.
            return super.toString() + " requestType = " + requestType;
        }
    }

    public static final String SERVLET_NAME                         = "PrescriptionsList";

    public static final String RESPONSE_PRESCRIPTION_ID_TAG         = "PrescriptionID";
    public static final String RESPONSE_DATE_TAG                    = "Date";
    public static final String RESPONSE_TIME_TAG                    = "Time";
    public static final String RESPONSE_DOCTOR_TAG                  = "Doctor";
    public static final String RESPONSE_ITEM_ID_TAG                 = "ItemID";
    public static final String RESPONSE_ITEM_DESC_TAG               = "ItemDesc";
    public static final String RESPONSE_RPT_GENERAL_TAG             = "RPTGeneral";
    public static final String RESPONSE_RPT_SEQUENCE_TAG            = "RPTSequence";
    public static final String RESPONSE_STATUS_TAG                  = "Status";
    public static final String RESPONSE_ITEM_INDEX_TAG              = "ItemIndex";
    public static final String RESPONSE_RECORD_NUMBER_TAG           = "RecordNumber";

    public static final String REQ_PARAM_PRES_ITEM                  = "presItem";
    public static final String REQ_PARAM_PRES_DAY                   = "presDay";
    public static final String REQ_PARAM_PRES_TIME                  = "presTime";
    public static final String REQ_PARAM_TYPE_REQUEST               = "typeRequest";

    /**
     * Allowed values for requestType; initRequestParameters sends the chosen one as the
     * typeRequest parameter.
     */
    public static final String PRESCRIPTIONS_NOT_YET_FILLED         = "0";
    public static final String PRESCRIPTIONS_FILLED                 = "1";
    public static final String PRESCRIPTIONS_NEVER_FILLED           = "2";
    public static final String PRESCRIPTIONS_ALL                    = "3";

    /**
     * Status codes as they appear in the Status attribute of a reply; getStatusStringId maps each
     * of these eleven codes to its own string id.
     */
    public static final String STATUS_0                             = "0";
    public static final String STATUS_1                             = "1";
    public static final String STATUS_2                             = "2";
    public static final String STATUS_3                             = "3";
    public static final String STATUS_4                             = "4";
    public static final String STATUS_5                             = "5";
    public static final String STATUS_6                             = "6";
    public static final String STATUS_7                             = "7";
    public static final String STATUS_8                             = "8";
    public static final String STATUS_9                             = "9";
    public static final String STATUS_10                            = "10";

    public static final String XML_TAG_NAME                         = "PrescriptionItem";

    /**
     * Paging cursor sent as presItem, presDay and presTime; the fields stay null until
     * setNextPagingParams fills them from the last result of a page.
     */
    public String inpPresItem = null;
    public String inpPresDay = null;
    public String inpPresTime = null;
 
    /**
     * Shared by all instances and filled lazily on the first lookup rather than in a static
     * initializer.
     */
    private static final Map<String, Integer> statusMap = new HashMap<String, Integer>();

    public static int getStatusStringId(String status)
    {
        // Fills the map only once: after the first call it is never empty, so later calls go
        // straight to the lookup.
        if (statusMap.isEmpty())
        {
            statusMap.put(STATUS_0, R.string.prescription_status_0);
            statusMap.put(STATUS_1, R.string.prescription_status_1);
            statusMap.put(STATUS_2, R.string.prescription_status_2);
            statusMap.put(STATUS_3, R.string.prescription_status_3);
            statusMap.put(STATUS_4, R.string.prescription_status_4);
            statusMap.put(STATUS_5, R.string.prescription_status_5);
            statusMap.put(STATUS_6, R.string.prescription_status_6);
            statusMap.put(STATUS_7, R.string.prescription_status_7);
            statusMap.put(STATUS_8, R.string.prescription_status_8);
            statusMap.put(STATUS_9, R.string.prescription_status_9);
            statusMap.put(STATUS_10, R.string.prescription_status_10);
        }        

        // Example: status "3" finds the entry put for STATUS_3 and returns
        // R.string.prescription_status_3.
        return statusMap.get(status);
    }

    public PrescriptionsListServletConnector()
    {        
    }

    /**
     * Stores the params object itself and sets its showProgressDialog flag, so the caller's object
     * is changed too.
     */
    public PrescriptionsListServletConnector(PrescriptionsListServletConnectorParams servletConnectorParams, boolean showProgressDialog)
    {
        _servletConnectorParams = servletConnectorParams;
        _servletConnectorParams.showProgressDialog = showProgressDialog;
    }

    @Override
    protected String getMeuhedetServletName()
    {
        return SERVLET_NAME;
    }

    @Override
    protected void setPreviousPagingParams()
    {
        // Prepares a previous-page request by copying the first result's itemIndex into the
        // inherited inpIndex; _results must hold at least one Prescription here.
        this.inpIndex = ((Prescription)_results[0]).itemIndex;
    }

    @Override
    protected void setNextPagingParams()
    {
        // The last result's itemIndex, date and time become the cursor, e.g. a page ending with
        // itemIndex "40" makes the next request send presItem=40 along with that row's date and
        // time.
        this.inpPresItem = ((Prescription)_results[_results.length - 1]).itemIndex;
        this.inpPresDay = ((Prescription)_results[_results.length - 1]).date;
        this.inpPresTime = ((Prescription)_results[_results.length - 1]).time;
        this._inpSearchType = 2;
    }
    
    @Override
    protected Hashtable<String, String> initRequestParameters()
    {
        StaticDataManager sdm = StaticDataManager.getInstance();
 
        // Starts from the base class's parameters and adds member identity, paging cursor and
        // request type on top.
        Hashtable<String, String> requestParams = super.initRequestParameters();

        super.checkAndAddParam(requestParams, "username", sdm._username);
        // The selected member's id type and number are sent twice, here as idType/idNumber and
        // below as patientIdType/patientIdNumber.
        super.checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
        super.checkAndAddParam(requestParams, "wsid", sdm._wsid);
        super.checkAndAddParam(requestParams, REQ_PARAM_PRES_ITEM, this.inpPresItem);
        super.checkAndAddParam(requestParams, REQ_PARAM_PRES_DAY, this.inpPresDay);
        super.checkAndAddParam(requestParams, REQ_PARAM_PRES_TIME, this.inpPresTime);
        // The cast requires _servletConnectorParams to be a
        // PrescriptionsListServletConnectorParams; the no-argument constructor does not set it.
        super.checkAndAddParam(requestParams, REQ_PARAM_TYPE_REQUEST, ((PrescriptionsListServletConnectorParams)_servletConnectorParams).requestType);
        super.checkAndAddParam(requestParams, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);
        
        return requestParams;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Only PrescriptionItem elements are read, and only while _currentParsedIndex is below
        // _numResults; every other element is ignored.
        if (getResultXMLTagName().equals(qName) && _currentParsedIndex < _numResults)
        {
            Prescription newPrescription = createResultInstance();
            // The new object is placed in its slot before its attributes are filled; this method
            // does not advance _currentParsedIndex.
            _results[_currentParsedIndex] = newPrescription;

            int size = attributes.getLength();
            for (int i = 0; i < size; ++i)
            {
                String attrName = attributes.getLocalName(i);
                // Each raw value passes through xmlAttributeValue before it is stored.
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));
                
                // A String switch compares names with equals; names not listed fall to the default
                // branch, and an attribute absent from the element leaves its field untouched.
                switch (attrName)
                {
                    case RESPONSE_PRESCRIPTION_ID_TAG: newPrescription.prescriptionId = attrValue;
                                                       break;

                    case RESPONSE_DATE_TAG: newPrescription.date = attrValue;
                                            break;

                    case RESPONSE_TIME_TAG: newPrescription.time = attrValue;
                                            break;

                    case RESPONSE_DOCTOR_TAG: newPrescription.doctor = attrValue;
                                              break;

                    case RESPONSE_ITEM_ID_TAG: newPrescription.itemId = attrValue;
                                               break;

                    case RESPONSE_ITEM_DESC_TAG: newPrescription.itemDesc = attrValue;
                                                 break;

                    case RESPONSE_RPT_GENERAL_TAG: newPrescription.RPTGeneral = attrValue;
                                                   break;
                    
                    case RESPONSE_RPT_SEQUENCE_TAG: newPrescription.RPTSequence = attrValue;
                                                    break;

                    case RESPONSE_STATUS_TAG: newPrescription.status = attrValue;
                                              break;

                    case RESPONSE_ITEM_INDEX_TAG: newPrescription.itemIndex = attrValue;
                                                  break;

                    case RESPONSE_RECORD_NUMBER_TAG: newPrescription.recordNumber = attrValue;
                                                     break;

                    default: break;
                }
            }
        }
    }

    @Override
    protected Prescription createResultInstance()
    {
        // Called once for each matching PrescriptionItem, so every result slot gets its own
        // object.
        return new Prescription();
    }

    @Override
    protected String getResultXMLTagName()
    {
        return XML_TAG_NAME;
    }
}
