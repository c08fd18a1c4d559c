/*
 * Describes one test at a medical center. It holds codes, date, description, a result flag, the
 * referring doctor's name and license, the center's name, type and code, and display fields for
 * status, request type and PDF availability. log writes the inherited fields first, then every
 * field here. getReferringDoctor joins the doctor's names for display.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class MedicalCenterTest extends Retrievable
{
  private static final long serialVersionUID = 7028768279462911147L;

  public String             code;
  public String             label;
  public String             date;
  public String             testDesc;
  public String             hasResult;
  public String             doctorLastName;
  public String             doctorFirstName;
  public String             doctorLicense;
  public String             medicalCenterName;
  public String             medicalCenterType;
  public String             medicalCenterCode;
  public String             medicalCenterDoctorLicense;
  
  public String             statusView;
  public String             typeRequestDesc;
  public String             isPdf;
  
  /**
   * Sets every field except statusView and typeRequestDesc to null explicitly; those two are null
   * anyway as unassigned object fields.
   */
  public MedicalCenterTest()
  {
    super();
    code = null;
    label = null;
    date = null;
    testDesc = null;
    hasResult = null;
    doctorLastName = null;
    doctorFirstName = null;
    doctorLicense = null;
    medicalCenterName = null;
    medicalCenterType = null;
    medicalCenterCode = null;
    medicalCenterDoctorLicense = null;
    isPdf = null;
  }

  @Override
  public void log(int logLevel)
  {
    super.log(logLevel);

    Log.d(getClass().getName(), "code = " + code);
    Log.d(getClass().getName(), "label = " + label);
    Log.d(getClass().getName(), "date = " + date);
    Log.d(getClass().getName(), "testDesc = " + testDesc);
    Log.d(getClass().getName(), "hasResult = " + hasResult);
    Log.d(getClass().getName(), "doctorLastName = " + doctorLastName);
    Log.d(getClass().getName(), "doctorFirstName = " + doctorFirstName);
    Log.d(getClass().getName(), "doctorLicense = " + doctorLicense);
    Log.d(getClass().getName(), "medicalCenterName = " + medicalCenterName);
    Log.d(getClass().getName(), "medicalCenterType = " + medicalCenterType);
    Log.d(getClass().getName(), "medicalCenterCode = " + medicalCenterCode);
    Log.d(getClass().getName(), "medicalCenterDoctorLicense = " + medicalCenterDoctorLicense);
    Log.d(getClass().getName(), "statusView = " + this.statusView);
    Log.d(getClass().getName(), "typeRequestDesc = " + this.typeRequestDesc);
    Log.d(getClass().getName(), "isPdf = " + this.isPdf);
  }

  /**
   * Returns last name, a space, then first name. For example, last "A" and first "B" give "A B". A
   * null part appears as the text null, because string concatenation renders null that way.
   */
  public String getReferringDoctor()
  {
    return doctorLastName + " " + doctorFirstName;
  }
}
