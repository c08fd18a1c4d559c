/*
 * A serializable senior-housing entry: name, address, phone, link and a coordinate pair, all held
 * as strings.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class SeniorHousing extends SerializableEntity
{
    public String name;
    public String address;
    public String phone;
    public String link;
    public String geoX;
    public String geoY;

    /**
     * A fixed serialVersionUID keeps Java serialization's compatibility check stable while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 8716474446177621472L;

    /**
     * Ignores the level and writes both coordinates on one debug line.
     */
    @Override
    public void log( int level )
    {
        Log.d( getClass().getName(), "name = " + name );
        Log.d( getClass().getName(), "address = " + address );
        Log.d( getClass().getName(), "phone = " + phone );
        Log.d( getClass().getName(), "link = " + link );
        Log.d( getClass().getName(), "geoX = " + geoX + ", geoY = " + geoY );
    }
}
