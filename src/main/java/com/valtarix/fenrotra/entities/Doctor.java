/*
 * Extends the searchable result with physician fields parsed from SAX attributes. fillData first
 * lets the parent fill its own fields, then scans each attribute, decoding text and boolean values
 * through a DoctorsSearchServletConnector and routing names that begin with Language into a fixed
 * three-slot array. log prints the parent's fields followed by these.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import com.valtarix.fenrotra.connectivity.DoctorsSearchServletConnector;

import org.xml.sax.Attributes;

/**
 * Entity which represents physician data.
 */
public class Doctor extends Searchable {
	
	private static final long serialVersionUID = 7526472294622786147L;
	
	public final static String RESPONSE_CLINIC_NAME_ATTR = "ClinicName";
	public final static String RESPONSE_CLINIC_TYPE_ATTR = "ClinicType";
	public final static String RESPONSE_SUBSTITUTER_ATTR = "Substituter";
	public final static String RESPONSE_IS_EXPERT_ATTR = "IsExpert";
	public final static String RESPONSE_ALLOWS_SCHEDULE_ATTR = "AllowsSchedule";
	public final static String RESPONSE_LANGUAGE_ATTR = "Language";

	public String clinicName = null;
	public String clinicType = null;
	public final static int LANGUAGES_ARRAY_SIZE = 3; 
	/**
	 * Fixed at LANGUAGES_ARRAY_SIZE slots; a slot with no matching attribute stays null.
	 */
	public final String[] languages = new String[LANGUAGES_ARRAY_SIZE];
	public String substituter = null;
	public String license;
	public boolean isExpert = false;
	public boolean allowsSchedule = false;
	/**
	 * Stays null here, since fillData does not set it.
	 */
	public String firstAvailableAppointment = null;

	@Override
	public void log(int logStatus){
		super.log(logStatus);
		Log.d(this.getClass().getName(), "clinicName=" + clinicName);
		Log.d(this.getClass().getName(), "clinicType=" + clinicType);
		Log.d(this.getClass().getName(), "substituter=" + substituter);
		Log.d(this.getClass().getName(), "isExpert=" + isExpert);
		Log.d(this.getClass().getName(), "allowsSchedule=" + allowsSchedule);
		// Only filled language slots are logged, each labelled with its slot number.
		for(int i=0; i<languages.length; i++)
			if (languages[i] != null)
				Log.d(this.getClass().getName(), "language" + i + "=" + languages[i]);
		Log.d(this.getClass().getName(), "firstAppointmentPossible=" + firstAvailableAppointment);
	}
	
	public void fillData(Attributes attributes) {
		// Runs first so the parent's fields are set before the physician-specific ones below.
		super.fillData(attributes);
		
		DoctorsSearchServletConnector dssc = new DoctorsSearchServletConnector();
		int numOfAttrs = attributes.getLength();
		for (int i = 0; i < numOfAttrs; i++) {
			String attrName = attributes.getLocalName(i);
			String attrValue = attributes.getValue(i);
			if (RESPONSE_CLINIC_NAME_ATTR.equals(attrName))
				this.clinicName = dssc.xmlAttributeValue(attrValue);
			else if (RESPONSE_CLINIC_TYPE_ATTR.equals(attrName))
				this.clinicType = dssc.xmlAttributeValue(attrValue);
			else if (RESPONSE_SUBSTITUTER_ATTR.equals(attrName))
				this.substituter = dssc.xmlAttributeValue(attrValue);
			else if (RESPONSE_IS_EXPERT_ATTR.equals(attrName))
			   this.isExpert = dssc.xmlBooleanAttributeValue(attrValue);
			else if (RESPONSE_ALLOWS_SCHEDULE_ATTR.equals(attrName))
				this.allowsSchedule = dssc.xmlBooleanAttributeValue(attrValue);
			else if (attrName.startsWith(RESPONSE_LANGUAGE_ATTR)) {
				// Language values are stored as given, without the xmlAttributeValue decoding
				// applied to the text fields above; an index of three or more is dropped.
				int index = dssc.getIndexOfArrayParam(attrName);
				if (index < LANGUAGES_ARRAY_SIZE)
					this.languages[index] = attrValue;
			}
		}
	}
}
