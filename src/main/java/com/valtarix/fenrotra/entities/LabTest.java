/*
 * Holds the fields of one lab test, covering its doctor, medical center, patient and result status
 * as strings; getDoctorFullName joins the doctor's names and log writes most fields at debug
 * level.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/**
 * Entity which represents a lab test.
 */
public class LabTest extends SerializableEntity {

	/**
	 * Key string whose value matches the getDoctorFullName property name.
	 */
	public final static String DOCTOR_FULL_NAME = "doctorFullName";
	
	private static final long serialVersionUID = -3223786660408466725L;
	
	public String code;
	public String labelCode;
	public String date;
	public String doctorFirstName;
	public String doctorLastName;
	public String doctorLicense;
	public String medicalCenter;
	public String medicalCenterType;
	public String labDoctorLicense;
	public String patientName;
	public String patientPhone;
	public String labResultDate;
	public String statusView;
	public String abnormalColor;
	public String panicValue;
	public String allTestExecuted;
	public String treatmentStatus;
	public String patientId;
	public String patientIdType;
	
	/**
	 * Last name comes first with one space between, so last name A and first name B gives "A B"; a
	 * missing part prints as null, for example "null B".
	 */
	public String getDoctorFullName() {
		return doctorLastName + " " + doctorFirstName;
	}
	
	/**
	 * logStatus is not read; medicalCenterType, patientId and patientIdType are not among the
	 * fields written.
	 */
	@Override
	public void log(int logStatus){
		Log.d(this.getClass().getName(), "code = " +  code);
		Log.d(this.getClass().getName(), "labelCode = " +  labelCode);
		Log.d(this.getClass().getName(), "date = " +  date);
		Log.d(this.getClass().getName(), "doctorFirstName = " +  doctorFirstName);
		Log.d(this.getClass().getName(), "doctorLastName = " +  doctorLastName);
		Log.d(this.getClass().getName(), "doctorLicense = " +  doctorLicense);
		Log.d(this.getClass().getName(), "medicalCenter = " +  medicalCenter);
		Log.d(this.getClass().getName(), "labDoctorLicense = " +  labDoctorLicense);
		Log.d(this.getClass().getName(), "patientName = " +  patientName);
		Log.d(this.getClass().getName(), "patientPhone = " +  patientPhone);
		Log.d(this.getClass().getName(), "labResultDate = " +  labResultDate);
		Log.d(this.getClass().getName(), "statusView = " +  statusView);
		Log.d(this.getClass().getName(), "abnormalColor = " +  abnormalColor);
		Log.d(this.getClass().getName(), "panicValue = " +  panicValue);
		Log.d(this.getClass().getName(), "allTestExecuted = " +  allTestExecuted);
		Log.d(this.getClass().getName(), "treatmentStatus = " +  treatmentStatus);
	}
	
}
