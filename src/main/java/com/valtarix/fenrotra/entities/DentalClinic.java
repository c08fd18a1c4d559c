/*
 * Builds a dental-clinic search result from XML attributes: fillData reads the ClinicName
 * attribute through the search connector's value decoding, getDisplayName shows that description,
 * and log prints it after the parent's fields.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import com.valtarix.fenrotra.connectivity.DentalClinicsSearchServletConnector;

import org.xml.sax.Attributes;

public class DentalClinic extends Searchable {

    private static final long serialVersionUID = 1234172929613886147L;

    public static final String RESPONSE_ATTR_CLINIC_DESCRIPTION = "ClinicName";

    public String clinicDescription;
    
    public void log(int logStatus){
		super.log(logStatus);
		Log.d(this.getClass().getName(), "clinicDescription = " +  clinicDescription);
	}
    
    /**
     * Unlike Doctor.fillData this never calls the parent fillData, so only clinicDescription is
     * set; other attributes are ignored, and a repeated ClinicName keeps the last value.
     */
    public void fillData(Attributes attributes) {    	
    	int numOfAttributes = attributes.getLength();
    	DentalClinicsSearchServletConnector dcssc = new DentalClinicsSearchServletConnector();
    	for (int i = 0; i < numOfAttributes; i++) {
    		String attrName = attributes.getLocalName(i);
    		String attrValue = dcssc.xmlAttributeValue(attributes.getValue(i));
    		if (RESPONSE_ATTR_CLINIC_DESCRIPTION.equals(attrName))
    			this.clinicDescription = attrValue;
    	}
    }
    
	@Override
    public String getDisplayName() {
    	return clinicDescription;
    }

}
