/*
 * Points the shared search connector at the clinics servlet, building a Clinic for each Clinic
 * element. After the base class reads the response header, it copies the received session id and
 * wsid into public static fields.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Clinic;
import com.valtarix.fenrotra.entities.Retrievable;

import org.xml.sax.Attributes;

public class ClinicsSearchServletConnector extends SearchServletConnector {
	public static final String RESPONSE_CLINIC_TAG = "Clinic";

	public static final String SERVLET_NAME = "ClinicsSearch";

    /**
     * Static, so the latest values are shared by every instance and outlive the connector.
     */
    public static String appId = null;
    public static String wsid = null;

    @Override
    protected void processResponseHeader(Attributes attributes) {

        super.processResponseHeader(attributes);

        StaticDataManager sdm = StaticDataManager.getInstance();

        appId = sdm._receivedSessionId;
        wsid = sdm._receivedWsid;
    }

    @Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Retrievable createResultInstance() {
		return new Clinic();
	}
	
	@Override
	protected String getResultXMLTagName() {
		return RESPONSE_CLINIC_TAG;
	}
}
