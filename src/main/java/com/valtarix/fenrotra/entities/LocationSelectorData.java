/*
 * Holds a location search choice: a region and a city, plus searchOption, which is compared
 * against the two SEARCH_OPTION constants for a selected or a current location.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class LocationSelectorData extends SerializableEntity
{
  public String             region;
  public String             city;
  public int                searchOption;

  public static final int   SEARCH_OPTION_SELECTED_LOCATION = 1;
  public static final int   SEARCH_OPTION_CURRENT_LOCATION  = 2;

  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "region = " + this.region);
    Log.d(getClass().getName(), "city = " + this.city);
    Log.d(getClass().getName(), "searchOption = " + this.searchOption);
  }

}
