/*
 * Chooses the screen implementation for an activity by comparing the running application's name
 * with one string resource; any other name gives DoctorsScreen.
 */
package com.valtarix.fenrotra.entities;

import android.app.Activity;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.interfaces.IScreenByApplication;
import com.valtarix.fenrotra.lib.R;

public class ScreenFactory
{
    public IScreenByApplication getApplicationType( Activity context )
    {
        String appName = ( ( FenrotraApplication )context.getApplication() ).getApplicationName();
        // The activity's Application must be a FenrotraApplication, or the cast above throws
        // ClassCastException.
        if( appName.equals( context.getResources().getString( R.string.mevutachim_app_name ) ) )
            return new MevutachimScreen();
        else
            return new DoctorsScreen();
    }
}
