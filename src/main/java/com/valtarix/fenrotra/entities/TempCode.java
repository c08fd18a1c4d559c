/*
 * A serializable pair of a temporary code and its message, both logged at debug level whatever
 * level is passed.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class TempCode extends SerializableEntity
{
    public String tempCode;
    public String tempCodeMessage;
    
    private static final long serialVersionUID = 102144841581271296L;
    
    @Override
    public void log( int level )
    {
        Log.d( getClass().getName(), "tempCode = " + this.tempCode );
        Log.d( getClass().getName(), "tempCodeMessage = " + this.tempCodeMessage );
    }

}
