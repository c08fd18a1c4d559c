/*
 * A Retrievable that adds a service type, icon and title resource ids, and the activity class for
 * the details screen.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class Searchable extends Retrievable
{
    public int iconId;
    public int titleId;
    public String serviceType = null;
    public Class<?> detailsActivityClass;

    @Override
    public void log(int level)
    {
        // The parent's fields are logged first, and the level goes only to the parent.
        super.log(level);
        Log.d(getClass().getName(), "serviceType=" + serviceType );
        Log.d(getClass().getName(), "titleId=" + titleId );
        Log.d(getClass().getName(), "iconId=" + iconId );
        Log.d(getClass().getName(), "detailsActivityClass=" + detailsActivityClass );
    }
}
