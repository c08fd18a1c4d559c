/*
 * Prescription record for an expandable list with two kinds of sameness: list matching by
 * prescription id, and equals by date and time.
 */
package com.valtarix.fenrotra.entities;

/**
 * Holds the data of a single prescription
 */
public class Prescription extends ExpandableListViewEntry {
	private static final long serialVersionUID = 1726471867178621472L;
	public String prescriptionId							=	null;
	public String date					                	=	null;
	public String time										=	null;
	public String doctor									=	null;
	public String itemId									=	null;
	public String itemDesc									=	null;
	public String RPTGeneral								= 	null;
	public String RPTSequence								=	null;
	public String status									=	null;
	public String itemIndex									=	null;
	public String recordNumber								=	null;
	
	/**
	 * (non-Javadoc)
	 * @see com.valtarix.fenrotra.entities.ExpandableListViewEntry#equalsItemsInList(com.valtarix.fenrotra.entities.ExpandableListViewEntry)
	 */
	@Override
	public boolean equalsItemsInList(ExpandableListViewEntry comparee) {
		// Requires comparee to be a Prescription and this prescriptionId to be non-null; all other
		// fields are ignored.
		return (this.prescriptionId.equals(((Prescription)comparee).prescriptionId));
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals (Object obj) {
    	// Two prescriptions with the same date and time are equal even when their ids differ. obj
    	// must be a non-null Prescription, and date and time must be set.
    	return (this.date.equals(((Prescription)obj).date)  && this.time.equals(((Prescription)obj).time));
	}
	
}
