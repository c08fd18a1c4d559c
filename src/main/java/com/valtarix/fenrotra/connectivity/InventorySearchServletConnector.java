package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Inventory;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InventorySearchServletConnector extends SearchServletConnector {
	
	// basic info request parameters
	/** The servlet name. */
	public static final String SERVER_NAME = "InventorySearch";
	
	/** The req pharmacy param. */
	public static final String REQ_PARAM_PHARMACY = "pharmacy";

	/** The rest items param. */
	public static final String REQ_PARAM_ITEMS = "items";

	/** The response xml tag name. */
	public static final String INVENTORY_XML_TAG_NAME = "Inventory";
	
	/** The item xml tag name. */
	public static final String ITEM_XML_TAG_NAME = "Item";
	
	/** The inventory item xml tag name. */
	public static final String INVENTORY_ITEM_XML_TAG_NAME = 
											"InventoryItem";
	
	/** The response attribute pharmacy id. */
	public static final String RESPONSE_ATTR_PHARMACY_ID = "PharmacyID";

	/** The response attribute stat count a. */
	public static final String RESPONSE_ATTR_STAT_COUNT_A = "StatCountA";

	/** The response attribute stat count b. */
	public static final String RESPONSE_ATTR_STAT_COUNT_B = "StatCountB";

	/** The response attribute stat count c. */
	public static final String RESPONSE_ATTR_STAT_COUNT_C = "StatCountC";

	/** The response attribute stat count l. */
	public static final String RESPONSE_ATTR_STAT_COUNT_L = "StatCountL";

	/** The response attribute Destination. */
	public static final String RESPONSE_ATTR_DESTINATION = "Destination";

	/** The response attribute pharmacy description. */
	public static final String RESPONSE_ATTR_PHARMACY_DESC = "PharmacyDesc";

	/** The response attribute City. */
	public static final String RESPONSE_ATTR_CITY = "City";

	/** The response attribute Address. */
	public static final String RESPONSE_ATTR_ADDRESS = "Address";

	/** The response attribute Phone. */
	public static final String RESPONSE_ATTR_PHONE = "Phone";

	/** The response attribute GeoX. */
	public static final String RESPONSE_ATTR_GEO_X = "GeoX";

	/** The response attribute GeoY. */
	public static final String RESPONSE_ATTR_GEO_Y = "GeoY";

	/** The response attribute status. */
	public static final String RESPONSE_ATTR_STATUS = "Status";
	
		
	// request parameters for this operation
	
	/** The pharmacy. */
	public String inpPharmacy = null;
	
	/** The items */
	public String inpItems = null;
		
	protected String getMeuhedetServletName() {
		return SERVER_NAME;
	}
	
	/**
	 * Adds all the required parameters for this operation + super initialization
	 */
	@Override
	protected Hashtable<String, String> initRequestParameters() {
		// The city is cleared before the search parameters are built, so a value left from an
		// earlier search is not carried into an inventory search.
		inpCity = null;
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> requestParams = super.initDefaultRequestParameters();
		
		requestParams.putAll(super.initSearchRequestParameters());
		// Search type 1 sends back the timestamp kept from the previous response header by
		// processResponseHeader.
		if(_inpSearchType == SEARCH_TYPE_NEXT){
			super.checkAndAddParam(requestParams, "timestamp", inpTimestamp);
		}
		super.checkAndAddParam(requestParams, "wsid", sdm._wsid);
		super.checkAndAddParam(requestParams, REQ_PARAM_PHARMACY, inpPharmacy);
		super.checkAndAddParam(requestParams, "username", sdm._username);
		super.checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
		super.checkAndAddParam(requestParams, REQ_PARAM_ITEMS, inpItems);
		super.checkAndAddParam(requestParams, REQ_PARAM_SEARCH_TYPE, _inpSearchType);
		return requestParams;
	}
	
	/**
	 * Processes the response header and keeps the returned timestamp
	 * for the next request
	 */
	@Override
	public void processResponseHeader(Attributes atts){
		super.processResponseHeader(atts);
		String  attrName = null, 
				attrValue = null;
		
		int size = atts.getLength();
		
		for (int i = 0; i < size; i++){
			attrName = atts.getQName(i);
			attrValue = atts.getValue(i);
			// The header attribute is matched by its qualified name, unlike the element attributes
			// below, which are matched by local name.
			if(attrName.equals("Timestamp")){
				inpTimestamp = attrValue;
			}
		}
	}

	/**
	 * Create a result instance according to the result type of the operation
	 * 
	 * @return a whole result instance according to the operation type
	 */
	@Override
	protected Inventory createResultInstance() {
		return new Inventory();
	}
	
	/**
	 * Builds an inventory from each Inventory tag and adds the status
	 * of each Item tag to the current inventory
	 */	
	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes atts) 
			throws SAXException {
		// Inventory tags beyond the size of the results array are ignored, so a longer response
		// cannot index past _results.
		if (_currentParsedIndex < _numResults){
			String  attrName = null, 
					attrValue = null;
			
			int size = atts.getLength();
			Inventory newInv = null;
			
			if(INVENTORY_XML_TAG_NAME.equals(qName)){
				newInv = createResultInstance();
				// The slot stays filled even if no attribute matches. Item tags that follow attach
				// to it until its end tag advances the index.
				_results[_currentParsedIndex] = newInv;
				
				// build a inventory info from the response
				for (int i = 0; i < size; i++){
					attrName = atts.getLocalName(i);
					attrValue = super.xmlAttributeValue(atts.getValue(i));
					switch (attrName) {
					case RESPONSE_ATTR_DESTINATION:
						newInv.destination = attrValue;
						break;
					case RESPONSE_ATTR_PHARMACY_ID:
						newInv.pharmacyId = attrValue;
						break;
					case RESPONSE_ATTR_PHARMACY_DESC:
						newInv.pharmacyDesc = attrValue;						
						break;
					case RESPONSE_ATTR_CITY:
						newInv.city = attrValue;						
						break;
					case RESPONSE_ATTR_ADDRESS:
						newInv.address = attrValue;						
						break;
					case RESPONSE_ATTR_PHONE:
						newInv.phone = attrValue;						
						break;
					case RESPONSE_ATTR_GEO_X:
						newInv.geoX = attrValue;						
						break;
					case RESPONSE_ATTR_GEO_Y:
						newInv.geoY = attrValue;						
						break;
					case RESPONSE_ATTR_STAT_COUNT_A:
						newInv.statCountA = attrValue;						
						break;
					case RESPONSE_ATTR_STAT_COUNT_B:
						newInv.statCountB = attrValue;						
						break;
					case RESPONSE_ATTR_STAT_COUNT_C:
						newInv.statCountC = attrValue;						
						break;
					case RESPONSE_ATTR_STAT_COUNT_L:
						newInv.statCountL = attrValue;						
						break;
					default:
						break;
					}
				}
			}
			else if(ITEM_XML_TAG_NAME.equals(qName)){
				// adds a item to the instance
				Inventory inv = (Inventory) _results[_currentParsedIndex];
				for (int i = 0; i < size; i++){
					attrName = atts.getLocalName(i);
					attrValue = super.xmlAttributeValue(atts.getValue(i));
					// Only the Status attribute is kept. Each Item adds one entry to statCounts,
					// in document order.
					if(attrName.equals(RESPONSE_ATTR_STATUS)){
						inv.statCounts.add(attrValue);
					}
				}
			}
		}
	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {
		// The index advances only on closing Inventory tags. Item tags nested inside an Inventory
		// therefore all land on the same result.
		if(INVENTORY_XML_TAG_NAME.equals(qName)){
			_currentParsedIndex++;
		}
	}
	
	/**
	 * XML tag name of the result
	 */
	@Override
	protected String getResultXMLTagName() { return null; }
	
	/**
	 * Pages back by the pharmacy id of the first result of the current page
	 */
	@Override
	protected void setPreviousPagingParams() {
		// The first entry of the last page is used. Example: 30 results with inpMaxResultsLength
		// 10 read index 30 - 10 = 20.
		inpIndex = ((Inventory)_results[_results.length - inpMaxResultsLength]).pharmacyId;
	}
	
	/**
	 * Pages forward by the pharmacy id of the last result
	 */
	@Override
	protected void setNextPagingParams() {
		// The last entry is used. Example: 30 results read index 29.
		inpIndex = ((Inventory)_results[_results.length - 1]).pharmacyId;
	}
}
