/*
 * A retrievable medicine confirmation record. Its string fields hold the item id and description,
 * discount, start and expiration dates, a preferred-only flag, doctor, status and status
 * description, a comment and a URL. log writes the item fields first, then terms, doctor, status,
 * comment and URL, without calling the inherited log.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class MedicineConfirmation extends Retrievable
{
  private static final long serialVersionUID = 202642458581456417L;

  public String             status;
  public String             statusDesc;
  public String             url;
  public String             discount;
  public String             startDate;
  public String             expirationDate;
  public String             preferredOnly;
  public String             doctor;
  public String             comment;
  public String             itemDesc;
  public String             itemId;

  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "itemId = " + itemId);
    Log.d(getClass().getName(), "itemDesc = " + itemDesc);
    Log.d(getClass().getName(), "discount = " + discount);
    Log.d(getClass().getName(), "startDate = " + startDate);
    Log.d(getClass().getName(), "expirationDate = " + expirationDate);
    Log.d(getClass().getName(), "preferredOnly = " + preferredOnly);
    Log.d(getClass().getName(), "doctor = " + doctor);
    Log.d(getClass().getName(), "status = " + status);
    Log.d(getClass().getName(), "statusDesc = " + statusDesc);
    Log.d(getClass().getName(), "comment = " + comment);
    Log.d(getClass().getName(), "url = " + url);
  }
}
