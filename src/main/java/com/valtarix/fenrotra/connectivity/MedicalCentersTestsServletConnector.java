/*
 * Fetches the list of medical center tests for the member in currentlySelectedMemberInfo from the
 * MedicalCenterTests servlet, and turns each MedicalCenterTest element of the XML reply into a
 * MedicalCenterTest object. initRequestParameters builds the query from the shared
 * StaticDataManager singleton. handleStartElement maps only tags that equal getResultXMLTagName.
 * Every field is read from that element's attributes, so end tags and text need no handling here.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.MedicalCenterTest;
import com.valtarix.fenrotra.entities.Retrievable;

import java.util.Hashtable;

import org.xml.sax.Attributes;

public class MedicalCentersTestsServletConnector extends SearchServletConnector {

	@Override
	protected Retrievable createResultInstance() {
		return new MedicalCenterTest();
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
		// Starts from the base default parameters, then adds the session identifiers held in the
		// StaticDataManager singleton.
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> params = initDefaultRequestParameters();
		super.checkAndAddParam(params, "wsid", sdm._wsid);
		super.checkAndAddParam(params, "username", sdm._username);
		// The same selected member's id type and number are sent twice, once as the requester pair
		// and once as the patient pair.
		super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
		super.checkAndAddParam(params, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(params, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);
		return params;
	}
	
	/**
	 * Attribute names of a MedicalCenterTest element in the reply; handleStartElement copies each
	 * one into a single MedicalCenterTest field.
	 */
	public static final String RESPONSE_CODE_ATTR = "Code";
	public static final String RESPONSE_LABEL_ATTR = "Label";
	public static final String RESPONSE_DATE_ATTR = "Date";
	public static final String RESPONSE_TEST_DESC_ATTR = "TestDesc";
	public static final String RESPONSE_HAS_RESULT_ATTR = "HasResult";
	public static final String RESPONSE_DOCTOR_LAST_NAME_ATTR = "DoctorLastName";
	public static final String RESPONSE_DOCTOR_FIRST_NAME_ATTR = "DoctorFirstName";
	public static final String RESPONSE_DOCTOR_LICENSE_ATTR = "DoctroUserLicense";
	public static final String RESPONSE_MEDICAL_CENTER_NAME_ATTR = "MedicalCenterName";
	public static final String RESPONSE_MEDICAL_CENTER_TYPE_ATTR = "MedicalCenterType";
	public static final String RESPONSE_MEDICAL_CENTER_CODE_ATTR = "MedicalCenterCode";
	public static final String RESPONSE_MEDICAL_CENTER_DOCTOR_LICENSE_ATTR = "MedicalCenterDoctorLicense";
	public static final String RESPONSE_IS_PDF_ATTR = "IsPDF";
	public static final String RESPONSE_TYPE_REQUEST_DESC_ATTR= "TypeRequestDesc";
	
	public static final String SERVER_NAME = "MedicalCenterTests";
	public static final String XML_TAG_NAME = "MedicalCenterTest";
	
	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) {
		// Tags other than MedicalCenterTest are ignored.
		if (qName.equals(getResultXMLTagName())) {
			// Once the parse index passes _numResults, further elements are skipped.
			if (_currentParsedIndex > _numResults) {
				return;
			}

			_results[_currentParsedIndex] = createResultInstance();
			// The loop below fills the object that getCurrentParsedObject returns, cast to
			// MedicalCenterTest.
			MedicalCenterTest mct = (MedicalCenterTest)super.getCurrentParsedObject();
			String attrName = null, attrValue = null;
			int numOfAttrs = attributes.getLength();

			for (int i = 0; i < numOfAttrs; i++) {
				attrName = attributes.getLocalName(i);
				// Each raw value goes through xmlAttributeValue before it is stored.
				attrValue = xmlAttributeValue(attributes.getValue(i));

				// An attribute whose name is not listed falls through the switch and is dropped.
				// If a name repeats, the later value overwrites the earlier one.
				switch (attrName) {
				
				case RESPONSE_CODE_ATTR:
					mct.code = attrValue;
					break;
				case RESPONSE_LABEL_ATTR:
					mct.label = attrValue;
					break;
				case RESPONSE_DATE_ATTR:
					mct.date = attrValue;
					break;
				case RESPONSE_TEST_DESC_ATTR:
					mct.testDesc = attrValue;
					break;
				case RESPONSE_HAS_RESULT_ATTR:
					mct.hasResult = attrValue;
					break;
				case RESPONSE_DOCTOR_LAST_NAME_ATTR:
					mct.doctorLastName = attrValue;
					break;
				case RESPONSE_DOCTOR_FIRST_NAME_ATTR:
					mct.doctorFirstName = attrValue;
					break;
				case RESPONSE_DOCTOR_LICENSE_ATTR:
					mct.doctorLicense = attrValue;
					break;
				case RESPONSE_MEDICAL_CENTER_NAME_ATTR:
					mct.medicalCenterName = attrValue;
					break;
				case RESPONSE_MEDICAL_CENTER_TYPE_ATTR:
					mct.medicalCenterType = attrValue;
					break;
				case RESPONSE_MEDICAL_CENTER_CODE_ATTR:
					mct.medicalCenterCode = attrValue;
					break;
				case RESPONSE_MEDICAL_CENTER_DOCTOR_LICENSE_ATTR:
					mct.medicalCenterDoctorLicense = attrValue;
					break;
				// StatusView is matched by a literal string rather than a constant.
				case "StatusView":
					mct.statusView = attrValue;
					break;
				case RESPONSE_IS_PDF_ATTR:
					mct.isPdf = attrValue;
					break;
				case RESPONSE_TYPE_REQUEST_DESC_ATTR:
					mct.typeRequestDesc= attrValue;
					break;
				}
			}
		}
	}
}
