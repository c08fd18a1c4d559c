/*
 * Fetches the selected member's permanent medications from the PermanentMedicationsList servlet.
 * The request sends the session, wsid, username and the member's id type and number. The member's
 * id is sent twice, once as member and once as patient. Each PermanentMedicine start tag builds a
 * new object from its attributes; the matching end tag appends that object to the list, which
 * getResponseData returns as an array.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.PermanentMedicine;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PermanentMedicationsServerConnector extends SessionBasedServletConnector{
	private static final String SERVLET_NAME = "PermanentMedicationsList";
	//att
	private static final String ATTR_OBJ_TYPE_ITEM_ID = "ItemID";
	private static final String ATTR_OBJ_TYPE_ITEM_DESC = "ItemDesc";
	private static final String ATTR_OBJ_TYPE_GENERIC_CODE = "GenericCode";
	private static final String ATTR_OBJ_TYPE_GENERIC_DESC = "GenericDesc";
	private static final String ATTR_OBJ_TYPE_FIRST_PURCH_DATE = "FirstPurchDate";
	private static final String ATTR_OBJ_TYPE_LAST_PURCH_DATE = "LastPurchDate";
	private static final String ATTR_OBJ_TYPE_NUM_PURCHASES = "NumPurchases";

	//obj type
	private static final String TAG_OBJ_TYPE_PERMANENT_MEDICINE = "PermanentMedicine";

	//objects
	PermanentMedicine _permMedicine;
	/**
	 * Created lazily by handleEndElement on the first end tag of any kind. getResponseData
	 * dereferences it, so at least one end tag must have been handled.
	 */
	ArrayList<PermanentMedicine> _permMedicineArray;

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> requestParams = super.initDefaultRequestParameters();
		// The same member id type and number go out twice, under the member and the patient
		// parameter names.
		super.checkAndAddParam(requestParams, "sessionId", sdm._sessionId);
		super.checkAndAddParam(requestParams, "wsid", sdm._wsid);
		super.checkAndAddParam(requestParams, "username", sdm._username);
		super.checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
		super.checkAndAddParam(requestParams, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(requestParams, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);
		return requestParams;
	}

	@Override
	public void handleStartElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
		// Logs an empty message for every start tag.
		Log.d(getClass().getName()," ");
		
		if(qName.equals(TAG_OBJ_TYPE_PERMANENT_MEDICINE)){
			// Attribute names not listed below are ignored and leave the matching fields unset.
			_permMedicine = new PermanentMedicine();
			
			String attrValue;
			for (int i = 0;  i < attributes.getLength(); i++){
				String attrName = attributes.getLocalName(i);
				// Each value passes through xmlAttributeValue before it is stored.
				attrValue = xmlAttributeValue(attributes.getValue(i));
				
				switch (attrName) {
				case ATTR_OBJ_TYPE_ITEM_ID:
					_permMedicine.itemId = attrValue;
					break;
				case ATTR_OBJ_TYPE_ITEM_DESC:
					_permMedicine.itemDescription = attrValue;
					break;
				case ATTR_OBJ_TYPE_GENERIC_CODE:
					_permMedicine.genericCode = attrValue;
					break;
				case ATTR_OBJ_TYPE_GENERIC_DESC:
					_permMedicine.genericDescription = attrValue;
					break;
				case ATTR_OBJ_TYPE_FIRST_PURCH_DATE:
					_permMedicine.firstPurchaseDate = attrValue;
					break;
				case ATTR_OBJ_TYPE_LAST_PURCH_DATE:
					_permMedicine.lastPurchaseDate = attrValue;
					break;
				case ATTR_OBJ_TYPE_NUM_PURCHASES:
					// The purchase count is kept as the raw string; it is not parsed.
					_permMedicine.numPurchases = attrValue;
					break;					
				}
				
			}//end for
		}//end if
		
	}//end start

	@Override
	public void handleEndElement(String namespaceURI, String localName, String qName) {
		// Any end tag creates the list, so a reply with elements but no medicines yields an empty
		// array.
		if (_permMedicineArray == null) {
			_permMedicineArray = new ArrayList<PermanentMedicine>();
		}
		if (qName.equals(TAG_OBJ_TYPE_PERMANENT_MEDICINE)) {
			// Appends the object built at the matching start tag, so start and end tags must pair.
			_permMedicineArray.add(_permMedicine);
		}
	}

	@Override
	public Object getResponseData() {
		// toArray fills a copy sized exactly to the list.
		PermanentMedicine[] permMedicineArray = new PermanentMedicine[_permMedicineArray.size()];
		_permMedicineArray.toArray(permMedicineArray);
		return permMedicineArray;
	}


}
