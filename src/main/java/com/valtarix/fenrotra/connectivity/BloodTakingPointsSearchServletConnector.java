/*
 * Searches blood-taking points, creating a BloodTakingPoint for each BloodLabs element of the
 * reply through the SearchServletConnector flow.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.BloodTakingPoint;

public class BloodTakingPointsSearchServletConnector extends SearchServletConnector {
	public static final String XML_TAG_NAME = "BloodLabs";

	public static final String SERVLET_NAME = "BloodLabsSearch";

	@Override
	protected Object createResultInstance() {
		return new BloodTakingPoint();
	}

	@Override
	protected String getResultXMLTagName() {
		return XML_TAG_NAME;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}
}
