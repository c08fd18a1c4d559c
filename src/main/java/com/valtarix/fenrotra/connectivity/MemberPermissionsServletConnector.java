/*
 * Sends the family authorization request and parses its reply into member permission entries. The
 * request is built from the logged-in user's session data plus an operation code, and the change
 * operation also sends the relative details string. Each matching response element becomes one
 * MemberPermission, filled from its attributes and appended to a list in document order.
 * getResponseData hands that list out as an array.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.MemberPermission;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MemberPermissionsServletConnector extends SearchServletConnector {

	public final static String REQUEST_TYPE_GET_DETAILS = "1";
	public final static String REQUEST_TYPE_CHANGE_DETAILS = "2";

	// Request Parameters
	public final static String REQ_PARAM_REQUEST_TYPE = "requestType";
	public final static String REQ_PARAM_RELATIVE_DETAILS = "relativeDetails";

	// Response Tags and Attributes
	public final static String RESPONSE_ID_ATTR = "ID";
	public final static String RESPONSE_ID_TYPE_ATTR = "IDType";
	public final static String RESPONSE_NAME_ATTR = "Name";
	public final static String RESPONSE_RELATION_ATTR = "Relation";
	public final static String RESPONSE_STATUS_ATTR = "Status";

	// Work Parameters
	public String inpOperation = REQUEST_TYPE_GET_DETAILS;
	public String inpRelativeDetails = null;

	private final static String XML_TAG_NAME = "FamilyAuthorization";
	private final static String SERVER_NAME = "FamilyAuthorization";

	/**
	 * Holds this connector's own results, filled only by handleStartElement. It is cleared
	 * whenever request parameters are built, so a second request does not append to the first
	 * reply's entries.
	 */
	protected final List<MemberPermission> _results = new ArrayList<MemberPermission>();

	// ---------- Initialization Methods --------------//

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> ht = super.initDefaultRequestParameters();
		super.checkAndAddParam(ht, "wsid", sdm._wsid);
		super.checkAndAddParam(ht, "username", sdm._username);
		super.checkAndAddParam(ht, REQ_PARAM_ID_TYPE, sdm._userInfo.idType);
		super.checkAndAddParam(ht, REQ_PARAM_ID_NUMBER, sdm._userInfo.id);
		super.checkAndAddParam(ht, "timestamp", sdm._timestamp);
		super.checkAndAddParam(ht, REQ_PARAM_REQUEST_TYPE, inpOperation);
		// Relative details are sent only for the change operation. For the get operation they are
		// left out even when inpRelativeDetails is set.
		if (REQUEST_TYPE_CHANGE_DETAILS.equals(inpOperation)) {
			super.checkAndAddParam(ht, REQ_PARAM_RELATIVE_DETAILS, inpRelativeDetails);
		}

		// Clearing happens while the request is being prepared, before any reply element can be
		// parsed.
		_results.clear();

		return ht;
	}

	@Override
	protected MemberPermission createResultInstance() {
		return new MemberPermission();
	}

	@Override
	protected String getResultXMLTagName() {
		return XML_TAG_NAME;
	}


	@Override
	protected String getMeuhedetServletName() {
		return SERVER_NAME;
	}

	// ---------- Parsing Methods ------------//

	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Only elements named exactly FamilyAuthorization are handled here; every other element is
		// ignored.
		if (getResultXMLTagName().equals(qName)) {
			MemberPermission mp = new MemberPermission();
			// The entry is added before its attributes are read. An element with no recognized
			// attributes still yields an entry whose fields stay null.
			_results.add(mp);
			int numOfAttributes = attributes.getLength();
			for (int i = 0; i < numOfAttributes; i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);

				if (RESPONSE_ID_ATTR.equals(attrName)) {
					mp.id = attrValue;
				} else if (RESPONSE_ID_TYPE_ATTR.equals(attrName)) {
					mp.idType = attrValue;
				} else if (RESPONSE_NAME_ATTR.equals(attrName)) {
					mp.name = attrValue;
				} else if (RESPONSE_RELATION_ATTR.equals(attrName)) {
					mp.relation = attrValue;
				} else if (RESPONSE_STATUS_ATTR.equals(attrName)) {
					mp.status = attrValue;
					// newStatus starts as a copy of the server's status. If an element has no
					// Status attribute, both fields stay unset.
					mp.newStatus = mp.status;
				}
			}
		}
	}

	@Override
	public Object getResponseData() {
		// The array is sized to the list, so a reply with no matching elements gives a zero-length
		// array.
		return _results.toArray(new MemberPermission[_results.size()]);
	}

}
