/*
 * A serializable treatment record: code, description, visit amount as text, participation sum as a
 * double, and an onlyOneTreatmentResult flag.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/** Represents a {@code Treatment} object. */
public class Treatment extends SerializableEntity
{
    public String treatmentCode;
    public String treatmentDesc;
    public String treatmentVisitAmount;
    /**
     * Concatenation prints this in Double.toString form, such as 12.5, or 1.0E7 for ten million.
     */
    public double treatmentParticipationSum;
    public boolean onlyOneTreatmentResult;

    private static final long serialVersionUID = 92912700813073061L;

    @Override
    public void log( int level )
    {
        Log.d( getClass().getName(), "treatmentCode = " + this.treatmentCode );
        Log.d( getClass().getName(), "treatmentDesc = " + this.treatmentDesc );
        Log.d( getClass().getName(), "treatmentVisitAmount = " + this.treatmentVisitAmount );
        Log.d( getClass().getName(), "treatmentParticipationSum = " + this.treatmentParticipationSum );
        Log.d( getClass().getName(), "onlyOneTreatmentResult = " + this.onlyOneTreatmentResult );
    }

}
