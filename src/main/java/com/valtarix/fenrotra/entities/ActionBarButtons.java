/*
 * Defines a handler that takes a selected menu item and its activity; the method body runs no
 * code.
 */
package com.valtarix.fenrotra.entities;

import android.app.Activity;
import android.view.MenuItem;

public class ActionBarButtons {

    public void getAction(MenuItem item,Activity act){

    }
}
