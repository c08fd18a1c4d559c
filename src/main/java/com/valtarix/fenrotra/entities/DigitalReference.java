/*
 * Carries a token and an identity type and number for digital reference calls; log masks the token
 * and prints only whether it is null.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/**
 * Entity to use in digital reference connectivity handling.
 */
public class DigitalReference extends SerializableEntity {

	public String token;
	public String idType;
	public String idNumber;
	
	@Override
	public void log(int logStatus){
		Log.d(this.getClass().getName(), "token = " +  (token == null ? "null" : "<hidden>"));
		Log.d(this.getClass().getName(), "idType = " +  idType);
		Log.d(this.getClass().getName(), "idNumber = " +  idNumber);
	}
}
