/*
 * One clinic's type and name, held in DoctorDetails.clinics; log writes both at debug level for
 * each clinic in that list.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class DoctorDetailsClinic extends SerializableEntity {

	private static final long serialVersionUID = 100057797162528842L;

	public String clinicType;
	public String clinicName;
	
	@Override
	public void log(int logStatus){
		Log.d(this.getClass().getName(), "clinicType = " +  clinicType);
		Log.d(this.getClass().getName(), "clinicName = " +  clinicName);
	}

}
