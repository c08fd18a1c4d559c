/*
 * Holds one lab test result, keeping the reading and its range both as raw strings and as parsed
 * floats. Each setter stores the string first and then tries to parse it. If parsing fails, the
 * float keeps the -1 sentinel set by the constructor. hasValidNumericValues reads those sentinels
 * to decide whether the result can be treated as numeric.
 */
package com.valtarix.fenrotra.entities;

import java.util.ArrayList;
import java.util.List;

public class LabTestResult extends LabTestResultBase
{
  private static final long serialVersionUID         = 1919787363680487798L;
  public String             description;
  public String             valueStr;
  public String             minValueStr;
  public String             maxValueStr;
  public float              value;
  public float              minValue;
  public float              maxValue;
  public float              scalePercent;
  public String             units;
  public String             abnormalResult;
  public String             panicValue;
  
  public final List<String> comments;

  public static final int   LAB_TEST_NO_NUMERIC_VALID_VALUE  = Integer.MIN_VALUE;
  
  public static final String ABNORMAL_RESULT = "1";

  public LabTestResult()
  {
    super();
    description = "";
    valueStr = "";
    minValueStr = "";
    maxValueStr = "";
    // -1 marks a float that no setter has parsed, so a parsed reading of exactly -1 is read the
    // same way.
    value = -1.0f;
    minValue = -1.0f;
    maxValue = -1.0f;
    scalePercent = -1.0f;
    units = "";
    abnormalResult = "";
    panicValue = "";
    comments = new ArrayList<String>();
  }

  /**
   * A null argument changes nothing. "12.5" sets valueStr and value = 12.5f, while "pos" sets only
   * valueStr and leaves value as it was.
   */
  public void setValue(String i_Value)
  {
    if (null != i_Value)
    {
      valueStr = i_Value;
      try
      {
        value = Float.valueOf(i_Value);
      }
      catch (Exception x)
      {

      }
    }
  }

  public void setMinValue(String i_MinValue)
  {
    if (null != i_MinValue)
    {
      minValueStr = i_MinValue;
      try
      {
        minValue = Float.valueOf(i_MinValue);
      }
      catch (Exception x)
      {

      }
    }
  }

  public void setMaxValue(String i_MaxValue)
  {
    if (null != i_MaxValue)
    {
      maxValueStr = i_MaxValue;
      try
      {
        maxValue = Float.valueOf(i_MaxValue);
      }
      catch (Exception x)
      {

      }
    }
  }
  
  /**
   * True only when all three floats were parsed and the range is not 0..0. For example, min 3 and
   * max 3 passes, while min 0 and max 0 fails.
   */
  public boolean hasValidNumericValues() {
    return ((-1.0f != this.value) && (-1.0f != this.maxValue) && (-1.0f != this.minValue) && ((this.maxValue != this.minValue) || (0 != this.minValue)));
    
  }

  /**
   * Abnormal only when abnormalResult is exactly "1"; the empty default and any other code return
   * false.
   */
  @Override
  public boolean isExceptional() {
    return (null != abnormalResult) && (LabTestResult.ABNORMAL_RESULT.equals(abnormalResult));
  }

}
