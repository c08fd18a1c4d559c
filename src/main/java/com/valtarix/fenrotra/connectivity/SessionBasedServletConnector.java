/*
 * Base for requests that carry the server session. initSessionRequestParams builds the session id,
 * timestamp and wsid parameters from the values StaticDataManager last received.
 * processResponseHeader stores the SessionId, Wsid and Timestamp attributes of each response
 * header back into StaticDataManager. Together they pass session state from each parsed response
 * to the next request through that shared singleton.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;

import java.util.Hashtable;

import org.xml.sax.Attributes;

//******************************************************************************
public abstract class SessionBasedServletConnector extends MeuhedetServletConnector
{
   public static final String REQ_PARAM_SESSION_ID = "sessionId";
   public static final String REQ_PARAM_TIMESTAMP = "timestamp";
   public static final String REQ_PARAM_WSID = "wsid";
   public static final String REQ_PARAM_USERNAME = "username";
   /**
    * These names are matched exactly, case included, against attribute local names in
    * processResponseHeader.
    */
   public static final String RESPONSE_SESSION_ID_ATTR = "SessionId";
   public static final String RESPONSE_TIMESTAMP_ATTR = "Timestamp";
   public static final String RESPONSE_WSID_ATTR = "Wsid";
   public static final int DEFAULT_MAX_RESULTS_LENGTH = 49;
   
   public SessionBasedServletConnector() {}

   public SessionBasedServletConnector(boolean forceForeground)
   {
      super(forceForeground);
   }

   public int inpMaxResultsLength = DEFAULT_MAX_RESULTS_LENGTH; 
   
   //******************************************************************************
   public Hashtable<String, String> initSessionRequestParams()
   {
      Hashtable<String, String> params = new Hashtable<String, String>();
      StaticDataManager sdm = StaticDataManager.getInstance();
      
      // Each value goes through checkAndAddParam, so that method decides how a missing session
      // value is handled.
      checkAndAddParam(params, REQ_PARAM_SESSION_ID, sdm._receivedSessionId);
      checkAndAddParam(params, REQ_PARAM_TIMESTAMP, sdm._receivedTimestamp);
      checkAndAddParam(params, REQ_PARAM_WSID, sdm._receivedWsid);
      return params;
   }
   
   //******************************************************************************
   @Override
   protected void processResponseHeader(Attributes attributes)
   {
      // The parent class processes the header first. Then each matching attribute overwrites its
      // stored value, and session values absent from this header keep their previous contents.
      super.processResponseHeader(attributes);
      
      for (int i=0;i<attributes.getLength();i++)
      {
         String localName = attributes.getLocalName(i);
         String val = attributes.getValue(i);
         StaticDataManager sdm = StaticDataManager.getInstance();
         switch (localName)
         {
            case RESPONSE_SESSION_ID_ATTR: 
               sdm._receivedSessionId = val; 
               break;
            case RESPONSE_WSID_ATTR: 
               sdm._receivedWsid = val; 
               break;
            case RESPONSE_TIMESTAMP_ATTR: 
               sdm._receivedTimestamp = val; 
               break;
            default: break;
         }
      }
      
   }

}
