package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.ScheduledAppointment;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class encapsulating the parse of the list of the doctors visited least once
 */
public class VisitedDoctorsServletConnector extends SerializableSearchServletConnector {

    /**
     * Servlet name
     */
    private static final String SERVLET_NAME = "LeastOnceVisitedDoctorsList";

    /**
     * Response XML tag name for result
     */
    final static String XML_TAG_NAME = "VisitedDoctor";

    /**
     * Request visit date parameter
     */
    public static final String REQ_PARAM_VISIT_DATE = "visitedDate";

    /**
     * Request visit time parameter
     */
    public static final String REQ_PARAM_VISIT_TIME = "visitedTime";

    /**
     * Used as the license parameter name only in the doctor application; otherwise "doctorLicense"
     * is sent.
     */
    public static final String REQ_PARAM_REQUESTING_DOCTOR_LICENSE = "requestingDoctorLicense";

    /**
     * Response visit date attribute
     */
    public static final String RESPONSE_VISIT_DATE_ATTR = "VisitDate";

    /**
     * Response visit time attribute
     */
    public static final String RESPONSE_VISIT_TIME_ATTR = "VisitTime";

    /**
     * Response doctor name attribute
     */
    public static final String RESPONSE_NAME_ATTR = "Name";

    /**
     * Response profession ID attribute
     */
    public static final String RESPONSE_TYPE_CODE_ATTR = "TypeCode";

    /**
     * Response profession name attribute
     */
    public static final String RESPONSE_TYPE_ATTR = "Type";

    /**
     * Response doctor city where the patient visited the given doctor attribute
     */
    public static final String RESPONSE_CITY_ATTR = "City";

    /**
     * Response street where the patient visited the doctor attribute
     */
    public static final String RESPONSE_STREET_ATTR = "Street";

    /**
     * Response street number where the patient visited the doctor attribute
     */
    public static final String RESPONSE_HOUSE_ATTR = "House";

    /**
     * Response visited doctor License attribute
     */
    public static final String RESPONSE_DOCTOR_LICENSE_ATTR = "DoctorLicense";

    /**
     * Response visit site attribute
     */
    public static final String RESPONSE_VISIT_SITE = "VisitSite";

    /**
     * Response schedule option attribute
     */
    public static final String RESPONSE_SCHEDULE_OPTION_ATTR = "ScheduleOption";

    /**
     * Response phone attribute
     */
    public static final String RESPONSE_PHONE_ATTR = "Phone";

    /**
     * Locations sent by the response
     */
    public static final String RESPONSE_LOCATION = "Location";

    /**
     * Forms in visit sent by the response
     */
    public static final String RESPONSE_FORMS_IN_VISIT = "FormsInVisit";

    /**
     * Field holding visit date input parameter value
     * used to request the next/previous page
     */
    public String inpVisitDate = null;

    /**
     * Field holding visit time input parameter value
     * used to request the next/previous page
     */
    public String inpVisitTime = null;

    /**
     * Field holding doctor license input parameter value
     * used to request the next/previous page
     */
    public String inpDoctorLicense = null;

    @Override
    protected ScheduledAppointment createResultInstance() {
        return new ScheduledAppointment();
    }

    @Override
    protected String getResultXMLTagName() {
        return XML_TAG_NAME;
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    /**
     * Paging fields are null on the first request and afterwards hold the boundary result copied
     * by setPreviousPagingParams or setNextPagingParams.
     */
    @Override
    protected Hashtable<String, String> initSearchRequestParameters() {

        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> params = new Hashtable<String, String>();

        super.checkAndAddParam(params, "username", sdm._username);
        super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "sessionId", sdm._sessionId);
        super.checkAndAddParam(params, REQ_PARAM_VISIT_DATE, inpVisitDate);
        super.checkAndAddParam(params, REQ_PARAM_VISIT_TIME, inpVisitTime);

        // Only the parameter name depends on the application type; the value is always
        // inpDoctorLicense.
        String requestingDoctorLicenseParamName = StaticDataManager.getInstance().isDoctorApplication() ?
                REQ_PARAM_REQUESTING_DOCTOR_LICENSE :
                "doctorLicense";

        super.checkAndAddParam(
                params,
                requestingDoctorLicenseParamName,
                inpDoctorLicense
        );
        super.checkAndAddParam(params, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);

        return params;
    }

    @Override
    public void handleStartElement(
            String nsURL,
            String nsName,
            String qName,
            Attributes attrs
    ) throws SAXException {

        // Elements at or past _numResults are skipped, so at most _numResults entries are stored
        // in _results.
        if (qName.equals(getResultXMLTagName()) &&
                _currentParsedIndex < _numResults) {

            ScheduledAppointment vd = createResultInstance();
            // Stored before its attributes are read; the same object is filled in place below.
            _results[_currentParsedIndex] = vd;

            int numOfAttributes = attrs.getLength();

            for (int i = 0; i < numOfAttributes; i++) {

                String attrName = attrs.getLocalName(i);
                // Values are decoded and trimmed; an originally empty value becomes null.
                String attrValue = super.xmlAttributeValue(attrs.getValue(i));

                switch (attrName) {
                    case RESPONSE_VISIT_DATE_ATTR:
                        vd.date = attrValue;
                        break;
                    case RESPONSE_VISIT_TIME_ATTR:
                        vd.startTime = attrValue;
                        break;
                    case RESPONSE_NAME_ATTR:
                        vd.name = attrValue;
                        break;
                    case RESPONSE_TYPE_CODE_ATTR:
                        vd.typeCode = attrValue;
                        break;
                    case RESPONSE_TYPE_ATTR:
                        vd.type = attrValue;
                        break;
                    case RESPONSE_CITY_ATTR:
                        vd.city = attrValue;
                        break;
                    case RESPONSE_STREET_ATTR:
                        vd.street = attrValue;
                        break;
                    case RESPONSE_HOUSE_ATTR:
                        vd.streetNumber = attrValue;
                        break;
                    case RESPONSE_DOCTOR_LICENSE_ATTR:
                        vd.license = attrValue;
                        break;
                    case RESPONSE_VISIT_SITE:
                        vd.site = attrValue;
                        break;
                    case RESPONSE_SCHEDULE_OPTION_ATTR:
                        // Absent or empty text gives 0, and non-numeric text throws
                        // NumberFormatException. The raw text is kept, and any non-zero number
                        // allows scheduling: "2" gives true, "0" gives false.
                        int option = xmlIntegerAttributeValue(attrValue);
                        vd.scheduleOption = attrValue;
                        vd.allowsSchedule = (option != 0);
                        break;
                    case RESPONSE_PHONE_ATTR:
                        vd.phone= attrValue;
                        break;
                }
            }
        }
    }

    @Override
    protected Object[] initResultsArr() {
        // Sized to _numResults; slots beyond the parsed elements stay null.
        return new ScheduledAppointment[_numResults];
    }

    @Override
    protected void setPreviousPagingParams() {

        // The previous page is keyed by the license, date and time of the first result.
        ScheduledAppointment vd = (ScheduledAppointment) _results[0];

        inpDoctorLicense = vd.license;
        inpVisitDate = vd.date;
        inpVisitTime = vd.startTime;
    }

    @Override
    protected void setNextPagingParams() {

        // The next page is keyed by the license, date and time in the last slot of the array.
        ScheduledAppointment vd = (ScheduledAppointment) _results[_results.length - 1];

        inpDoctorLicense = vd.license;
        inpVisitDate = vd.date;
        inpVisitTime = vd.startTime;
    }
}
