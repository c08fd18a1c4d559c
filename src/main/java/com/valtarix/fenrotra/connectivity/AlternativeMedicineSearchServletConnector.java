/*
 * Searches alternative medicine providers, creating an AlternativeMedicine for each
 * AlternativeMedicine element of the reply through the SearchServletConnector flow.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.AlternativeMedicine;
import com.valtarix.fenrotra.entities.Searchable;

import java.util.Hashtable;

public class AlternativeMedicineSearchServletConnector extends SearchServletConnector {
	public static final String XML_TAG_NAME = "AlternativeMedicine";

	public static final String SERVER_NAME = "AlternativeMedicineSearch";

	@Override
	protected Searchable createResultInstance() {
		return new AlternativeMedicine();
	}

	@Override
	protected String getResultXMLTagName() {
		return XML_TAG_NAME;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVER_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		return super.initRequestParameters();
	}

}
