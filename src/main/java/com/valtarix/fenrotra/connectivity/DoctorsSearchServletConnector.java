/*
 * Plugs doctors into the shared search flow: requests go to the DoctorsSearch servlet with type,
 * name and clinicType filters added to the base search parameters, and each Doctor element's
 * attributes are copied into a Doctor result.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.Retrievable;

import java.io.Serializable;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The connector to the Doctors Search servlet
 */
public class DoctorsSearchServletConnector extends SearchServletConnector implements Serializable {
	
    private static final long serialVersionUID = -235192871473749119L;

    public static final String SERVLET_NAME = "DoctorsSearch";
	
	public static final String RESPONSE_DOCTOR_TAG = "Doctor";


	/**
	 * Clinic type filter; it holds Integer.MIN_VALUE until a caller sets it.
	 */
	public int inpClinicType = Integer.MIN_VALUE;
	public String inpType = null;
	public String inpName = null;
	

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Retrievable createResultInstance() {
		return new Doctor();
	}
	@Override
	protected Hashtable initRequestParameters() {
		
		// Starts from the superclass's search parameters, adds the doctor filters, and returns
		// whatever initTimeParameters makes of the combined table.
		Hashtable<String, String> params = super.initRequestParameters();
		
		super.checkAndAddParam(params, "type", inpType);
		super.checkAndAddParam(params, "name", inpName);
		super.checkAndAddParam(params, "clinicType", inpClinicType);
		
		return super.initTimeParameters(params);
	}

	@Override
	protected String getResultXMLTagName() {
		return RESPONSE_DOCTOR_TAG;
	}

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The superclass handles the element first; the current parsed object is then cast to
        // Doctor, which holds because createResultInstance only creates Doctor instances, and it
        // is filled only when the tag is Doctor.
        super.handleStartElement(uri, localName, qName, attributes);
        
        Doctor currentDoctor = (Doctor)getCurrentParsedObject();
        if (currentDoctor != null) {
            if (RESPONSE_DOCTOR_TAG.equals(qName)) {
                currentDoctor.fillData(attributes);
            }
        }

    }
}
