/*
 * Callback through which a clicked visits cell passes its scheduled appointment and list position.
 */
package com.fenrotra.interfaces;

import com.valtarix.fenrotra.entities.ScheduledAppointment;

public interface IOnClickVisitsCell {

	void startDoctorClinicsScreen(ScheduledAppointment appointment, int position);
}
