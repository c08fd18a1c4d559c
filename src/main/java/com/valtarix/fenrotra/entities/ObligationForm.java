/*
 * Holds one obligation form: ids, status description, date, number of payments, service and
 * obligation descriptions, a printable flag and its Treatment entries. The constructor nulls the
 * scalar fields and creates an empty treatments list, which is final, so callers add to it. log
 * writes the form's own fields and then has each Treatment log itself at the same level.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ObligationForm extends Retrievable
{

  private static final long serialVersionUID = 242445555124111147L;

  public String             id;
  public String             displayId;
  public String             statusDesc;
  public String             date;
  public String             numPayments;
  public final List<Treatment>  treatments;
  public String             serviceDesc;
  public String             printable;
  public String             obligationDesc;

  public ObligationForm()
  {
    super();
    id = null;
    displayId = null;
    statusDesc = null;
    date = null;
    numPayments = null;
    treatments = new ArrayList<Treatment>();
    serviceDesc = null;   
    printable = null;
    obligationDesc = null;

  }

  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "id = " + id);
    Log.d(getClass().getName(), "displayId = " + displayId);
    Log.d(getClass().getName(), "statusDesc = " + statusDesc);
    Log.d(getClass().getName(), "date = " + date);
    Log.d(getClass().getName(), "numPayments = " + numPayments);
    Log.d(getClass().getName(), "serviceDesc = " + serviceDesc);
    Log.d(getClass().getName(), "printable = " + printable);
    Log.d(getClass().getName(), "obligationDesc = " + obligationDesc);

    for (Treatment treatment : treatments)
    {
      treatment.log(logLevel);
    }
  }

}
