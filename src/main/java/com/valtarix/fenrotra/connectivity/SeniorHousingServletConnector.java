/*
 * Fetches senior-housing entries from the ParentsHome servlet using the default request
 * parameters, with no paging or search filters. The NumResults value in the response header sizes
 * the result array. Each ParentsHome element then creates one SeniorHousing, stores it in the next
 * slot and copies name, address, phone, link and coordinates from its attributes. getResponseData
 * returns that array as filled.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.SeniorHousing;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SeniorHousingServletConnector extends SessionBasedServletConnector {
	private static final String SERVLET_NAME = "ParentsHome";
	private static final String XML_TAG_NAME = "ParentsHome";
	public static final String RESPONSE_ADDRESS_ATTR = "Address";
	public static final String RESPONSE_LINK_ATTR = "Link";
	
	private SeniorHousing[] _results;
	private int _currentlyParsedObjectIndex = 0;
	
	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}
		
	@Override
	protected Hashtable<String, String> initRequestParameters() {
		return super.initDefaultRequestParameters();
	}
		
	@Override
	public void processResponseHeader(Attributes attributes) {
		super.processResponseHeader(attributes);
		int numOfAttrs = attributes.getLength();
		for (int i = 0; i < numOfAttrs; i++) {
			String attrName = attributes.getLocalName(i);
			String attrValue = attributes.getValue(i);
			// If NumResults is missing or not a number, no new array is made, and _results keeps
			// its previous value, which is null on a fresh connector.
			if (attrName.equals("NumResults")) {
				try {
					int numOfResults = Integer.parseInt(attrValue);
					_results = new SeniorHousing[numOfResults];
				} catch (Exception e) {
				}
			}
		}
	}
		
	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Matches on localName and advances the slot when the element starts, which is why
		// handleEndElement does nothing.
		if(localName.equals(XML_TAG_NAME)){
			int numOfAttrs = attributes.getLength();
			SeniorHousing newSE = new SeniorHousing();
			_results[_currentlyParsedObjectIndex] = newSE;
			_currentlyParsedObjectIndex++; 
			for (int i = 0; i < numOfAttrs; i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = super.xmlAttributeValue(attributes.getValue(i));
				if("Name".equals(attrName)){
					newSE.name = attrValue;
				} else if (RESPONSE_ADDRESS_ATTR.equals(attrName)){
					newSE.address = attrValue;
				} else if ("Phone".equals(attrName)) {
					newSE.phone = attrValue;
				} else if (RESPONSE_LINK_ATTR.equals(attrName)) {
					newSE.link = attrValue;
				} else if ("GeoX".equals(attrName)) {
					newSE.geoX = attrValue;
				} else if ("GeoY".equals(attrName)) {
					newSE.geoY = attrValue;
				}
			}			
		}
	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {
	}
	
	@Override
	public Object getResponseData() {
		return _results;
	}

}
