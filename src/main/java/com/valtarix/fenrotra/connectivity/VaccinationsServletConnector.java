/*
 * Requests the vaccination list of the currently selected member and turns each Vaccine element of
 * the XML reply into a Vaccination object. initRequestParameters extends the default parameters
 * with session and member values from StaticDataManager. During parsing, handleStartElement builds
 * a Vaccination from a Vaccine element's attributes and holds it in _vaccination. handleEndElement
 * appends that object to _vaccinationsArray when the element closes, and getResponseData copies
 * the collected list into an array.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Vaccination;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VaccinationsServletConnector extends SessionBasedServletConnector{
	
	
	/*
	 * Servlet Name
	 */
	
	private static final String SERVLET_NAME = "VaccinationsList";
	
	
	/*
	 * XML tags names
	 */
	private static final String TAG_OBJ_TYPE_VACCINE = "Vaccine";
	
	
	/*
	 * XML attributes names
	 */
	
	private static final String ATTR_OBJ_TYPE_ID = "ID";
	private static final String ATTR_OBJ_TYPE_DESCRIPTION = "Description";
	private static final String ATTR_OBJ_TYPE_DATE = "Date";
	private static final String ATTR_OBJ_TYPE_EXPIRATION_DATE = "ExpirationDate";
	private static final String ATTR_OBJ_TYPE_BABY_CLINIC = "BabyClinic";
	

	
	public VaccinationsServletConnector(){
	// Replaces the inherited inpMaxResultsLength value with 10000 for this servlet.
	inpMaxResultsLength=10000;
	}
	
	@Override
	protected String getMeuhedetServletName()
	{
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters()
	{
		StaticDataManager sdm = StaticDataManager.getInstance();
		
		Hashtable<String, String> params = initDefaultRequestParameters(); 
		
		super.checkAndAddParam(params, "sessionId", sdm._sessionId);
		super.checkAndAddParam(params, "wsid", sdm._wsid);
		super.checkAndAddParam(params, "username", sdm._username);
		// The selected member's id type and number are each sent twice, once under idType/idNumber
		// and once under patientIdType/patientIdNumber.
		super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
		super.checkAndAddParam(params, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(params, "patientIdNumber",sdm.currentlySelectedMemberInfo.id);
		
		return params;	
	}

	Vaccination _vaccination;
	ArrayList<Vaccination> _vaccinationsArray;
   

    
    @Override
	public void handleStartElement(String nsURL, String ln , String qName,
		    Attributes attrs) throws SAXException{
    	
    	Log.d(this.getClass().getName()," ");
    	
    	if (qName.equals(TAG_OBJ_TYPE_VACCINE)){
    		
    		
    		// A fresh object is made for each Vaccine element and kept in _vaccination until the
    		// matching end tag adds it to the list.
    		_vaccination = new Vaccination();
    		
    		for (int i = 0; i < attrs.getLength(); i++) {
    			String attrName = attrs.getLocalName(i);
    			String attrValue = xmlAttributeValue(attrs.getValue(i));
    			
    			
    			switch (attrName) {
    			case ATTR_OBJ_TYPE_ID:
    				this._vaccination.vaccineId= attrValue;
    				break;
    			case ATTR_OBJ_TYPE_DESCRIPTION:
    				this._vaccination.description=attrValue;
    				break;
    			case ATTR_OBJ_TYPE_DATE:
    				this._vaccination.vaccineDate = attrValue;
    				break;
    			case ATTR_OBJ_TYPE_EXPIRATION_DATE:
    				this._vaccination.expirationDate = attrValue;
    				break;
    			case ATTR_OBJ_TYPE_BABY_CLINIC:
    				// Only an exact "1", after trimming, sets the flag; "0" or "true" give false.
    				this._vaccination.babyClinic = "1".equals(attrValue);
    				break;
    			}
    			
    		}
    		
    	}
    	
    }

    @Override
	public void handleEndElement(String nsURL, String ln , String qName){
		
    	// The list is created on the first end tag of any element, so a reply without Vaccine
    	// elements still yields an empty list once its root element closes.
    	if(_vaccinationsArray==null){
    		
    		this._vaccinationsArray = new ArrayList<Vaccination>();
    	}
    	
    	if (qName.equals(TAG_OBJ_TYPE_VACCINE)){
    		
    		this._vaccinationsArray.add(this._vaccination);
    	
    	}
    }
	
	
	public Object getResponseData() 
	{
		// The array is sized to the list; for example, three Vaccine elements give a
		// Vaccination[3] in document order.
		Vaccination vaccinationsArray[] = new Vaccination[_vaccinationsArray.size()];
		
		_vaccinationsArray.toArray(vaccinationsArray);
		
		return vaccinationsArray;
	}

}
