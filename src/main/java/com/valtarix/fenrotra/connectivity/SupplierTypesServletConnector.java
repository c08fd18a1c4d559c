package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.Supplier;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SupplierTypesServletConnector extends MeuhedetServletConnector {

	private static final long serialVersionUID = 1L;
	private static final String SUPPLIER_REQUEST_TYPE = "getMedicalCenterSupplier";


	// the suppliers array
	private Supplier[] suppliers;

	private static final String SERVLET_NAME = "StaticData";
	private static final String REQUEST_NAME = "func";

	private int index = 0;

	/*
	 * XML Tags, Attributes properties
	 */
	// an entity's Name attribute
	static final String NAME_RESPONSE_ATTR = "Name";

	// the code attribute value of the supplier
	static final String CODE_RESPONSE_ATTR = "Code";

	// the supplier's city attribute
	static final String CITY_RESPONSE_ATTR = "City";

	// the supplier's phone attribute
	static final String PHONE_RESPONSE_ATTR = "Phone";

	// the supplier's location attribute
	static final String LOCATION_RESPONSE_ATTR = "Location";

	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			handleSupplierTypesData(attributes);
	}

	@Override
	protected void processResponseHeader(Attributes attributes) {
		super.processResponseHeader(attributes);
		int index = attributes.getIndex("NumResults");
		suppliers = new Supplier[Math.max(0, Integer.parseInt(attributes.getValue(index)))];

	}

	/**
	 * Builds a supplier from the attributes of one element and stores it.
	 * 
	 * @param attributes
	 */
	private void handleSupplierTypesData(Attributes attributes) {
		Supplier currentSupplier = new Supplier();
		int numOfAttributes = attributes.getLength();
		for (int i = 0; i < numOfAttributes; ++i) {

			String attrName = attributes.getLocalName(i);
			String attrValue = attributes.getValue(i);
			if (NAME_RESPONSE_ATTR.equals(attrName)) {
				currentSupplier.name = attrValue;
			} else if (CODE_RESPONSE_ATTR.equals(attrName)) {
				currentSupplier.code = attrValue;
			} else if (CITY_RESPONSE_ATTR.equals(attrName)) {
				currentSupplier.city = attrValue;
			} else if (PHONE_RESPONSE_ATTR.equals(attrName)) {
				currentSupplier.phone = attrValue;
			} else if (LOCATION_RESPONSE_ATTR.equals(attrName)) {
				currentSupplier.location = attrValue;
			}
		}
		if (suppliers != null && index < suppliers.length) {
			suppliers[index] = currentSupplier;
			index++;
		}

	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {

	}

	@Override
	public Object getResponseData() {
		return suppliers;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		// Call the super's implementation.
		Hashtable<String, String> params = initDefaultRequestParameters();

		// Now add/modify based on this servlet's request info.
		params.put(REQUEST_NAME, SUPPLIER_REQUEST_TYPE);

		return params;

	}

}
