/*
 * A searchable medical center that adds a supplier code, a supplier description and a service
 * description built up in a StringBuilder. log writes the inherited Searchable fields first, then
 * these three.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class MedicalCenter extends Searchable
{
  private static final long   serialVersionUID = 73853891213786147L;
  public String               supplierCode;
  public String               supplierDescription;
  public final StringBuilder  serviceDescription;

  public MedicalCenter()
  {
    // The builder is final, so callers append to it rather than replace it.
    serviceDescription = new StringBuilder();
  }

  @Override
  public void log(int logLevel)
  {
    super.log(logLevel);

    Log.d(getClass().getName(), "supplierCode=" + supplierCode);
    Log.d(getClass().getName(), "supplierDescription=" + supplierDescription);
    Log.d(getClass().getName(), "serviceDescription=" + serviceDescription);
  }
}
