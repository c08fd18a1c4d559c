package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The connector to the email notification servlet
 */
public class EmailNotificationServletConnector extends SessionBasedServletConnector {

    /** The name of the servlet as expected by the connector */
    public static final String SERVER_NAME = "EmailNotification";

    /** The operation type that will cause a new Email Notification object to be created. */
    public static final String SET_NEW_NOTIFICATION = "01";

    /** The operation type that will cause an existing Email Notification object to be modified. */
    public static final String CHANGE_EXISTING_NOTIFICATION = "02";

    /** The name of the request parameter for choosing notification date */
    public static final String REQ_PARAM_NOTIFICATION_DATE = "notificationDate";

    /** The name of the request parameter for choosing notification email */
    public static final String REQ_PARAM_NOTIFICATION_EMAIL = "email";

    /**
     * Private names for the date and time window of the notification.
     */
    private static final String REQ_PARAM_OPERATION_TYPE = "operation";
    private static final String REQ_PARAM_DATE = "date";
    private static final String REQ_PARAM_START_TIME = "startTime";
    private static final String REQ_PARAM_END_TIME = "endTime";

    /** The index number of the service call */
    public String inpIndex = null;

    /** The operation being performed on the email notification object */
    public String inpOperation = null;

    public String inpDate = null;

    public String inpStartTime = null;

    public String inpEndTime = null;

    public String inpNotificationDate = null;

    public String inpEmail = null;

    /**
     * Gets the name of the servlet corresponding to the connector.
     * 
     * @return The name of the servlet as expected by the connector
     */
    @Override
    protected String getMeuhedetServletName() {
        return SERVER_NAME;
    }

    /**
     * Initializes the map of request parameters.
     * 
     * @return The map of request parameters
     */
    @Override
    protected Hashtable<String, String> initRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> params = super.initDefaultRequestParameters();

        super.checkAndAddParam(params, "index", inpIndex);
        // Session values are read from StaticDataManager when the request is built, so they
        // reflect the current login.
        super.checkAndAddParam(params, "sessionId", sdm._sessionId);
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "timestamp", sdm._timestamp);
        super.checkAndAddParam(params, "username", sdm._username);

        // currentlySelectedMemberInfo must be non-null here, or building the request throws
        // NullPointerException.
        super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);

        // Expected to be SET_NEW_NOTIFICATION or CHANGE_EXISTING_NOTIFICATION.
        super.checkAndAddParam(params, REQ_PARAM_OPERATION_TYPE, inpOperation);

        super.checkAndAddParam(params, REQ_PARAM_DATE, inpDate);
        super.checkAndAddParam(params, REQ_PARAM_START_TIME, inpStartTime);
        super.checkAndAddParam(params, REQ_PARAM_END_TIME, inpEndTime);

        super.checkAndAddParam(params, REQ_PARAM_NOTIFICATION_DATE, inpNotificationDate);
        super.checkAndAddParam(params, REQ_PARAM_NOTIFICATION_EMAIL, inpEmail);

        return params;
    }

    /**
     * The response body is not parsed and getResponseData returns null, so callers get no result
     * data from this servlet.
     */
    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
    }

    @Override
    public void handleEndElement(String uri, String localName, String qName) {

    }

    @Override
    public Object getResponseData() {
        return null;
    }

}
