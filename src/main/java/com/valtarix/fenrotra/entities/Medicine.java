/*
 * A medicine item identified by an item id and description plus a generic code and description.
 * log writes the four fields at debug level, whatever logLevel is passed.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class Medicine extends SerializableEntity
{
  private static final long serialVersionUID = -5558731518654987023L;

  public String             itemId;
  public String             itemDescription;
  public String             genericCode;
  public String             genericDescription;

  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "itemId=" + itemId);
    Log.d(getClass().getName(), "item description=" + itemDescription);
    Log.d(getClass().getName(), "generic code=" + genericCode);
    Log.d(getClass().getName(), "generic description=" + genericDescription);
  }
}
