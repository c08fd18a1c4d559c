/*
 * Searches for mother-and-baby centers. It supplies the FamilyHealthCenterSearch servlet name, the
 * FamilyHealth result element and a MotherAndBabyCenter to fill for each result, and leaves
 * request building and parsing to SearchServletConnector.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.MotherAndBabyCenter;
import com.valtarix.fenrotra.entities.Searchable;

public class MotherAndBabyCentersSearchServletConnector extends SearchServletConnector {

	// Servlet Name
	public static final String SERVLET_NAME = "FamilyHealthCenterSearch";

	// Response Tags
	public static final String XML_TAG_NAME = "FamilyHealth";

	// -- Creator Methods -- //

	@Override
	protected Searchable createResultInstance() {
		return new MotherAndBabyCenter();
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected String getResultXMLTagName() {
		return XML_TAG_NAME;
	}
}
