/*
 * A serializable supplier record with name, city, location, phone and code, plus a substring
 * filter over three of those fields.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class Supplier extends SerializableEntity
{
    public String city;
    public String location;
    public String name;
    public String phone;
    public String code;
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void log(int level)
    {
        Log.d(getClass().getName(), "phone = " + this.phone );
        // The location field is logged under the label address.
        Log.d(getClass().getName(), "address = " + this.location );
        Log.d(getClass().getName(), "city = " + this.city );
        Log.d(getClass().getName(), "code = " + this.code );
        Log.d(getClass().getName(), "name = " + this.name );
    }

    public boolean matchesFilter( String searchByFullType )
    {
        // Case-sensitive substring test on name, city and location only; all three must be
        // non-null, and an empty filter matches every supplier.
        return ( this.name.contains( searchByFullType )
            || this.city.contains( searchByFullType )
            || this.location.contains( searchByFullType ) );
    }

}
