package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.LabTestHistoryResult;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Connector for lab test history, fetched in a single chunk, so both paging hooks do nothing.
 */
public class LabTestResultHistoryServletConnector extends SerializableSearchServletConnector {
	/** The servlet name. */
	private final static String SERVLET_NAME = "LabResultsHistory";
	
	/** the tag name for the xml file containing the data related to one lab test result object */
	private final static String XML_TAG_NAME = "LabResultHistory";
	
	/** The req param: code. */
	private final static String REQ_PARAM_CODE = "testNumber";
	
	/** The response attribute description. */
	private final static String RESPONSE_DESCRIPTION_ATTR = "Description";
	
	/** The response attribute test value. */
	private final static String RESPONSE_VALUE_ATTR = "TestValue";
	
	/** The response attribute test max value. */
	private final static String RESPONSE_MAX_VALUE_ATTR = "MaxValue";

	/** The response attribute test min value. */
	private final static String RESPONSE_MIN_VALUE_ATTR = "MinValue";
	
	/** The response attribute panic value. */
	private final static String RESPONSE_PANIC_VALUE_ATTR = "PanicValue";

	
	/** The response attribute test date. */
	private final static String RESPONSE_TEST_DATE_ATTR = "Date";

	/** The response attribute measurement unit. */
	private final static String RESPONSE_UNITS_ATTR = "MeasurementUnit";
	
	/** The response attribute sticker number. */
	private final static String RESPONSE_STICKER_NUMBER_ATTR = "StickerNumber";
	
	
	// request parameters for this operation
	public String inpResultCode = null;
	/**
	 * The request below takes the member's details from StaticDataManager, not from these fields.
	 */
	public String inpIdType;
	public String inpIdNumber;
	
	
	public LabTestResultHistoryServletConnector(){
		// all the data is being pulled on the first chunk
		this.setIsGetAllDataAtFirstChunk(true); 
	}
	
	@Override
	protected String getMeuhedetServletName() { return SERVLET_NAME; }
		
	/**
	 * Adds the session, user, member and test number parameters
	 */
	@Override
	protected Hashtable<String, String> initSearchRequestParameters() {
		// The member's idType and id are sent twice: once as the requester and once as the
		// patient.
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> requestParams = super.initDefaultRequestParameters();
		super.checkAndAddParam(requestParams, "sessionId", sdm._sessionId);
		super.checkAndAddParam(requestParams, "wsid", sdm._wsid);
		super.checkAndAddParam(requestParams, "username", sdm._username);
		super.checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
		// The test number selects which lab test's history is returned.
		super.checkAndAddParam(requestParams, REQ_PARAM_CODE, inpResultCode);
		super.checkAndAddParam(requestParams, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(requestParams, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);
		return requestParams;
	}	
	
	/**
	 * no paging is needed
	 */
	@Override
	protected void setPreviousPagingParams() {}	
	
	/**
	 * no paging is needed
	 */
	@Override
	protected void setNextPagingParams() {}

	@Override
	protected LabTestHistoryResult createResultInstance() {
		return new LabTestHistoryResult();
	}

	@Override
	protected String getResultXMLTagName() {
		return XML_TAG_NAME;
	}
	
	@Override
	protected Object[] initResultsArr() {
		// A typed array is used so the stored results can be read as LabTestHistoryResult.
		return new LabTestHistoryResult[_numResults];
	}

	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {
		// Only LabResultHistory tags produce results. Other tags in the response are skipped.
		if (XML_TAG_NAME.equals(qName)){
			LabTestHistoryResult testResult = createResultInstance();
			int numOfAttributes = atts.getLength();
			for (int i = 0; i < numOfAttributes; i++) {
				String attrName = atts.getLocalName(i);
				String attrValue = super.xmlAttributeValue(atts.getValue(i));
				// Attributes are matched by local name. Unknown attributes leave their field
				// unset.
				if (RESPONSE_TEST_DATE_ATTR.equals(attrName)){
					testResult.testDate = attrValue;
				}
				else if (RESPONSE_DESCRIPTION_ATTR.equals(attrName)){
					testResult.description = attrValue;
				}
				else if (RESPONSE_VALUE_ATTR.equals(attrName)){
					// Value, max and min go through setters, while the other attributes are stored
					// as plain strings.
					testResult.setValue(attrValue);
				}
				else if (RESPONSE_MAX_VALUE_ATTR.equals(attrName)){
					testResult.setMaxValue(attrValue);
				}
				else if (RESPONSE_MIN_VALUE_ATTR.equals(attrName)){
					testResult.setMinValue(attrValue);
				}
				else if (RESPONSE_UNITS_ATTR.equals(attrName)){
					testResult.units = attrValue;
				}
				else if (RESPONSE_STICKER_NUMBER_ATTR.equals(attrName)){
					testResult.stickerNumber = attrValue;
				}
				else if ("AbnormalResult".equals(attrName)){
					testResult.abnormalResult = attrValue;
				}
				else if (RESPONSE_PANIC_VALUE_ATTR.equals(attrName)){
					testResult.panicValue = attrValue;
				}
				// The same result object is written into the current slot once for each attribute,
				// so the slot holds it after the first attribute.
				_results[_currentParsedIndex] = testResult;
			}
		}	
	}
}
