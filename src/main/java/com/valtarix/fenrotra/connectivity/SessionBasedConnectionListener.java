/*
 * Listener that, when a session-based request finishes, checks the connector's status, copies the
 * latest received timestamp into the connector and opens the next activity with the connector
 * attached. The next activity comes either from a ready Intent or from a target class. Any result
 * data is packed into a Bundle under numeric string keys, so one receiving path handles both
 * single objects and arrays.
 */
package com.valtarix.fenrotra.connectivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtarix.fenrotra.StaticDataManager;

import java.io.Serializable;

//******************************************************************************
public class SessionBasedConnectionListener implements ConnectionListener
{
   /**
    * Intent extra that holds the Bundle of result data; the entries inside it are keyed 0, 1, 2
    * and so on.
    */
   public static final String BUNDLE_KEY = "data"; 
	private static final long serialVersionUID = -7777074892279089735L;
	private static final String TAG = SessionBasedConnectionListener.class.getSimpleName();
   protected final Context _ctx;
   private Intent _intent;
   protected Class<?> _nextActivity;
	/**
	 * Static, so it holds the context class name from the most recent constructor that took a
	 * target class; the Intent constructor leaves it unchanged.
	 */
	private static String _lastContext = null;
   
	public SessionBasedConnectionListener(Context ctx, Class<?> nextActivity)
   {
      this._ctx = ctx;
      this._nextActivity = nextActivity;
      this._lastContext = ctx.getClass().toString();
   }
 
   /**
    * With a ready Intent, _nextActivity stays null and the Intent's own target is used; data is
    * added to any Bundle already stored under BUNDLE_KEY.
    */
   public SessionBasedConnectionListener(Context ctx, Intent intent)
   {
      this._ctx = ctx;
      this._intent = intent;
   }
   
   @Override
   public void connectionFinished(ServletConnector connector, boolean success, Object data)
   {
      // The connector must be a SessionBasedServletConnector, which is also a
      // MeuhedetServletConnector. Nothing happens unless checkStatusAndShowError returns false.
      if (!((MeuhedetServletConnector) connector).checkStatusAndShowError())
      {
         ((SessionBasedServletConnector) connector).inpTimestamp = StaticDataManager.getInstance()._receivedTimestamp;

         // A second check: the activity starts only if this call also returns false, while the
         // listener removes itself from the connector either way.
         if (!((MeuhedetServletConnector) connector).checkStatusAndShowError())
         {
            if (_intent == null)
               _intent = new Intent(_ctx, _nextActivity); 
            _intent.putExtra(SessionBasedServletConnector.SERVLETCONNECTOR_SERIALIZABLE_NAME, connector);
            
            if (data == null)
            	 _ctx.startActivity(_intent); 
            else // move geenric object to bundle in intent - so same alogrithm will get many types of objects
            {
            	Bundle b = _intent.getBundleExtra(BUNDLE_KEY); 
                if (b == null) 
                	b = new Bundle(); 
            	// Array data must be an array of Serializable references, such as String[], and
            	// element i is stored under the key i; for example {a, b} gives the keys 0 and 1.
            	// Non-array data goes under key 0.
            	if (data.getClass().isArray()) { 
					Serializable[] serializableDataArray = (Serializable[]) data; 
                	for (int i = 0; i < serializableDataArray.length; i++) 
                		b.putSerializable(Integer.toString(i) , serializableDataArray[i]);
                } 
                else {
                	Serializable serializableData = (Serializable) data;
                	b.putSerializable(Integer.toString(0) , serializableData);
                }
                _intent.putExtra(BUNDLE_KEY,b); 
                _ctx.startActivity(_intent); 
            }

         }
         connector.removeListener(this);
      }
   }
};
