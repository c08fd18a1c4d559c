package com.valtarix.fenrotra.connectivity;

import java.util.Hashtable;

import org.xml.sax.Attributes;

/**
 * Paging state shared by search connectors: results are requested one page at a time and parsed
 * into _results.
 */
public abstract class SerializableSearchServletConnector extends SessionBasedServletConnector {

	

	/**
	 * Search types enumeration
	 */
	public static final int SEARCH_TYPE_NEW = 0;
	public static final int SEARCH_TYPE_NEXT = 1;
	public static final int SEARCH_TYPE_BACK = 2;

	// request parameter max num results
	public static final String REQ_PARAM_MAX_NUM_RESULTS = "numRecords";

	// request parameter searchType
	public static final String REQ_PARAM_SEARCH_TYPE = "searchOption";

	// response numResults attributes
	public static final String RESPONSE_NUM_RESULTS_ATTR = "NumResults";

	protected int _numResults = 0;
	protected Object[] _results = null;
	protected int _currentParsedIndex = 0;
	protected int _inpSearchType = SEARCH_TYPE_NEW;

	// this value is true if the connector might have some more results to get.
	// if the search function returned a number of results which is not more
	// than the requested max num results, this param is turned to FALSE.
	protected boolean _moreResultsAvailable = true;

	// false by default. When true, all results of the response are taken at
	// once instead of being limited to the requested max num results.
	protected boolean getAllDataAtFirstChunk = false;


	protected abstract void setPreviousPagingParams();
	protected abstract void setNextPagingParams();


	protected abstract Hashtable<String, String> initSearchRequestParameters();
	protected abstract String getResultXMLTagName();
	protected abstract Object createResultInstance();
	protected abstract Object[] initResultsArr();

	// GET ROUTINES
	public int getNumResults() {
		return _numResults;
	}

	public boolean isMoreResultsAvailable() {
		return _moreResultsAvailable;
	}

	protected Object getCurrentParsedObject() {
		// Returns null when there are no results or every slot has been passed.
		return (((_results != null) && (_currentParsedIndex < _results.length)) ? (_results[_currentParsedIndex])
				: null);
	}

	public void getPreviousResults() {
		// Paging only happens after a response that produced results.
		if ((_results != null) && (_results.length > 0)) {
			_inpSearchType = SEARCH_TYPE_BACK;
			setPreviousPagingParams();
			// Search type and paging params must be set before connecting, because
			// initRequestParameters reads them.
			super.connect();
		}
	}

	public void getNextResults() {
		if ((_results != null) && (_results.length > 0)) {
			_inpSearchType = getNextResultsParameter();
			setNextPagingParams();
			super.connect();
		}
	}

	/**
	 * default next implementation SEARCH_TYPE_NEXT. override on children to
	 * change the search type used for the next request.
	 * 
	 * @return relevant inputSearch type parameter
	 */
	protected int getNextResultsParameter() {
		return SEARCH_TYPE_NEXT;
	}

	// CONNECT ROUTINES
	@Override
	protected Hashtable<String, String> initRequestParameters() {
		Hashtable<String, String> params = super
				.initDefaultRequestParameters();
		params.putAll(super.initSessionRequestParams());
		super.checkAndAddParam(params, REQ_PARAM_SEARCH_TYPE, _inpSearchType);
		// One record more than the page is requested, so an extra record shows that more exist.
		// For example, 10 becomes numRecords 11.
		int maxResults = inpMaxResultsLength + 1;
		super.checkAndAddParam(params, REQ_PARAM_MAX_NUM_RESULTS, maxResults);

		// Added last, so search parameters override earlier ones with the same key.
		params.putAll(initSearchRequestParameters());
		return params;
	}

	// PROCESS RESULTS
	@Override
	protected void processResponseHeader(Attributes attributes) {
		super.processResponseHeader(attributes);

		int numOfAttrs = attributes.getLength();

		for (int i = 0; i < numOfAttrs; i++) {
			String localName = attributes.getLocalName(i);
			String val = attributes.getValue(i);
			if (localName.equals(RESPONSE_NUM_RESULTS_ATTR)) {
				try {
					// A value that does not parse keeps the previous _numResults.
					_numResults = Integer.parseInt(val);
				} catch (Exception e) {
				}
			}
		}

		// With inpMaxResultsLength 10 and NumResults 25, more is true and 11 slots are allocated.
		// With NumResults 10, more is false and 10 slots are allocated. When all data is taken at
		// once, all 25 are kept.
		if (((_numResults > inpMaxResultsLength) && (!getAllDataAtFirstChunk))) {
			_moreResultsAvailable = true;
			_numResults = inpMaxResultsLength + 1;
		} else
			_moreResultsAvailable = false;

		// Cleared so that a response with zero results yields null.
		_results = null;

		if (_numResults > 0) {
			_results = initResultsArr();
			// Parsing restarts at slot 0 for each response.
			_currentParsedIndex = 0;
		}
	}
	
	protected void setIsGetAllDataAtFirstChunk(boolean isGet) {
		getAllDataAtFirstChunk = isGet;
	}

	
	
	@Override
	public void handleEndElement(String uri, String localName, String qName) {
		// Advances once per end element, so the next result start fills the next slot.
		_currentParsedIndex++;
	}

	@Override
	public Object getResponseData() {
		if ((_results != null)
				&& (_results[_results.length - 1] == null)) // a partially filled array is discarded
			_results = null;
		return _results;
	}
}
