/*
 * A static-data entry pairing a code with a medical center type label, reached through plain
 * getters and setters. getDialogData supplies the label for dialogs, and log writes both values.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class MedicalCenterType extends StaticDataEntity
{
  private static final long serialVersionUID = 1022221001254897613L;

  private String            _code;
  private String            _medicalCenterType;

  /**
   * @return the _code
   */
  public String getCode()
  {
    return _code;
  }

  /**
   * @return the _medicalCenterType
   */
  public String getMedicalCenterType()
  {
    return _medicalCenterType;
  }

  /**
   * @param i_Code
   *          the _code to set
   */
  public void setCode(String i_Code)
  {
    this._code = i_Code;
  }

  /**
   * @param i_MedicalCenterType
   *          the _medicalCenterType to set
   */
  public void setMedicalCenterType(String i_MedicalCenterType)
  {
    this._medicalCenterType = i_MedicalCenterType;
  }

  @Override
  public String getDialogData()
  {
    // Dialogs show the type label; this method does not expose the code.
    return this.getMedicalCenterType();
  }

  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "code = " + _code);
    Log.d(getClass().getName(), "medical center type = " + _medicalCenterType);
  }
}
