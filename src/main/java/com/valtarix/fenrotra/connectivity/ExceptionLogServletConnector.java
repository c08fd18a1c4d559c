/*
 * Reports a client exception to the ExceptionLogging servlet. A caller sets inpIndex and
 * inpStackTrace, and initRequestParameters adds the session identifiers from StaticDataManager,
 * fixed platform and application labels, the app version, the class of the current Screen context,
 * and the login, static-data and connectivity state. Elements in the reply are ignored and
 * getResponseData returns null, so sending the report is the only effect.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.android.DeviceData;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.views.LoginDialog;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The connector to the exception logging servlet
 */
public class ExceptionLogServletConnector extends SessionBasedServletConnector {
        
    /** The name of the servlet. */
    public static final String SERVER_NAME = "ExceptionLogging";

    public static final String REQ_PARAM_PLATFORM = "platform";
    public static final String REQ_PARAM_APPLICATION = "application";
    public static final String REQ_PARAM_APPLICATION_VERSION = "applicationVersion";
    
    public static final String REQ_PARAM_CURRENT_SCREEN = "currentScreen";
    public static final String REQ_PARAM_LOGIN_PERFORMED = "loginPerformed";
    public static final String REQ_PARAM_HAVE_STATIC_DATA = "haveStaticData";
    public static final String REQ_PARAM_CONNECTIVITY_ESTABLISHED = "connectivityEstablished";
    
    public static final String REQ_PARAM_STACK_TRACE = "inpStackTrace";

    /** The index of the request. */
    public String inpIndex = null;

    public String inpPlatform = null;
    public String inpStackTrace = null;
    
    /**
     * Passes true to the SessionBasedServletConnector constructor.
     */
    public ExceptionLogServletConnector() {
        super(true);
    }
    
    @Override
    protected String getMeuhedetServletName() {
        return SERVER_NAME;
    }

    /**
     * Initializes a map of the request parameters.
     */
    @Override
    protected Hashtable<String, String> initRequestParameters() {
        Hashtable<String, String> params = super.initDefaultRequestParameters();
        StaticDataManager sdm = StaticDataManager.getInstance();
        
        super.checkAndAddParam(params, "index", inpIndex);
        super.checkAndAddParam(params, "sessionId", sdm._sessionId);
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        
        super.checkAndAddParam(params, REQ_PARAM_PLATFORM, "android");
        super.checkAndAddParam(params, REQ_PARAM_APPLICATION, "mevutachim");
        // Both the version and the current screen are read from Screen.getContext(), so a context
        // must exist when the report is built, or getClass() below throws NullPointerException.
        super.checkAndAddParam(params, REQ_PARAM_APPLICATION_VERSION, DeviceData.getApplicationVersion(Screen.getContext()));
        
        // Class.toString() gives "class " plus the full name, e.g. "class
        // com.valtarix.fenrotra.Foo".
        super.checkAndAddParam(params, REQ_PARAM_CURRENT_SCREEN, Screen.getContext().getClass().toString());       
        // _loginTypePerformed is used as an index into LoginDialog.loginTypes, so it must lie
        // within that array or this line throws ArrayIndexOutOfBoundsException.
        super.checkAndAddParam(params, REQ_PARAM_LOGIN_PERFORMED, LoginDialog.loginTypes[sdm._loginTypePerformed]);
        // Boolean flags are sent as the strings "true" or "false".
        super.checkAndAddParam(params, REQ_PARAM_HAVE_STATIC_DATA, Boolean.valueOf(sdm.hasData()).toString());
        super.checkAndAddParam(params, REQ_PARAM_CONNECTIVITY_ESTABLISHED, Boolean.valueOf(sdm.connectivityEstablished).toString());
        
        // The stack trace is sent under the parameter name "inpStackTrace", prefix included.
        super.checkAndAddParam(params, REQ_PARAM_STACK_TRACE, inpStackTrace);
        
        return params;
    }
    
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
