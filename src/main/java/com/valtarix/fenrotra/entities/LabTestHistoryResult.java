package com.valtarix.fenrotra.entities;

/**
 * Entity which represents LabTest result in historic results
 */
public class LabTestHistoryResult extends LabTestResult {

	private static final long serialVersionUID = 1735176013879831288L;
	
	/**
	 * Default to empty strings rather than null.
	 */
	public String testDate = "";
	public String stickerNumber = "";
	
	@Override
	public boolean isExceptional() {
		// Only the exact string "1" counts as exceptional; null or any other value gives false.
		return abnormalResult != null && abnormalResult.equals("1");
	}

}
