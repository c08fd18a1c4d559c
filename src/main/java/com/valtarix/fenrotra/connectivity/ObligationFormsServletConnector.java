/*
 * Fetches the selected member's obligation forms in pages of up to 50. Each request carries the
 * member's ID, the search type and, after the first page, the ID of the last form already
 * received. During parsing, each ObligationForm element's attributes fill the current form object,
 * and each Treatment element adds a Treatment to that form. Closing an ObligationForm element
 * advances _currentParsedIndex. getNextResults uses the last parsed form's ID as the cursor and
 * reconnects, while paging backwards only logs.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.ObligationForm;
import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.entities.Treatment;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ObligationFormsServletConnector extends SearchServletConnector {

	// Support Types
	public final static String SUPPORT_TYPE_Y = "Y";

	// Request Parameters
	public final static String REQ_PARAM_OBLIGATION_ID = "obligationId";
	public final static String REQ_PARAM_SUPPORT = "support";

	// Response Tags and Attributes
	public final static String RESPONSE_ID_ATTR = "ID";
	public final static String RESPONSE_DISPLAY_ID_ATTR = "DisplayID";
	public final static String RESPONSE_STATUS_DESC_ATTR = "StatusDesc";
	public final static String RESPONSE_DATE_ATTR = "Date";
	public final static String RESPONSE_NUM_PAYMENTS_ATTR = "NumPayments";
	public final static String RESPONSE_SERVICE_DESC_ATTR = "ServiceDesc";
	public final static String RESPONSE_PRINTABLE_ATTR = "Printable";
	public final static String RESPONSE_TREATMENT_CODE_ATTR = "TreatmentCode";
	public final static String RESPONSE_TREATMENT_DESC_ATTR = "TreatmentDesc";
	public final static String RESPONSE_TREATMENT_VISIT_AMOUNT_ATTR = "TreatmentVisitAmount";
	public static final String RESPONSE_TREATMENT_PARTICIPATION_SUM_ATTR = "TreatmentParticipationSum";
	public static final String RESPONSE_ONLY_ONE_TREATMENT_RESULT_ATTR = "OnlyOneTreatmentResult"; // Y / N
	public final static String RESPONSE_OBLIGATION_DESC_ATTR = "ObligationDesc";

	// Work Parameters
	public String inpObligationId = null;

	// Servlet Name
	private final static String SERVLET_NAME = "ObligationFormsList";

	// Response Tags
	private final static String XML_TAG_NAME = "ObligationForm";

	private final static String SECONDARY_XML_TAG_NAME = "Treatment";

	public ObligationFormsServletConnector() {
		super();
		// Every instance starts as a new search; getNextResults later switches it to a next-page
		// search.
		_inpSearchType = SEARCH_TYPE_NEW;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> ht = super.initDefaultRequestParameters();
		super.checkAndAddParam(ht, "wsid", sdm._wsid);
		super.checkAndAddParam(ht, "username", sdm._username);
		// Uses the currently selected member's ID, not the logged-in user's.
		super.checkAndAddParam(ht, REQ_PARAM_ID_TYPE, sdm.currentlySelectedMemberInfo.idType);
		super.checkAndAddParam(ht, REQ_PARAM_ID_NUMBER, sdm.currentlySelectedMemberInfo.id);
		super.checkAndAddParam(ht, "numRecords", 50);
		super.checkAndAddParam(ht, REQ_PARAM_SEARCH_TYPE, _inpSearchType);
		// Null on the first request, so it is omitted. On later pages it holds the last form's ID.
		super.checkAndAddParam(ht, REQ_PARAM_OBLIGATION_ID, inpObligationId);
		// The constant Y is sent with every request.
		super.checkAndAddParam(ht, REQ_PARAM_SUPPORT, SUPPORT_TYPE_Y);

		return ht;
	}

	@Override
	protected Retrievable createResultInstance() {
		return new ObligationForm();
	}

	@Override
	protected String getResultXMLTagName() {
		return XML_TAG_NAME;
	}

	protected String getSecondaryResultXMLTagName() {
		return SECONDARY_XML_TAG_NAME;
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected void processResponseHeader(Attributes attributes) {
		super.processResponseHeader(attributes);
	}

	@Override
	public void handleStartElement(String nsUri, String localName, String rawName, Attributes attributes) throws SAXException {

		// Base handling runs first; the code below then copies attributes into the object that
		// getCurrentParsedObject returns.
		super.handleStartElement(nsUri, localName, rawName, attributes);

		// Elements past _numResults are ignored. For example, once 50 forms have been closed with
		// _numResults at 50, a 51st form and its treatments are skipped.
		if (_currentParsedIndex < _numResults) {
			int numOfAttributes = attributes.getLength();

			if (getResultXMLTagName().equals(rawName)) {
				ObligationForm currentObligationForm = (ObligationForm) super.getCurrentParsedObject();

				if (currentObligationForm != null) {
					for (int i = 0; i < numOfAttributes; i++) {
						String attrName = attributes.getLocalName(i);
						// Every value goes through xmlAttributeValue before it is stored.
						String attrValue = super.xmlAttributeValue(attributes.getValue(i));

						if (RESPONSE_ID_ATTR.equals(attrName)) {
							currentObligationForm.id = attrValue;
						} else if (RESPONSE_DISPLAY_ID_ATTR.equals(attrName)) {
							currentObligationForm.displayId = attrValue;
						} else if (RESPONSE_STATUS_DESC_ATTR.equals(attrName)) {
							currentObligationForm.statusDesc = attrValue;
						} else if (RESPONSE_DATE_ATTR.equals(attrName)) {
							currentObligationForm.date = attrValue;
						} else if (RESPONSE_NUM_PAYMENTS_ATTR.equals(attrName)) {
							currentObligationForm.numPayments = attrValue;
						} else if (RESPONSE_SERVICE_DESC_ATTR.equals(attrName)) {
							currentObligationForm.serviceDesc = attrValue;
						} else if (RESPONSE_PRINTABLE_ATTR.equals(attrName)) {
							currentObligationForm.printable = attrValue;
						} else if (RESPONSE_OBLIGATION_DESC_ATTR.equals(attrName)) {
							currentObligationForm.obligationDesc = attrValue;
						}
					}
				}
			} else if (getSecondaryResultXMLTagName().equals(rawName)) {
				// <Treatment TreatmentCode="" TreatmentDesc=""
				// TreatmentVisitAmount="" TreatmentParticipationSum="" OnlyOneTreatmentResult="Y / N" />
				Treatment treatment = new Treatment();
				((ObligationForm) super.getCurrentParsedObject()).treatments.add(treatment);

				// Each Treatment element adds one new Treatment to the current form's list, even
				// if none of its attributes are recognized.
				for (int i = 0; i < numOfAttributes; i++) {
					String attrName = attributes.getLocalName(i);
					String attrValue = super.xmlAttributeValue(attributes.getValue(i));

					if (RESPONSE_TREATMENT_CODE_ATTR.equals(attrName)) {
						treatment.treatmentCode = attrValue;
					} else if (RESPONSE_TREATMENT_DESC_ATTR.equals(attrName)) {
						treatment.treatmentDesc = attrValue;
					} else if (RESPONSE_TREATMENT_VISIT_AMOUNT_ATTR.equals(attrName)) {
						treatment.treatmentVisitAmount = attrValue;
					} else if (RESPONSE_TREATMENT_PARTICIPATION_SUM_ATTR.equals(attrName)) {
						// A non-numeric value such as "abc" makes parseDouble throw. startElement
						// then prints and drops the exception, so this treatment's remaining
						// attributes go unread while the treatment stays in the list.
						treatment.treatmentParticipationSum = Double.parseDouble(attrValue);
					} else if (RESPONSE_ONLY_ONE_TREATMENT_RESULT_ATTR.equals(attrName)) {
						// True only for exactly Y; N or any other value gives false.
						treatment.onlyOneTreatmentResult = SUPPORT_TYPE_Y.equals(attrValue);
					}
				}
			}
		}
	}

	// -- Search Handler Methods -- //

	@Override
	public void handleEndElement(String nsUri, String localName, String rawName) {
		// Only a closing ObligationForm element moves to the next result; closing Treatment
		// elements leave the index unchanged.
		if (getResultXMLTagName().equals(localName)) {
			_currentParsedIndex++;
		}
	}

	// not implemented
	@Override
	public void getPreviousResults() {
		// Only logs; no request is sent.
		Log.d(this.getClass().getName(), "getPreviousResults() : Method has not been implemented yet!");
	}

	@Override
	public void getNextResults() {
		// Does nothing when no results have been parsed yet.
		if (_results != null && _results.length > 0) {
			// The last form's ID becomes the cursor. After 50 forms, the 50th form's ID is sent as
			// obligationId together with the next-page search type.
			ObligationForm lastObligationForm = (ObligationForm) _results[_results.length - 1];
			inpObligationId = lastObligationForm.id;
			_inpSearchType = SEARCH_TYPE_NEXT;
			// Both fields are set before connecting so the parameters built for this request carry
			// them.
			super.connect();
		}
	}
}
