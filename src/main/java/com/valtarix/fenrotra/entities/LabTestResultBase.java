/*
 * Shared base for lab result rows. It carries an int type and a test number, logs both, and
 * answers two questions: whether the row is exceptional, which subclasses may override, and
 * whether it has a history.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public abstract class LabTestResultBase extends SerializableEntity
{

public static final String FETAL_TEST_NUMBER = "00400";
  
  public static final int LAB_TEST_TYPE_NUMERIC = 1;
  public static final int LAB_TEST_TYPE_TEXTUAL = 2;
  public static final int LAB_TEST_TYPE_COMMENT = 3;
  public static final int LAB_TEST_TYPE_FETAL   = 4;
  
  
  /* (non-Javadoc)
   * @see com.valtarix.fenrotra.entities.SerializableEntity#log(int)
   */
  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "type = " + type);
    Log.d(getClass().getName(), "testNumber = " + testNumber);
  }

  
  
  private static final long serialVersionUID = -3359632773493326522L;
  public int type;
  public String testNumber;
  
  /**
   * @return false for base class. Implemented in Derived classes.
   */
  public boolean isExceptional() {
    return false;
  }
  
  
  
  public LabTestResultBase() {
    super();
    testNumber = "";
  }
  
  /**
   * History exists only for a non-null, non-empty test number other than FETAL_TEST_NUMBER, so the
   * constructor's "" default yields false.
   */
  public Boolean hasHistory() {
    return ((null != testNumber) && (!testNumber.equals("")) && (!(testNumber.equals(LabTestResultBase.FETAL_TEST_NUMBER))));
  }

}
