/*
 * Holds a medicine's id, description and type plus a request flag that starts false; log writes
 * nothing.
 */
package com.valtarix.fenrotra.entities;

public class RecentlyMedicationRequest extends SerializableEntity { 

	public String medicineId;
	public String medicineDescription;
	public String medicineType;
	
	public boolean medicineIsRequesting = false;


	@Override
	public void log(int priority) {
	}
}
