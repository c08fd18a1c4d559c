/*
 * A Retrievable carrying start and end date strings, both null until assigned.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/** Represents a {@code Waiting} object. Extends {@code Retrievable}*/
public class Waiting extends Retrievable
{
    public String startDate = null;
    public String endDate = null;
    
    private static final long serialVersionUID = -1509418323173267823L;
    
    /**
     * Logs only these two fields and, unlike Searchable, does not call super.log.
     */
    @Override
    public void log( int level )
    {
        Log.d( getClass().getName(), "startDate=" + this.startDate );
        Log.d( getClass().getName(), "endDate=" + this.endDate );        
    }
    
}
