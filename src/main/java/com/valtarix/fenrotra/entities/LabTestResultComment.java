/*
 * A lab result row with nothing beyond the base type and test number.
 */
package com.valtarix.fenrotra.entities;

public class LabTestResultComment extends LabTestResultBase
{
  
  public LabTestResultComment() {
    super();
  }

}
