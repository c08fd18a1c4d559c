package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Area;
import com.valtarix.fenrotra.entities.City;
import com.valtarix.fenrotra.entities.DoctorSpecialty;
import com.valtarix.fenrotra.entities.MedicalCenterType;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StaticDataServletConnector extends MeuhedetServletConnector {

	private static final String SERVLET_NAME = "StaticData";
	private static final String REQUEST_NAME = "func";

	// The field containing the request value, i.e. what specific info are we
	// requesting?
	public final String _requestValue;

	private Object[] _staticEntities;

	private int _index = 0;

	/**
	 * 
	 * C'tor calling the super class to set it's fields with relevant data
	 * 
	 * @param requestValue
	 *            the specific info of this request
	 */
	public StaticDataServletConnector(String requestValue, boolean showProgressDialog) {
		super();
		_requestValue = requestValue;
		_servletConnectorParams.showProgressDialog = showProgressDialog;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		// Call the super's implementation.
		Hashtable<String, String> params = initDefaultRequestParameters();

		// Now add/modify based on this servlet's request info.
		params.put(REQUEST_NAME, _requestValue);

		return params;
	}

	@Override
	protected void processResponseHeader(Attributes attributes) {
		super.processResponseHeader(attributes);
		int index = attributes.getIndex("NumResults");
		_staticEntities = new Object[Math.max(0, Integer.parseInt(attributes.getValue(index)))];

	}

	private void addEntity(Object entity) {
		if (_staticEntities != null && _index < _staticEntities.length) {
			_staticEntities[_index] = entity;
			_index++;
		}
	}

	/**
	 * the most decisive method - so far - it is - handleStartElement() This is
	 * the method to handle the XML tags, specifically - getting the attributes
	 * of each tag
	 */
	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (_requestValue.equals(StaticDataManager.RequestType.GET_AREAS.getRequest())) {
			handleAreasData(attributes);
		} else if (_requestValue.equals(StaticDataManager.RequestType.GET_CITIES.getRequest())) {
			handleCitiesData(attributes);
		} else if (_requestValue.equals(StaticDataManager.RequestType.GET_SPECIALTIES.getRequest())) {
			handleSpecialtiesData(attributes);
		} else if (_requestValue.equals(StaticDataManager.RequestType.GET_MEDICAL_CENTER_TYPES.getRequest())) {
			handleMedicalCenterTypesData(attributes);
		} else if (_requestValue.equals(StaticDataManager.RequestType.GET_FULL_CITIES.getRequest())) {
			handleFullCitiesData(attributes);
		} else {
			Log.d(this.getClass().getName(),
					"handleStartElement() : Unidentified request type detected. Make sure you have a corresponding if statement to deal with this type of request here");
		}

	}

	/**
	 * This method handles getting the Areas data from the XML response
	 * 
	 * @param attributes
	 */
	private void handleAreasData(Attributes attributes) {
		Area newArea = new Area();

		int codeIndex = attributes.getIndex("Code");
		int nameIndex = attributes.getIndex("Name");

		// If indices are -1 then it means the attribute has not been found
		if (codeIndex == -1 || nameIndex == -1) {
			Log.d(this.getClass().getName(),
					"handleAreasData : One or more of the required attributes (Code, Name) have not been found in the URL");
			for (int i = 0; i < attributes.getLength(); i++) {
				Log.d(this.getClass().getName(), "Attribute name: " + attributes.getLocalName(i) + "     Value: " + attributes.getValue(i));
			}
		} else {
			newArea.setCode(attributes.getValue(codeIndex));
			newArea.setAreaName(attributes.getValue(nameIndex));
			addEntity(newArea);

		}

	}

	/**
	 * This method handles getting the Cities data from the XML response
	 * 
	 * @param attributes
	 */
	private void handleCitiesData(Attributes attributes) {
		City newCity = new City();

		int codeIndex = attributes.getIndex("Code");
		int nameIndex = attributes.getIndex("Name");
		int areaCodeIndex = attributes.getIndex("AreaCode");

		// If indices are -1 then it means the attribute has not been found
		if (codeIndex == -1 || nameIndex == -1 || areaCodeIndex == -1) {
			Log.d(this.getClass().getName(),
					"handleCitiesData : One or more of the required attributes (Code, Name, AreaCode) have not been found in the URL");

		} else {
			newCity.setCode(attributes.getValue(codeIndex));
			newCity.setCityName(attributes.getValue(nameIndex));
			newCity.setAreaCode(attributes.getValue(areaCodeIndex));
			addEntity(newCity);
		}

	}

	/**
	 * This method handles getting the specialties data from the XML response
	 * 
	 * @param attributes
	 */
	private void handleSpecialtiesData(Attributes attributes) {
		DoctorSpecialty newSpecialty = new DoctorSpecialty();

		int nameIndex = attributes.getIndex("Name");

		// If index is -1 then it means the attribute has not been found
		if (nameIndex == -1) {
			Log.d(this.getClass().getName(), "handleSpecialtiesData : The required attribute (Name) has not been found in the URL");

		} else {
			newSpecialty.setSpecialtyName(attributes.getValue(nameIndex));
			addEntity(newSpecialty);
		}

	}

	private void handleMedicalCenterTypesData(Attributes attributes) {
		MedicalCenterType newMedicalCenterType = new MedicalCenterType();

		int codeIndex = attributes.getIndex("Code");
		int nameIndex = attributes.getIndex("Name");

		// If indices are -1 then it means the attribute has not been found
		if (codeIndex == -1 || nameIndex == -1) {
			Log.d(this.getClass().getName(),
					"handleAreasData : One or more of the required attributes (Code, Name) have not been found in the URL");

		} else {
			newMedicalCenterType.setCode(attributes.getValue(codeIndex));
			newMedicalCenterType.setMedicalCenterType(attributes.getValue(nameIndex));
			addEntity(newMedicalCenterType);

		}

	}

	/**
	 * This method handles getting the Cities data from the XML response
	 * 
	 * @param attributes
	 */
	private void handleFullCitiesData(Attributes attributes) {
		City newCity = new City();

		int codeIndex = attributes.getIndex("Code");
		int nameIndex = attributes.getIndex("Name");

		// If indices are -1 then it means the attribute has not been found
		if (codeIndex == -1 || nameIndex == -1) {
			Log.d(this.getClass().getName(),
					"handleCitiesData : One or more of the required attributes (Code, Name, AreaCode) have not been found in the URL");
		} else {
			newCity.setCode(attributes.getValue(codeIndex));
			newCity.setCityName(attributes.getValue(nameIndex));
			addEntity(newCity);
		}

	}

	@Override
	public void handleEndElement(String uri, String localName, String qName) {

	}

	@Override
	public Object getResponseData() {
		return _staticEntities;
	}

}
