/*
 * Gathers the details of one online request: status and dates, doctor contact data, request texts,
 * attached documents, medications and certificates.
 */
package com.valtarix.fenrotra.entities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Full details of an online request.
 */
public class FullOnlineRequest extends SerializableEntity {

	public int requestStatus;
	public String requestDate;
	public String requestStatusDescription;
	public String notesMessage;
	public String notesMessageDescription;
	public String createDate;
	public String closeDate;
	public String doctorName;
	public String doctorAD;
	public String doctorResidency;
	public String CRMNum;
	public String email;
	public String phone;
	public String availableMessage;
	public boolean isAvailable;
	public String sla;
	public String referenceRequestText;
	public String medicationsAdvanceRequestText;
	public  ArrayList<Document> documentArray;
	public ArrayList<RecentlyMedicationRequest> recentlyUsingMedications; 
	public String errorMedications;
	public  ArrayList<SicknessCertificateRequest> certificates;
	
	/**
	 * Starts as a list of three false flags; this class never changes them.
	 */
	public  ArrayList<Boolean> hasRequestArray = new ArrayList<Boolean>(Arrays.asList(false,false,false));
	/**
	 * Stays -1 until a results list instance is assigned; the notification flags below default to
	 * sending both email and SMS.
	 */
	public int listResultsInstanceId = -1;
	public boolean isMaleGender;
	public boolean sendEmail = true;
	public boolean sendSms = true;
	
	@Override
	public void log(int logStatus){
	}
}
