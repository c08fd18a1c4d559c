/*
 * Implements the visits-cell click callback with an empty method, so a click starts no screen.
 */
package com.valtarix.fenrotra.views;

import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.fenrotra.interfaces.IOnClickVisitsCell;

public class OnClickVisitCell implements IOnClickVisitsCell {

    @Override
    public void startDoctorClinicsScreen(ScheduledAppointment sa, int nextScreenType) {
    }

}
