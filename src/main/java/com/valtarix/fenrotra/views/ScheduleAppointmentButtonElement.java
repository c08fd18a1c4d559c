/*
 * A button, labelled from a string resource, that opens the appointment selection screen for a
 * doctor. The three setOnClickListener overloads lead into the six-argument one. The short forms
 * pass the doctor's allowsSchedule flag as the condition, and the form that takes a current
 * appointment marks the request as a change. The listener it registers builds a new invoker on
 * each click and calls invoke on it.
 */
package com.valtarix.fenrotra.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.SelectAppointmentScreenInvoker;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.ScheduledAppointment;

/**
 * A Button element whose purpose is to invoke "Select Appointment" screen
 */
public class ScheduleAppointmentButtonElement extends ButtonElement
{
    /**
     * Holds the invoker built by the latest click; it is replaced on every click.
     */
    SelectAppointmentScreenInvoker sasi;
    
    public ScheduleAppointmentButtonElement(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setText(context.getString(R.string.schedule_appointment_button));
    }
    
    public void setOnClickListener(final Activity context, final Doctor doctor, final boolean passTimeSelectorValues)
    {
        // New appointment: the change flag is false and there is no current appointment.
        setOnClickListener(context, doctor, doctor.allowsSchedule, false, null, passTimeSelectorValues);
    }
    
    public void setOnClickListener(final Activity context, final Doctor doctor, final ScheduledAppointment currentAppointment, final boolean passTimeSelectorValues)
    {
        setOnClickListener(context, doctor, doctor.allowsSchedule, true, currentAppointment, passTimeSelectorValues);
    }
    
    @Override
    public void setEnabled(final Context ctx, final boolean enable)
    {
        _button.setEnabled(enable);
        if (enable)
        {
            // Enabling reloads the background from _resourceId rather than undoing the alpha
            // applied when disabling.
            FenrotraApplication.setBackgroundDrawable(_button, ctx.getResources().getDrawable(_resourceId));
        }
        else
        {
            _button.getBackground().setAlpha(HALF_TRANSPARENT);
            // An alpha of 100 out of 255 dims the caption below the button.
            _belowButtonTextView.setTextColor(_belowButtonTextView.getTextColors().withAlpha(100));
        }
    }
    
    public void setOnClickListener(final Activity context, final Doctor doctor, final boolean cond, final boolean changeAppointment, final ScheduledAppointment currentAppointment, final boolean passTimeSelectorValues)
    {
        super.setOnClickListener(context, cond, true, new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sasi = new SelectAppointmentScreenInvoker(context, doctor, changeAppointment, currentAppointment, passTimeSelectorValues);
                sasi.invoke();
            }
        });
    }
}
