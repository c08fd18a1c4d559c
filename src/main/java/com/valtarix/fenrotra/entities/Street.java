/*
 * A static-data street: its dialog text and its log output are both just its name.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class Street extends StaticDataEntity
{
    public String name;

    private static final long serialVersionUID = 140098188827761113L;

    @Override
    public void log( int level )
    {
        Log.d( getClass().getName(), "name = " + name );
    }

    @Override
    public String getDialogData()
    {
        return name;
    }
}
