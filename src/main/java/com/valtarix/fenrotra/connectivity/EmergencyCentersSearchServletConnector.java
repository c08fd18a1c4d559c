/*
 * Plugs emergency centers into the shared search flow: requests go to the EmergencyCenterSearch
 * servlet, and each EmergencyCenter element becomes an EmergencyCenter result.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.EmergencyCenter;
import com.valtarix.fenrotra.entities.Retrievable;

public class EmergencyCentersSearchServletConnector extends SearchServletConnector {
	

	public static final String SERVLET_NAME = "EmergencyCenterSearch";
	
	public static final String RESPONSE_EMERGENCY_CENTER_TAG = "EmergencyCenter";

	
	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Retrievable createResultInstance() {
		return new EmergencyCenter();
	}
    @Override
	protected String getResultXMLTagName() {
		return RESPONSE_EMERGENCY_CENTER_TAG;
	}

}
