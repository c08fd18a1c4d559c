/*
 * Fetches the selected member's recent medications from the RecentMedicationsList servlet and
 * returns them as a list of PurchasedMedicine. As the reply is parsed, handleStartElement builds a
 * new object from each RecentMedicine element's attributes into _purchasedMedicine.
 * handleEndElement appends that object to _purchasedMedicineArray when the same element closes, so
 * each element's start call must come before its end call. getResponseData hands back the
 * accumulated list; unlike the paged connectors, nothing limits how many entries it holds.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.PurchasedMedicine;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecentMedicineServletConnector extends MeuhedetServletConnector
{
	private static final String SERVLET_NAME  = "RecentMedicationsList";
	
	public static final String TAG_OBJ_TYPE_RECENT_MEDICINE = "RecentMedicine";
	
	public static final String ATTR_OBJ_TYPE_ITEM_ID = "ItemID";
	public static final String ATTR_OBJ_TYPE_ITEM_DESC = "ItemDesc";
	public static final String ATTR_OBJ_TYPE_GENERIC_CODE = "GenericCode";
	public static final String ATTR_OBJ_TYPE_GENERIC_DESC = "GenericDesc";
	public static final String ATTR_OBJ_TYPE_DOCTOR = "Doctor";
	public static final String ATTR_OBJ_TYPE_PURCHASE_DATE = "PurchaseDate";
	public static final String ATTR_OBJ_TYPE_NUM_PACKAGES = "NumPackages";
	public static final String ATTR_OBJ_TYPE_NUM_UNITS = "NumUnits";
	public static final String ATTR_OBJ_TYPE_PHARMACY_CITY = "PharmacyCity";
	public static final String ATTR_OBJ_TYPE_PHARMACY_DESC = "PharmacyDesc";
	
	/**
	 * The object being filled between a RecentMedicine start tag and its end tag.
	 */
	PurchasedMedicine _purchasedMedicine;
	/**
	 * Created on the first end tag of any element and then appended to once per RecentMedicine
	 * element.
	 */
	ArrayList<PurchasedMedicine> _purchasedMedicineArray;
	
	@Override
	protected String getMeuhedetServletName()
	{
		return SERVLET_NAME;
	}
	
	@Override
	protected Hashtable<String, String> initRequestParameters()
	{
		StaticDataManager sdm = StaticDataManager.getInstance();
		
		// Starts from the base defaults and adds session, wsid, username and the member identity
		// under both the id and patient-id names.
		Hashtable<String, String> requestParams = super.initDefaultRequestParameters();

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
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		Log.d(this.getClass().getName(), " ");

		// Other elements leave _purchasedMedicine as it was, so nested elements do not disturb the
		// object being built.
		if (qName.equals(TAG_OBJ_TYPE_RECENT_MEDICINE))
		{
			_purchasedMedicine = new PurchasedMedicine();
			int size = attributes.getLength();
			for(int i = 0; i < size ; i++)
			{
				String attrName = attributes.getLocalName(i);
				// Each raw value passes through xmlAttributeValue before it is stored.
				String attrValue = super.xmlAttributeValue(attributes.getValue(i));

				switch (attrName)
				{
					case ATTR_OBJ_TYPE_ITEM_ID: _purchasedMedicine.itemId = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_ITEM_DESC: _purchasedMedicine.itemDescription = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_GENERIC_CODE: _purchasedMedicine.genericCode = attrValue;
					break;
					
					case  ATTR_OBJ_TYPE_GENERIC_DESC : _purchasedMedicine.genericDescription = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_DOCTOR: _purchasedMedicine.doctor = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_PURCHASE_DATE: _purchasedMedicine.purchaseDate = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_NUM_PACKAGES: _purchasedMedicine.numPackages = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_NUM_UNITS: _purchasedMedicine.numUnits = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_PHARMACY_CITY: _purchasedMedicine.pharmacyCity = attrValue;
					break;
					
					case ATTR_OBJ_TYPE_PHARMACY_DESC: _purchasedMedicine.pharmacyDesc = attrValue;
					break;
					
					default:
					break;
				}
			}
		}
	}
	
	@Override
	public void handleEndElement(String uri, String localName, String qName)
	{
		// Lazy creation on any end tag means a reply with a root element but no RecentMedicine
		// items gives an empty list rather than null.
		if (_purchasedMedicineArray == null)
			_purchasedMedicineArray = new ArrayList<PurchasedMedicine>();
		
		if (qName.equals(TAG_OBJ_TYPE_RECENT_MEDICINE))
		{			
			// Appends the object built at the matching start tag, one entry per RecentMedicine
			// element.
			_purchasedMedicineArray.add(_purchasedMedicine);
		}
	}
	
	@Override
	public Object getResponseData()
	{
		// Returns the list itself, not a copy, so the caller shares it with this connector.
		return _purchasedMedicineArray;
	}
}
