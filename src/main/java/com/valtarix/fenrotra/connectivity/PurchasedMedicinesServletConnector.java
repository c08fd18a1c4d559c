/*
 * Fetches the selected member's purchased medicines from the servlet named by the params'
 * requestType, detailed or summary, and parses each SummaryMedications or DetailsMedications
 * element of the reply into a PurchasedMedicine in the _results array. initSearchRequestParameters
 * builds the query from session and member data. After a page is parsed, setNextPagingParams keeps
 * the last result in _lastItem; the next query then carries that item's record number, purchase
 * and update date and time, and line index with searchOption 1 as the cursor for the following
 * page. Previous-page paging does nothing here, and handleEndElement is empty because each item is
 * complete at its start tag.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.PurchasedMedicine;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PurchasedMedicinesServletConnector extends SerializableSearchServletConnector
{
    /**
     * requestType doubles as the servlet name: getMeuhedetServletName returns it, and it defaults
     * to the detailed servlet.
     */
    public static class PurchasedMedicinesServletConnectorParams extends ServletConnectorParams 
    {
        public String requestType = SERVLET_NAME_DETAILED;

        public PurchasedMedicinesServletConnectorParams() {}

        public PurchasedMedicinesServletConnectorParams(String requestType) 
        {
            this.requestType = requestType;
        }
    }

    public static final int DEFAULT_MAX_RESULTS_LENGTH_SUMMARIZED  = 27;

    public static final String SERVLET_NAME_DETAILED                = "DetailsMedications";
    public static final String SERVLET_NAME_SUMMARY                 = "SummaryMedications";
    /**
     * Element names equal the servlet names, so handleStartElement's single check accepts items
     * from either servlet's reply.
     */
    private static final String TAG_OBJ_TYPE_MEDICATION_ITEM_SUMMARY = "SummaryMedications";
    private static final String TAG_OBJ_TYPE_MEDICATION_ITEM_DETAILED = "DetailsMedications";

    /**
     * Attribute names on each medicine element, mapped to PurchasedMedicine fields in
     * handleStartElement.
     */
    private static final String ATTR_OBJ_TYPE_CODE                  = "ItemNumber";
    private static final String ATTR_OBJ_TYPE_DESCRIPTION            = "ItemDescription";
    private static final String ATTR_OBJ_TYPE_PURCHASE_DATE               = "PurchaseDate";
    private static final String ATTR_OBJ_TYPE_NUM_OF_PACKAGES                 = "PackageNumber";
    private static final String ATTR_OBJ_TYPE_NUM_OF_UNITS                 = "UnitsNumber";
    private static final String ATTR_OBJ_TYPE_PAGING_DATE                 = "UpdateDate";
    private static final String ATTR_OBJ_TYPE_PAGING_TIME                 = "UpdateTime";
    private static final String ATTR_OBJ_TYPE_RECORD_NUMBER                 = "RecordNumber";
    private static final String ATTR_OBJ_TYPE_SELL_VALUE                 = "SaleingValue";
    private static final String ATTR_OBJ_TYPE_PARTICIPATION                 = "ParticipationValue";
    private static final String ATTR_OBJ_TYPE_PHARMACY                 = "PharmacyName";
    private static final String ATTR_OBJ_TYPE_DOCTOR_NAME                 = "DoctorName";
    private static final String ATTR_OBJ_TYPE_PURCHASE_TIME                 = "PurchaseTime";
    private static final String ATTR_OBJ_TYPE_LINE_INDEX                 = "LineIndex";

    /**
     * Last result of the previous page; while it is null no cursor parameters are sent, which
     * makes the request a first-page request.
     */
    PurchasedMedicine _lastItem = null;
    
    /**
     * Set only by the deprecated constructor and read by getResultXMLTagName.
     */
    String _servlet;
    
    // RecordNumber
    private static final String PARAM_RECORD_NUMBER                 = "recordNumber";
    // SearchOption
    private static final String PARAM_SEARCH_OPTION                 = "searchOption";
    // PurchaseDate
    private static final String PARAM_PURCHASE_DATE                 = "purchaseDate";
    // PurchaseTime
    private static final String PARAM_PURCHASE_TIME                 = "purchaseTime";
    // UpdateDate
    private static final String PARAM_UPDATE_DATE                   = "updateDate";
    // UpdateTime
    private static final String PARAM_UPDATE_TIME                   = "updateTime";
    // LineIndex
    private static final String PARAM_LINE_INDEX                    = "lineIndex";

    /**
     * Stores the params object itself and sets its showProgressDialog flag on the caller's object.
     */
    public PurchasedMedicinesServletConnector(PurchasedMedicinesServletConnectorParams servletConnectorParams, boolean showProgressDialog)
    {
        _servletConnectorParams = servletConnectorParams;
        _servletConnectorParams.showProgressDialog = showProgressDialog;
    }

    /**
     * Sets only _servlet, which getResultXMLTagName compares against SERVLET_NAME_DETAILED; it
     * supplies no params object.
     */
    @Deprecated
    public PurchasedMedicinesServletConnector(String servlet)
    {
        _servlet = servlet;
    }

    @Override
    protected String getMeuhedetServletName()
    {
        // The servlet is chosen per request from requestType, e.g. SERVLET_NAME_SUMMARY calls
        // SummaryMedications.
        return ((PurchasedMedicinesServletConnectorParams)_servletConnectorParams).requestType;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        Log.d(this.getClass().getName(), " ");
        
        // Accepts either element name whichever servlet was called, and stops storing items once
        // _numResults of them have been parsed.
        if ((qName.equals(TAG_OBJ_TYPE_MEDICATION_ITEM_SUMMARY) || qName.equals(TAG_OBJ_TYPE_MEDICATION_ITEM_DETAILED))  && _currentParsedIndex < _numResults)
        {
            PurchasedMedicine purMedicine = new PurchasedMedicine();

            for (int i=0; i<attributes.getLength(); i++)
            {
                String attrName = attributes.getLocalName(i);
                // Each raw value passes through xmlAttributeValue before it is stored.
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));
                
                switch(attrName)
                {
                    case ATTR_OBJ_TYPE_CODE: purMedicine.itemId = attrValue;
                    break;
                    
                    case ATTR_OBJ_TYPE_DESCRIPTION: purMedicine.itemDescription = attrValue; 
                    break;
                    
                    case ATTR_OBJ_TYPE_PURCHASE_DATE: purMedicine.purchaseDate = attrValue;
                    break;
                    
                    case ATTR_OBJ_TYPE_PURCHASE_TIME: purMedicine.purchaseTime = attrValue;
                    break;

                    case ATTR_OBJ_TYPE_NUM_OF_PACKAGES: purMedicine.numPackages = attrValue; 
                    break;
                    
                    case ATTR_OBJ_TYPE_NUM_OF_UNITS: purMedicine.numUnits = attrValue; 
                    break;
                    
                    case ATTR_OBJ_TYPE_PAGING_DATE: purMedicine.pagingDate = attrValue;
                    break;
                    
                    case ATTR_OBJ_TYPE_PAGING_TIME: purMedicine.pagingTime = attrValue;
                    break;
                    
                    case ATTR_OBJ_TYPE_DOCTOR_NAME: purMedicine.doctor = attrValue;
                    break;
                    
                    case ATTR_OBJ_TYPE_PHARMACY: purMedicine.pharmacyDesc = attrValue;
                    break;

                    // RecordNumber is kept in genericCode; initSearchRequestParameters reads it
                    // back from there as the recordNumber paging parameter.
                    case ATTR_OBJ_TYPE_RECORD_NUMBER: purMedicine.genericCode = attrValue;
                    break;

                    case ATTR_OBJ_TYPE_PARTICIPATION: purMedicine.participationValue = attrValue;
                    break;
                    
                    case ATTR_OBJ_TYPE_SELL_VALUE: purMedicine.sellValue = attrValue;
                    break;

                    case ATTR_OBJ_TYPE_LINE_INDEX: purMedicine.lineIndex = attrValue;
                    break;
                    
                    default:
                    break;
                }
            }
            
            // The item is stored only after all its attributes are read, and the index advances
            // here because handleEndElement does nothing.
            _results[_currentParsedIndex++] = purMedicine;
            
        }

    }

    @Override
    public void handleEndElement(String uri, String localName, String qName)
    {
    }

    @Override
    protected void setPreviousPagingParams()
    {
    }

    @Override
    protected void setNextPagingParams()
    {
        // Keeps whatever sits in the last slot of _results as the paging cursor; _results must
        // have at least one slot.
        _lastItem = (PurchasedMedicine) _results[_results.length - 1];
    }

    @Override
    protected Hashtable<String, String> initSearchRequestParameters()
    {
        StaticDataManager sdm = StaticDataManager.getInstance();
        
        // Starts from initDefaultRequestParameters and adds sessionId, wsid, username and the
        // member identity, the last sent under both the id and patient-id names.
        Hashtable<String, String> requestParams = super.initDefaultRequestParameters();

        super.checkAndAddParam(requestParams, "sessionId", sdm._sessionId);
        super.checkAndAddParam(requestParams, "wsid", sdm._wsid);
        super.checkAndAddParam(requestParams, "username", sdm._username);
        super.checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
        super.checkAndAddParam(requestParams, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);
        
        // Cursor parameters are added only after a page has set _lastItem; e.g. a last item whose
        // genericCode is "12" sends recordNumber=12 and searchOption=1 with its purchase, update
        // and line-index values.
        if (_lastItem != null)
        {
            super.checkAndAddParam(requestParams, PARAM_RECORD_NUMBER, _lastItem.genericCode);
            super.checkAndAddParam(requestParams, PARAM_SEARCH_OPTION, "1");
            super.checkAndAddParam(requestParams, PARAM_PURCHASE_DATE, _lastItem.purchaseDate);
            super.checkAndAddParam(requestParams, PARAM_PURCHASE_TIME, _lastItem.purchaseTime);
            super.checkAndAddParam(requestParams, PARAM_UPDATE_DATE, _lastItem.pagingDate);
            super.checkAndAddParam(requestParams, PARAM_UPDATE_TIME, _lastItem.pagingTime);
            super.checkAndAddParam(requestParams, PARAM_LINE_INDEX, _lastItem.lineIndex);
        }
        
        return requestParams;
    }
    
    @Override
    protected PurchasedMedicine createResultInstance()
    {
        return new PurchasedMedicine();
    }

    @Override
    protected String getResultXMLTagName()
    {
        // Picks the element name from _servlet, while handleStartElement accepts both names
        // without calling this.
        return _servlet.equals(SERVLET_NAME_DETAILED) ? TAG_OBJ_TYPE_MEDICATION_ITEM_DETAILED : TAG_OBJ_TYPE_MEDICATION_ITEM_SUMMARY;
    }

    @Override
    protected Object[] initResultsArr()
    {
        // A typed array sized to _numResults, which caps how many items handleStartElement stores.
        return new PurchasedMedicine[_numResults];
    }
}
