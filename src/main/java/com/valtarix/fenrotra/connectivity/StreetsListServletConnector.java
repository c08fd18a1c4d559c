/*
 * Requests the streets of one city and parses the reply into a fixed-size Street array.
 * processResponseHeader sizes the array from NumResults and resets the cursor. Each Street start
 * element fills the slot at the cursor, and each end element advances it. getResponseData returns
 * the array.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.Street;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreetsListServletConnector extends SessionBasedServletConnector {

	/*
	 * XML Tags, Attributes properties
	 */
	public static final String SERVLET_NAME = "StreetsList";
	public static final String XML_TAG_NAME = "Street";
	public static final String RESPONSE_ATTR_NAME = "Name";
	public static final String REQ_PARAM_CITY = "city";

	private int _currentParsedIndex;
	private Street[] _streets;

	/*
	 * Request parameters received from screen.
	 */
	public String inpCity = null;

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {

		Hashtable<String, String> params = super.initDefaultRequestParameters(); // calls
		// the
		// super's
		// implementation
		// Now add/modify based on this servlet's request info.
		super.checkAndAddParam(params, REQ_PARAM_CITY, inpCity);

		return params;
	}

	@Override
	protected void processResponseHeader(Attributes attributes) {
		// Initialize the _streets array.
		super.processResponseHeader(attributes);

		int size = 0;
		for (int i = 0; i < attributes.getLength(); ++i) {
			String attrName = attributes.getLocalName(i);
			String attrValue = attributes.getValue(i);
			if ("NumResults".equals(attrName)) {
				// Update the size of the array according to number of
				// elements received.
				size = Math.max(0, super.xmlIntegerAttributeValue(attrValue));
				// A negative count becomes an empty array. Street elements beyond the count are
				// dropped by the bounds check in handleStartElement.
				_streets = new Street[size];
			}
		}

		_currentParsedIndex = 0;
	}

	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (XML_TAG_NAME.equals(qName) && _streets != null && _currentParsedIndex >= 0
				&& _currentParsedIndex < _streets.length) {
			int size = attributes.getLength();
			Street street = new Street();
			for (int i = 0; i < size; ++i) {
				// The store happens inside the attribute loop, so a Street element with no
				// attributes leaves its slot null.
				_streets[_currentParsedIndex] = street;
				String attrName = attributes.getQName(i);
				String attrValue = super.xmlAttributeValue(attributes.getValue(i));
				if (RESPONSE_ATTR_NAME.equals(attrName)) {
					street.name = attrValue;
				} 
			}
		}
	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {
		// Runs on every closing tag, not only Street ones, so the cursor counts all end elements
		// since the header reset it to zero.
		++_currentParsedIndex;
	}

	@Override
	public Object getResponseData() {
		return _streets;
	}

	
}
