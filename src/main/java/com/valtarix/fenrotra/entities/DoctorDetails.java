/*
 * Groups a service's index, name and description with the clinics it belongs to; log prints these
 * fields and then delegates to each clinic's own log.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity which represents doctor details.
 */
public class DoctorDetails extends SerializableEntity {

	private static final long serialVersionUID = 2225084545481838613L;

	public String serviceIndex;
	public String name;
	public String serviceDescription;
	/**
	 * Final and created empty, so callers add clinics to this list rather than replacing it.
	 */
	public final List<DoctorDetailsClinic> clinics = new ArrayList<DoctorDetailsClinic>();
	
	@Override
	public void log(int logStatus){
		Log.d(this.getClass().getName(), "serviceIndex = " +  serviceIndex);
		Log.d(this.getClass().getName(), "name = " +  name);
		Log.d(this.getClass().getName(), "serviceDescription = " +  serviceDescription);
		for (DoctorDetailsClinic ddc : clinics)
			ddc.log(logStatus);
	}
}
