/*
 * Names a request document by its ID and display name, both written to the debug log by log.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/**
 * Entity which represents a request document.
 */
public class Document extends SerializableEntity {
	public String documentID;
	public String documentName;
	
	@Override
	public void log(int logStatus){
		Log.d(this.getClass().getName(), "documentName = " +  documentName);
		Log.d(this.getClass().getName(), "documentUrl = " +  documentID);
	}
}
