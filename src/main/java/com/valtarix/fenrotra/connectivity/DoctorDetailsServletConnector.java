/*
 * Retrieves a doctor's details together with the doctor's clinic entries. A DoctorDetails element
 * creates the result at _currentParsedIndex, and each following Clinic element adds a
 * DoctorDetailsClinic to that same result. The closing DoctorDetails tag advances the index, so
 * clinics attach to the doctor whose element encloses or precedes them. Paging is not supported:
 * both paging hooks are empty.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.DoctorDetails;
import com.valtarix.fenrotra.entities.DoctorDetailsClinic;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DoctorDetailsServletConnector extends SerializableSearchServletConnector {

	private static final String SERVLET_NAME = "DoctorDetails";

	private static final String XML_TAG_NAME = "DoctorDetails";
	private static final String SECONDARY_XML_TAG_NAME = "Clinic";

	public static final String RESPONSE_SERVICE_INDEX_ATTR = "ServiceIndex";
	public static final String RESPONSE_DOCTOR_NAME_ATTR = "DoctorName";
	public static final String RESPONSE_CLINIC_TYPE_ATTR = "ClinicType";
	public static final String RESPONSE_CLINIC_NAME_ATTR = "ClinicName";
	public static final String RESPONSE_DOCTOR_SERVICE_DESCRIPTION_ATTR = "DoctorServiceDescription";
	
	public final String inpName = null;
	public final String inpType = null;

    @Override
    protected void setNextPagingParams() {

    }

    @Override
    protected void setPreviousPagingParams() {

    }

    @Override
	protected Hashtable<String, String> initSearchRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		// Builds a fresh table holding only these search parameters. currentlySelectedMemberInfo
		// must be set, since its idType and id are read directly.
		Hashtable<String, String> requestParams = new Hashtable<String,String>();
		super.checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
		super.checkAndAddParam(requestParams, "name", inpName);
		super.checkAndAddParam(requestParams, "type", inpType);
		super.checkAndAddParam(requestParams, "username", sdm._username);
		return requestParams;
	}

	@Override
	protected DoctorDetails createResultInstance() {
		return new DoctorDetails();
	}
	
	@Override
	protected String getResultXMLTagName() {
		return XML_TAG_NAME;
	}
	
	protected String getSecondaryResultXMLTagName() {
		return SECONDARY_XML_TAG_NAME;
	}
	
	/**
	 * Typed as DoctorDetails[] and sized to _numResults, the cap that handleStartElement checks
	 * before handling each element.
	 */
	@Override
	protected DoctorDetails[] initResultsArr() {
		return new DoctorDetails[_numResults];
	}
	
	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}
	
	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Once _numResults doctors have closed, every further element is ignored.
		if (_currentParsedIndex < _numResults)
		{
			// get the number of attributes
			int numOfAttributes = attributes.getLength();
			if (this.getResultXMLTagName().equals(qName))
			{
				DoctorDetails dd = this.createResultInstance();
				_results[_currentParsedIndex] = dd;
				
				for (int i = 0; i < numOfAttributes; ++i)
				{
					String attributeName = attributes.getLocalName(i);
					// Values are stored as the parser reports them, without xmlAttributeValue.
					String attributeValue = attributes.getValue(i);

					if (RESPONSE_SERVICE_INDEX_ATTR.equals(attributeName))
						dd.serviceIndex = attributeValue;
					else if (RESPONSE_DOCTOR_NAME_ATTR.equals(attributeName))
						dd.name = attributeValue;
					else if (RESPONSE_DOCTOR_SERVICE_DESCRIPTION_ATTR.equals(attributeName))
						dd.serviceDescription = attributeValue;
				}
			}
			else if (this.getSecondaryResultXMLTagName().equals(qName))
			{
				// A DoctorDetails element must already have filled the slot at the current index,
				// because the clinic is added to that result; a Clinic with no doctor before it
				// finds null there and throws.
				DoctorDetailsClinic ddc = new DoctorDetailsClinic();
				((DoctorDetails)_results[_currentParsedIndex]).clinics.add(ddc);
				
				for (int i = 0; i < numOfAttributes; ++i)
				{
					String attributeName = attributes.getLocalName(i);
					String attributeValue = attributes.getValue(i);					
					if (RESPONSE_CLINIC_TYPE_ATTR.equals(attributeName))
						ddc.clinicType = attributeValue;
					else if (RESPONSE_CLINIC_NAME_ATTR.equals(attributeName))
						ddc.clinicName = attributeValue;
				}
			}			
		}
	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {
		// Only the closing DoctorDetails tag moves the index, and closing Clinic tags leave it
		// alone, so all of one doctor's clinics share a slot. E.g. doctor, two clinics, then
		// another doctor gives slot 0 with two clinics, followed by slot 1.
		if (this.getResultXMLTagName().equals(qName))
			++_currentParsedIndex;
	}
}
