/*
 * Shared base for search connectors that build a search request and turn each result element of
 * the XML response into a Retrievable. Request parameters come from the inp* fields and the static
 * timeData selection, and the superclass merges them with the searchOption and numRecords paging
 * fields. While SAX parses the response, handleStartElement creates an object at
 * _currentParsedIndex and fills it through one of the two fillData overloads, and the superclass
 * advances that index at every end element. Before the superclass reconnects for another page, the
 * paging methods set inpIndex from the results already stored.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.entities.TimeSelectorData;
import com.valtarix.fenrotra.views.TimeSelector;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class SearchServletConnector extends
		SerializableSearchServletConnector {


	// request parameters
	public static final String REQ_PARAM_INDEX = "index";
	public static final String REQ_PARAM_NAME = "name";
	public static final String REQ_PARAM_TYPE = "type";
	public static final String REQ_PARAM_CLINIC_TYPE = "clinicType";
	public static final String REQ_PARAM_AREA = "area";
	public static final String REQ_PARAM_CITY = "city";
	public static final String REQ_PARAM_DAYS = "days";
	public static final String REQ_PARAM_DAY_TIME = "dayTime";
	public static final String REQ_PARAM_SUPPORT = "support";
	public static final String REQ_PARAM_USER_LOCATION = "userLocation";
	public static final String REQ_PARAM_GEO_X = "geoX";
	public static final String REQ_PARAM_GEO_Y = "geoY";
	public static final String REQ_PARAM_FROM_DATE = "fromDate";
	public static final String REQ_PARAM_TO_DATE = "toDate";
	public static final String REQ_PARAM_FROM_TIME = "fromTime";
	public static final String REQ_PARAM_TO_TIME = "toTime";

	// days-times of day constants
	public static final String DEFAULT_DAYS_SELECTION = "1111111"; // from sunday to saturday
	/**
	 * Sent as dayTime when time search values are off. DEFAULT_TIME_OF_DAY resolves to 0, the
	 * all-day option.
	 */
	public static final int DAYTIME_ALL_DAY = 0;
	public static final int DAYTIME_MORNING = 1;
	public static final int DAYTIME_NOON = 2;
	public static final int DEFAULT_TIME_OF_DAY = DAYTIME_ALL_DAY;

	/**
	 * Static, so every connector instance reads the same time selection. initTimeParameters takes
	 * the days, time option, dates and hours from it when each request is built.
	 */
	public static TimeSelectorData timeData = new TimeSelectorData();

	// support request parameter possible value
	public static final String SUPPORT_DEFAULT_VALUE = "Y";

	// response attributes
	public static final String RESPONSE_INDEX_ATTR = "Index";
	public static final String RESPONSE_NAME_ATTR = "Name";
	public static final String RESPONSE_TYPE_ATTR = "Type";
	public static final String RESPONSE_CITY_ATTR = "City";
	public static final String RESPONSE_STREET_ATTR = "Street";
	public static final String RESPONSE_HOUSE_ATTR = "House";
	public static final String RESPONSE_ENTRANCE_ATTR = "Entrance";
	public static final String RESPONSE_LOCATION_ATTR = "Location";
	public static final String RESPONSE_GEO_X_ATTR = "GeoX";
	public static final String RESPONSE_GEO_Y_ATTR = "GeoY";
	public static final String RESPONSE_DISTANCE_ATTR = "Distance";
	public static final String RESPONSE_PHONE_ATTR = "Phone";
	public static final String RESPONSE_PHONE_SECOND_ATTR = "Phone2";
	public static final String RESPONSE_PHONE_THIRD_ATTR = "Phone3";
	public static final String RESPONSE_FAX_ATTR = "Fax";
	public static final String RESPONSE_DAYS_ATTR = "Days";

	public static final String RESPONSE_REMARK_ATTR = "Remark";

	public static final String RESPONSE_SERVICE_TYPE_ATTR = "ServiceType";

	public static final String RESPONSE_DAYS_REMARK_ATTR = "DaysRemark";

	/**
	 * Sent as the index parameter. The paging methods overwrite it with a stored result's index
	 * before each previous or next request.
	 */
	public String inpIndex = null;
	public String inpArea = null;
	public String inpCity = null;
	public String inpDays = DEFAULT_DAYS_SELECTION; // from sunday to
														// saturday
	public int inpDayTime = DAYTIME_ALL_DAY;
	public String inpGeoX = null;
	public String inpGeoY = null;

	/**
	 * Assigned only when the advanced selector chose a date period or an hour range. Otherwise
	 * they keep whatever they last held.
	 */
	protected String inpFromDate = null;
	protected String inpToDate = null;
	protected String inpFromTime = null;
	protected String inpToTime = null;

	@Override
	protected void setPreviousPagingParams() {
		// With inpMaxResultsLength 10 and 11 results, the anchor is the index of results[1].
		// With fewer results than inpMaxResultsLength, the anchor is the index of results[0].
		inpIndex = ((Retrievable) _results[Math.max(0, _results.length - inpMaxResultsLength)]).index;
	}

	@Override
	protected void setNextPagingParams() {
		// The request asks for inpMaxResultsLength + 1 records, so when more results were
		// reported, this last slot holds the extra record, and the next page continues from its
		// index.
		inpIndex = ((Retrievable) _results[_results.length - 1]).index;
	}


	@Override
	protected Hashtable<String, String> initSearchRequestParameters() {
		Hashtable<String, String> params = new Hashtable<String, String>();

		super.checkAndAddParam(params, REQ_PARAM_INDEX, inpIndex);

		super.checkAndAddParam(params, REQ_PARAM_AREA, inpArea);
		super.checkAndAddParam(params, REQ_PARAM_CITY, inpCity);
		initTimeParameters(params);
		super.checkAndAddParam(params, REQ_PARAM_GEO_X, inpGeoX);
		super.checkAndAddParam(params, REQ_PARAM_GEO_Y, inpGeoY);
		// Evaluates to true only when both coordinates are non-empty. For example, geoX "34.7"
		// with an empty geoY gives false.
		super.checkAndAddParam(
				params,
				REQ_PARAM_USER_LOCATION,
				((inpGeoX != null) && (inpGeoX.length() > 0))
						&& ((inpGeoY != null) && (inpGeoY.length() > 0)));

		return params;
	}

	protected Retrievable[] initResultsArr() {
		// Sized by _numResults, which the superclass header handling caps at inpMaxResultsLength +
		// 1 unless all data is taken in the first chunk.
		return new Retrievable[_numResults];
	}

	protected  Hashtable initTimeParameters(Hashtable params){
		// When time search values are disabled, the else branch sends the defaults, all seven days
		// and the all-day option, and ignores timeData entirely.
		if(StaticDataManager.getInstance().useTimeSearchValues){
			super.checkAndAddParam(params, REQ_PARAM_DAYS, getDays());
			super.checkAndAddParam(params, REQ_PARAM_DAY_TIME,
					timeData.selectedTimesSearchOption);//if advanced selector was not used
			// The date and hour parameters replace the days and dayTime entries added just above.
			// Those two entries are therefore added first and removed only when their specific
			// option is active.
			if(TimeSelector.advancedTimeSelectorUsedLastly){
				if(timeData.selectedDaysSearchOption == TimeSelectorData.SEARCH_BY_DATES_OPTION/*specific period*/){
					inpFromDate = timeData.startDate;
					inpToDate = timeData.endDate;
					// TimeSelectorData widens two-digit years to four digits before the dates are
					// sent.
					super.checkAndAddParam(params, REQ_PARAM_FROM_DATE, timeData.convertYYToYYYY(inpFromDate));
					super.checkAndAddParam(params, REQ_PARAM_TO_DATE, timeData.convertYYToYYYY(inpToDate));
					params.remove(REQ_PARAM_DAYS);//remove "days" param from request
				}
				if(timeData.selectedTimesSearchOption == TimeSelectorData.SEARCH_BY_HOURS /*between hours*/){
					inpFromTime = timeData.startHour;
					inpToTime = timeData.endHour;
					super.checkAndAddParam(params, REQ_PARAM_FROM_TIME, inpFromTime);
					super.checkAndAddParam(params, REQ_PARAM_TO_TIME, inpToTime);
					params.remove(REQ_PARAM_DAY_TIME);//remove "dayTime" param from request
				}
			}
		} else{
			super.checkAndAddParam(params, REQ_PARAM_DAYS, DEFAULT_DAYS_SELECTION);
			super.checkAndAddParam(params, REQ_PARAM_DAY_TIME, DAYTIME_ALL_DAY);
		}
		// final static value (always 'Y')
		super.checkAndAddParam(params, REQ_PARAM_SUPPORT, SUPPORT_DEFAULT_VALUE);
		// Returns the same table it was given, filled in place. initSearchRequestParameters
		// ignores the return value.
		return params;
	}

	/**
	 * Creates and fills a result object for every result element, as long as
	 * the result array has room for it.
	 */
	public void handleStartElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Elements beyond _numResults are skipped, so records past the announced or capped count
		// are never stored.
		if ((qName.equals(getResultXMLTagName()))
				&& (_currentParsedIndex < _numResults)) {
			// always create Retrievable object
			Retrievable currentRetrievable = (Retrievable) createResultInstance();
			_results[_currentParsedIndex] = currentRetrievable;

			// The cast to Searchable is evaluated before fillData is entered. A result type that
			// is only Retrievable therefore throws ClassCastException here and gets only the
			// common fields.
			try {
				// if retrievable is also searchable try to insert searchable
				// data
				fillData(attributes, (Searchable) currentRetrievable);
			} catch (ClassCastException e) {
				fillData(attributes, currentRetrievable);
			}
		}

	}

	/**
	 * Builds one character per weekday, Sunday first, from timeData.checkedDays. For example, only
	 * Sunday and Monday checked gives "1100000".
	 */
	private String getDays() {
		StringBuilder daysStringBuffer = new StringBuilder("");

		for (int i = 0; i < 7; i++) {
			if (timeData.checkedDays[i])
				daysStringBuffer.append("1");
			else
				daysStringBuffer.append("0");
		}

		return daysStringBuffer.toString();
	}

	/**
	 * Fills the common fields first. A second pass then picks up ServiceType, which is parsed and
	 * printed again as an integer, so "007" becomes "7"; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public void fillData(Attributes attrs, Searchable searchable) {
		fillData(attrs, (Retrievable) searchable);
		int numOfAttributes = attrs.getLength();
		for (int i = 0; i < numOfAttributes; i++) {
			String attrName = attrs.getLocalName(i);
			String attrValue = super
					.xmlAttributeValue(attrs.getValue(i));
			if (attrName.equals(RESPONSE_SERVICE_TYPE_ATTR))
				searchable.serviceType = Integer.toString(Integer
						.parseInt(attrValue));

		}

	}

	/**
	 * Unknown attribute names are ignored. The array-valued attributes are matched by name prefix
	 * rather than by exact name.
	 */
	public void fillData(Attributes attrs, Retrievable retrievable) {
		int numOfAttributes = attrs.getLength();
		for (int i = 0; i < numOfAttributes; i++) {
			String attrName = attrs.getLocalName(i);
			String attrValue = super
					.xmlAttributeValue(attrs.getValue(i));
			if (attrName.equals(RESPONSE_INDEX_ATTR))
				retrievable.index = attrValue;
			else if (attrName.equals(RESPONSE_NAME_ATTR))
				retrievable.name = attrValue;
			else if (attrName.equals(RESPONSE_TYPE_ATTR))
				retrievable.type = attrValue;
			else if (attrName.equals(RESPONSE_CITY_ATTR))
				retrievable.city = attrValue;
			else if (attrName.equals(RESPONSE_STREET_ATTR))
				retrievable.street = attrValue;
			else if (attrName.equals(RESPONSE_HOUSE_ATTR))
				retrievable.streetNumber = attrValue;
			else if (attrName.equals(RESPONSE_ENTRANCE_ATTR))
				retrievable.entrance = attrValue;
			else if (attrName.equals(RESPONSE_LOCATION_ATTR))
				retrievable.location = attrValue;
			else if (attrName.equals(RESPONSE_GEO_X_ATTR))
				retrievable.geoX =attrValue;
			else if (attrName.equals(RESPONSE_GEO_Y_ATTR))
				retrievable.geoY = attrValue;
			else if (attrName.equals(RESPONSE_DISTANCE_ATTR))
				retrievable.distance = attrValue;
			else if (attrName.equals(RESPONSE_PHONE_ATTR))
				retrievable.phone = attrValue;
			else if (attrName.equals(RESPONSE_PHONE_SECOND_ATTR))
				retrievable.phone2 = attrValue;
			else if (attrName.equals(RESPONSE_PHONE_THIRD_ATTR))
				retrievable.phone3 = attrValue;
			else if (attrName.equals(RESPONSE_FAX_ATTR))
				retrievable.fax = attrValue;
			else if (attrName.startsWith(RESPONSE_DAYS_REMARK_ATTR)) {
				// DaysRemark must be tested before Days, because every DaysRemark name also starts
				// with Days and would otherwise land in the days array. A remark slot is written
				// only when the index is below 6.
				int index = super.getIndexOfArrayParam(retrievable.daysRemarks);
				if (index < 6)
					retrievable.daysRemarks[index] = attrValue;
			} else if (attrName.startsWith(RESPONSE_DAYS_ATTR)) {
				// Only slots below 10 are written for days.
				int index = super.getIndexOfArrayParam(retrievable.days);
				if (index < 10)
					retrievable.days[index] = attrValue;
			} else if (attrName.startsWith(RESPONSE_REMARK_ATTR)) {
				// Only slots below 3 are written for remarks.
				int index = super.getIndexOfArrayParam(retrievable.remarks);
				if (index < 3)
					retrievable.remarks[index] = attrValue;
			}
		}

	}

	/**
	 * Parameter holder whose searchType is fixed at SEARCH_TYPE_NEW and appended to the superclass
	 * text in toString.
	 */
	public static class SearchServletConnectorParams extends
			ServletConnectorParams {
		public final int searchType = SEARCH_TYPE_NEW;

		@Override
		public String toString() {
			return super.toString() + " - searchType = " + searchType + ".  ";
		}
	}

}
