package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.Pharmacy;
import com.valtarix.fenrotra.entities.Retrievable;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Search connector for pharmacies. It adds the pharmacy type to the base search parameters and
 * fills one Pharmacy per Pharmacy tag.
 */
public class PharmaciesSearchServletConnector extends SearchServletConnector {

	/**
	 * Search type - internal
	 */
	public static final int PHARMACY_TYPE_INTERNAL = 1;

	/**
	 * Search type - external
	 */
	public static final int PHARMACY_TYPE_EXTERNAL = 2;

	/**
	 * Search type - online.
	 */
	public static final int PHARMACY_TYPE_EXTERNAL_ONLINE = 3;

	/** 
	 * The maximum results we can fetch from the server.
	 */
	public static final int MAX_RESULTS_LENGTH = 149;

	/** 
	 * Servlet Name
	 */
	public static final String SERVLET_NAME = "PharmacySearch";



	/**
	 * The following section defines the expected incoming XML tags from the server.
	 */

	/** 
	 * Tag: Pharmacy
	 * Each pharmacy record in the response is represented by this top-level tag.
	 */
	public static final String RESPONSE_PHARMACY_TAG = "Pharmacy";



	/** 
	 * The following section holds request parameter types.
	 */

	/** 
	 * The search type necessary for the server.
	 * Must be one of the PHARMACY_TYPE_* values defined earlier on this file.
	 */
	public static final String REQ_PARAM_TYPE = "type";

	/**
	 * Stays Integer.MIN_VALUE until the caller sets one of the PHARMACY_TYPE_* values.
	 */
	public int inpType = Integer.MIN_VALUE;

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Retrievable createResultInstance () {
		return new Pharmacy();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Hashtable initRequestParameters() {
		Hashtable requestParams = super.initRequestParameters();

		checkAndAddParam(requestParams, REQ_PARAM_TYPE, inpType);

		return requestParams;
	}

	@Override
	protected String getResultXMLTagName() {
		return RESPONSE_PHARMACY_TAG;
	}

	@Override
	public void handleStartElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
		// The base handler runs first. The current parsed object is then filled only for Pharmacy
		// tags, and a null object is skipped.
		super.handleStartElement(namespaceURI, localName, qName, attributes);

		Pharmacy currentPharmacy = (Pharmacy)getCurrentParsedObject();

		if (currentPharmacy != null && RESPONSE_PHARMACY_TAG.equals(qName)) {
			currentPharmacy.fillData(attributes);
		}
	}

}
