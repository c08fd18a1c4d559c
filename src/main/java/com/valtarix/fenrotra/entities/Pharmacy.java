/*
 * Pharmacy search entry that, when filled from a SAX element, keeps only the ID attribute after
 * passing each value through the connector's xmlAttributeValue.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import com.valtarix.fenrotra.connectivity.PharmaciesSearchServletConnector;

import org.xml.sax.Attributes;

public class Pharmacy extends Searchable {

	private static final long serialVersionUID = 7526458295168147L;

	public static final String RESPONSE_ID_ATTR	= "ID";
	public static final String INTERNAL_PHARMACY_TYPE = "ב\"מ פנימי";

	/**
	 * Stays null when the element has no ID attribute.
	 */
	public String id = null;
	
	@Override
	public void log(int priority) {
		super.log(priority);

		Log.d(this.getClass().getName(), "id=" + this.id);
	}

	// Fills in the data from the response attributes
	@Override
	public void fillData(Attributes attributes) {
		int numOfAttrs = attributes.getLength();
		PharmaciesSearchServletConnector connector = new PharmaciesSearchServletConnector();

		// Every attribute value is converted, including ones that are not kept; if ID repeats, the
		// last one wins.
		for (int i = 0; i < numOfAttrs; i++) {
			String attrName = attributes.getLocalName(i);
			String attrValue = connector.xmlAttributeValue(attributes.getValue(i));

			if (RESPONSE_ID_ATTR.equals(attrName)) 
				this.id = attrValue;
		}
	}
}
