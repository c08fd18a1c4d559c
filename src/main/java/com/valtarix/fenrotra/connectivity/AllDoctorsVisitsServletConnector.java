/*
 * Fetches a paged list of past doctor visits for the currently selected member and turns each
 * VisitedDoctor element of the XML reply into a ScheduledAppointment. The parent connector drives
 * the paging. After a page is parsed it calls setNextPagingParams or setPreviousPagingParams,
 * which copy the last or first row's license, date and time into fields that
 * initSearchRequestParameters sends as the continuation point. While parsing, handleStartElement
 * also numbers rows into groups by the classification given to the constructor. It carries the
 * group counter from one page to the next through lastGroup.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.ScheduledAppointment;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AllDoctorsVisitsServletConnector extends SerializableSearchServletConnector {

    /**
     * Values accepted as the classification; they match case labels 1, 2 and 3 of the grouping
     * switch in handleStartElement.
     */
    public static final String SORT_BY_DATE_AND_TIME = "1";
    public static final String SORT_BY_DOCTOR_NAME = "2";
    public static final String SORT_BY_SPECIALTY = "3";

    public static final String REQ_PARAM_CLASSIFICATION = "classification";

    /**
     * This is a static initializer, so the servlet is picked once, when the class loads, from
     * whichever application mode StaticDataManager reports at that moment.
     */
    public static final String SERVLET_NAME = StaticDataManager.getInstance().isDoctorApplication()
            ? "DoctorsAllVisitedDoctorsList" : "AllVisitedDoctorsList";

    public String inpVisitDate = null;
    public String inpVisitTime = null;
    /**
     * Holds the last row's group from the previous page; row 0 of the next page starts from it, so
     * group numbers keep rising across pages.
     */
    public Long lastGroup = 0L;
    private String inpDoctorLicense = null;
    /**
     * Sent as the classification parameter and also parsed as an int for every result row, so it
     * must be a decimal string.
     */
    private final String _classification;

    public AllDoctorsVisitsServletConnector(String classification, boolean showProgressDialog) {
        super();
        _classification = classification;
        _servletConnectorParams.showProgressDialog = showProgressDialog;
    }

    @Override
    protected Object createResultInstance() {
        return new ScheduledAppointment();
    }

    @Override
    protected String getResultXMLTagName() {
        return "VisitedDoctor";
    }

    /**
     * Moving backwards anchors the request on the first row of the current page; lastGroup is left
     * unchanged here.
     */
    @Override
    protected void setPreviousPagingParams() {
        ScheduledAppointment vd = (ScheduledAppointment) _results[0];
        inpDoctorLicense = vd.license;
        inpVisitDate = vd.date;
        inpVisitTime = vd.startTime;
    }

    /**
     * Moving forward anchors the request on the last row and also saves its group, so grouping
     * continues from it on the next page.
     */
    @Override
    protected void setNextPagingParams() {
        ScheduledAppointment vd = (ScheduledAppointment) _results[_results.length - 1];
        inpDoctorLicense = vd.license;
        inpVisitDate = vd.date;
        inpVisitTime = vd.startTime;
        lastGroup = vd.group;
    }

    @Override
    protected Object[] initResultsArr() {
        return new ScheduledAppointment[_numResults];
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Elements past _numResults are ignored, which keeps writes inside the array made by
        // initResultsArr.
        if (qName.equals(getResultXMLTagName()) && _currentParsedIndex < _numResults) {
            ScheduledAppointment vd = (ScheduledAppointment) createResultInstance();
            _results[_currentParsedIndex] = vd;

            int numOfAttributes = attributes.getLength();
            for (int i = 0; i < numOfAttributes; i++) {
                String attrName = attributes.getLocalName(i);
                // Attribute values pass through xmlAttributeValue before being stored; attribute
                // names not listed in the switch are skipped.
                String attrValue = super.xmlAttributeValue(attributes.getValue(i));

                switch (attrName) {
                    case "VisitDate":
                        vd.date = attrValue;
                        break;

                    case "VisitTime":
                        vd.startTime = attrValue;
                        break;

                    case "Name":
                        vd.name = attrValue;
                        break;

                    case "TypeCode":
                        vd.typeCode = attrValue;
                        break;

                    case "Type":
                        vd.type = attrValue;
                        break;

                    case "City":
                        vd.city = attrValue;
                        break;

                    case "Street":
                        vd.street = attrValue;
                        break;

                    case "House":
                        vd.streetNumber = attrValue;
                        break;

                    case "DoctorLicense":
                        vd.license = attrValue;
                        break;

                    // The attribute's presence alone marks the visit as having forms; its value is
                    // not read.
                    case "FormsInVisit":
                        vd.formsInVisit = true;
                        break;

                    case "Location":
                        vd.location = attrValue;
                        break;

                    case "ScheduleOption":
                        vd.scheduleOption = attrValue;
                        // Any nonzero number allows scheduling; a non-numeric value makes parseInt
                        // throw NumberFormatException.
                        vd.allowsSchedule = Integer.parseInt(attrValue) != 0;
                        break;

                    case "Phone":
                        vd.phone = attrValue;
                        break;

                    case "VisitSite":
                        vd.site = attrValue;
                        break;
                }
            }
            // Group consecutive results by doctor name or specialty, continuing the previous page's group
            switch (Integer.parseInt(_classification)) {
                // Sorting by date puts every row in group 0. Classification values other than 1 to
                // 3 leave group as the new instance has it.
                case 1: {
                    vd.group = 0L;
                    break;
                }
                case 2: {
                    // The first row of a page inherits lastGroup, which is 0 before the first page
                    // and the previous page's last group after it.
                    if (_currentParsedIndex == 0) {
                        vd.group = (lastGroup.longValue() == 0) ? 0 : lastGroup.longValue();
                    }
                    else if (vd.name.equals((((ScheduledAppointment) _results[_currentParsedIndex - 1]).name))) {
                        vd.group = (((ScheduledAppointment) _results[_currentParsedIndex - 1]).group);
                    }
                    else {
                        Long groupId = ((ScheduledAppointment) _results[_currentParsedIndex - 1]).group;
                        vd.group = groupId.longValue() + 1;
                    }
                    break;
                }
                case 3: {
                    if (_currentParsedIndex == 0) {
                        vd.group = (lastGroup.longValue() == 0) ? 0 : lastGroup.longValue();
                    }
                    else if (vd.type.equals((((ScheduledAppointment) _results[_currentParsedIndex - 1]).type))) {
                        vd.group = (((ScheduledAppointment) _results[_currentParsedIndex - 1]).group);
                    }
                    else {
                        Long groupId = ((ScheduledAppointment) _results[_currentParsedIndex - 1]).group;
                        vd.group = groupId.longValue() + 1;
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected Hashtable<String, String> initSearchRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> params = new Hashtable<>();
        super.checkAndAddParam(params, "sessionId", sdm._sessionId);
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "username", sdm._username);

        // The member's id is sent twice: as idType/idNumber and again as
        // patientIdType/patientIdNumber.
        super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);

        // These are null until a paging method has run, so a first request carries no visit anchor
        // unless the caller has set the public fields.
        super.checkAndAddParam(params, "visitedDate", inpVisitDate);
        super.checkAndAddParam(params, "visitedTime", inpVisitTime);

        super.checkAndAddParam(params,REQ_PARAM_CLASSIFICATION,_classification);
        // The license key depends on the application mode, which is read again for each request.
        super.checkAndAddParam(params, StaticDataManager.getInstance().isDoctorApplication() ? "requestingDoctorLicense" : "doctorLicense", inpDoctorLicense);

        super.checkAndAddParam(params, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);

        return params;
    }
}
