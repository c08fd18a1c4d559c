/*
 * Holds one person's permission entry: id, name, id type, relation, a status code kept as a
 * string, and a newStatus field. getStatusString turns a numeric status string into the localized
 * text for one of the four STATUS_ constants.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.util.Log;

import com.valtarix.fenrotra.R;

public class MemberPermission extends SerializableEntity
{
  private static final long serialVersionUID  = 1044222584287888613L;

  public static final int   STATUS_PERMISSION_GRANTED            = 1;
  public static final int   STATUS_PERMISSION_DENIED             = 2;
  public static final int   STATUS_OFFLINE                       = 3;
  public static final int   STATUS_PERMISSION_GRANTED_BY_DEFAULT = 4;

  public String             id;
  public String             name;
  public String             idType;
  public String             relation;
  public String             status;
  
  public String             newStatus;


  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "id = " + id);
    Log.d(getClass().getName(), "name = " + name);
    Log.d(getClass().getName(), "id type = " + idType);
    Log.d(getClass().getName(), "relation = " + relation);
    Log.d(getClass().getName(), "status = " + status);
  }

  /**
   * Uses the status argument, not the field, and parses it as a decimal int, so null or
   * non-numeric text throws NumberFormatException. For example, "4" gives the granted-by-default
   * text, while "7" is logged as illegal and shown as denied.
   */
  public String getStatusString(Context ctx, String status)
  {
    // Every branch of the switch overwrites this starting value.
    int statusTextId = R.string.status_permission_granted_text;

    switch (Integer.parseInt(status))
    {
      case STATUS_PERMISSION_GRANTED:
        statusTextId = R.string.status_permission_granted_text;
        break;
      case STATUS_PERMISSION_DENIED:
        statusTextId = R.string.status_permission_denied_text;
        break;
      case STATUS_OFFLINE:
        statusTextId = R.string.status_offline_text;
        break;
      case STATUS_PERMISSION_GRANTED_BY_DEFAULT:
        statusTextId = R.string.status_permission_granted_by_default;
        break;
      default:
        // LOG ILLEGAL STATUS
        Log.d(getClass().getName(), "getStatusString() : Illegal status");
        statusTextId = R.string.status_permission_denied_text;
    }

    return ctx.getString(statusTextId);
  }
}
