/*
 * Retrieves a member's medicine purchase history from the MedicinesPurchasesList servlet, one page
 * at a time. Each MedicationItem element of the XML reply becomes a PurchasedMedicine, stored in
 * the next slot of _results. The first request is keyed by the item id and record number in the
 * constructor's params object. After setNextPagingParams records the last result in _lastItem,
 * initSearchRequestParameters sends that item's id, record number, paging date and paging time
 * instead. setPreviousPagingParams does nothing, so only forward paging is handled.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.PurchasedMedicine;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MedicinesPurchasesListServletConnector
		extends SerializableSearchServletConnector {

	/**
	 * Null until a page has been read. Once it is set, initSearchRequestParameters switches from
	 * the first-page query to the next-page query.
	 */
	PurchasedMedicine _lastItem;
	private final int PURCHASES_NEXT_SEARCH_TYPE = 2;

	/**
	 * Keeps the given params object and writes showProgressDialog into it, so the caller's
	 * instance is changed. The object must be non-null because its field is assigned directly.
	 */
	public MedicinesPurchasesListServletConnector(MedicinesPurchasesListServletConnectorParams servletConnectorParams, boolean showProgressDialog) {
		_lastItem = null;
		_servletConnectorParams = servletConnectorParams;
		_servletConnectorParams.showProgressDialog = showProgressDialog;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	// XML parsing
	private static final String ATTR_OBJ_TYPE_CODE = "CodeItem";
	private static final String ATTR_OBJ_TYPE_DESCRIPTION = "ItemDescription";
	private static final String ATTR_OBJ_TYPE_DATE = "Date";
	private static final String ATTR_OBJ_TYPE_NUM_OF_PACKAGES = "NumPackage";
	private static final String ATTR_OBJ_TYPE_NUM_OF_UNITS = "NumUnit";
	private static final String ATTR_OBJ_TYPE_PAGING_DATE = "DateForPaging";
	private static final String ATTR_OBJ_TYPE_PAGING_TIME = "TimeForPaging";
	private static final String ATTR_OBJ_TYPE_DOCTOR_NAME = "DoctorName";
	private static final String ATTR_OBJ_TYPE_PHARMACY = "PharmacyDescription";
	/**
	 * The RecordNumber attribute is stored in genericCode, and it is sent back as the recordNumber
	 * request parameter when paging.
	 */
	private static final String ATTR_OBJ_TYPE_RECORD_NUMBER = "RecordNumber";
	private static final String ATTR_OBJ_PURCHASE_OBJ = "MedicationItem";

	@Override
	public void handleStartElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		Log.d(getClass().getName(), " ");
		
		// Every attribute is copied as a string; none is parsed or checked.
		if (qName.equals(ATTR_OBJ_PURCHASE_OBJ)) {
			PurchasedMedicine purMedicine = new PurchasedMedicine();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = xmlAttributeValue(attributes.getValue(i));
				
				// Check to which attribute the name is related to				
				switch (attrName) {
				case ATTR_OBJ_TYPE_CODE:
					purMedicine.itemId = attrValue;
					break;
				case ATTR_OBJ_TYPE_DESCRIPTION:
					purMedicine.itemDescription = attrValue;
					break;
				case ATTR_OBJ_TYPE_DATE:
					purMedicine.purchaseDate = attrValue;
					break;
				case ATTR_OBJ_TYPE_NUM_OF_PACKAGES:
					purMedicine.numPackages = attrValue;
					break;
				case ATTR_OBJ_TYPE_NUM_OF_UNITS:
					purMedicine.numUnits = attrValue;
					break;
				case ATTR_OBJ_TYPE_PAGING_DATE:
					purMedicine.pagingDate = attrValue;
					break;
				case ATTR_OBJ_TYPE_PAGING_TIME:
					purMedicine.pagingTime = attrValue;
					break;
				case ATTR_OBJ_TYPE_DOCTOR_NAME:
					purMedicine.doctor = attrValue;
					break;
				case ATTR_OBJ_TYPE_PHARMACY:
					purMedicine.pharmacyDesc = attrValue;
					break;
				case ATTR_OBJ_TYPE_RECORD_NUMBER:
					purMedicine.genericCode = attrValue;
					break;
				}
			}
			// The parse index advances once per MedicationItem, so results keep the order of the
			// reply.
			_results[_currentParsedIndex++] = purMedicine;
		}
	}

	/**
	 * Nothing is needed on end tags, because all data arrives in the start tag's attributes.
	 */
	@Override
	public void handleEndElement(String uri, String localName, String qName) {}

	@Override
	protected void setPreviousPagingParams() {
		// do nothing
	}

	@Override
	protected void setNextPagingParams() {
		// Takes the final slot of _results as the item to page from. With a 20-slot array, this is
		// _results[19].
		_lastItem = (PurchasedMedicine) _results[_results.length -1];
	}

	@Override
	protected Hashtable<String, String> initSearchRequestParameters() {

		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> params = initDefaultRequestParameters();

		// default parameters
		super.checkAndAddParam(params, "sessionId", sdm._sessionId);
		super.checkAndAddParam(params, "wsid", sdm._wsid);
		super.checkAndAddParam(params, "username", sdm._username);
		// Both the requester and the patient pairs use the currently selected member's id.
		super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);  
		super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);  
		super.checkAndAddParam(params, "patientIdType", sdm.currentlySelectedMemberInfo.idType);  
		super.checkAndAddParam(params, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);  

		// servlet specific parameters
		if (_lastItem == null) {
			// First page: the starting item id and record number come from the params object
			// passed to the constructor.
			super.checkAndAddParam(params, PARAM_ITEM_ID, 
					((MedicinesPurchasesListServletConnectorParams) 
							_servletConnectorParams).itemId);
			super.checkAndAddParam(params, PARAM_RECORD_NUMBER, 
					((MedicinesPurchasesListServletConnectorParams) 
							_servletConnectorParams).recordNumber);
		} else { // next search query
			// Next page: all four values come from the previous page's last item, read from its
			// CodeItem, RecordNumber, DateForPaging and TimeForPaging attributes.
			super.checkAndAddParam(params, PARAM_ITEM_ID, _lastItem.itemId);
			super.checkAndAddParam(params, PARAM_RECORD_NUMBER, _lastItem.genericCode);
			super.checkAndAddParam(params, PARAM_PURCHASE_DATE, _lastItem.pagingDate);
			super.checkAndAddParam(params, PARAM_PURCHASE_TIME, _lastItem.pagingTime);
		}
		return params;
	}

	@Override
	protected int getNextResultsParameter() {
		// Returned as-is to the base search connector.
		return PURCHASES_NEXT_SEARCH_TYPE;
	}

	@Override
	protected Object createResultInstance() {
		return new PurchasedMedicine();
	}

	@Override
	protected String getResultXMLTagName() {
		return ATTR_OBJ_PURCHASE_OBJ;
	}

	@Override
	protected Object[] initResultsArr() {
		// Sized by _numResults, and typed as PurchasedMedicine to match the cast in
		// setNextPagingParams.
		return new PurchasedMedicine[_numResults];
	}

	/**
	 * Carries the first-page query keys. The no-argument constructor leaves both null.
	 */
	public static class MedicinesPurchasesListServletConnectorParams extends ServletConnectorParams {
		public MedicinesPurchasesListServletConnectorParams() { }

		public MedicinesPurchasesListServletConnectorParams(String itemId, String rNumber) {
			this.itemId = itemId;
			this.recordNumber = rNumber;
		}
		public String itemId, recordNumber;
	}

	private static final String SERVLET_NAME = "MedicinesPurchasesList";
	private static final String PARAM_ITEM_ID = "item";
	private static final String PARAM_RECORD_NUMBER = "recordNumber";
	private static final String PARAM_PURCHASE_DATE = "purchaseDate";
	private static final String PARAM_PURCHASE_TIME = "purchaseTime";
}
