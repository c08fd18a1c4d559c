/*
 * Holds a sickness-certificate request's type, reason and date range as strings, and log writes
 * nothing.
 */
package com.valtarix.fenrotra.entities;

public class SicknessCertificateRequest extends SerializableEntity
{
    public int type;
    public String reason;
    public String fromDate;
    public String toDate;

    @Override
    public void log( int level )
    {
        // Do Nothing!
    }
}
