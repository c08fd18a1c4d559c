/*
 * Adds one appointment slot's date, weekday, times and substitute to the doctor fields; splitDate
 * turns the slash-separated date string into numeric day, month and year.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/**
 * Entity which represents physician data on his upcoming meetings.
 *
 */
public class DoctorAppointment extends Doctor {
	
	private static final long serialVersionUID = 1010102295625281147L;
	
	public String date;
	public String day;
	public String startTime;
	public String endTime;
	public String substitutor;
	public String typeCode;
	public int hasSubstitutor;
	
	public int dayInMonth;
	public int month;
	public int year;
	
	@Override
	public void log(int logStatus){
		super.log(logStatus);
		Log.d(this.getClass().getName(), "date = " +  date);
		Log.d(this.getClass().getName(), "day = " +  day);
		Log.d(this.getClass().getName(), "startTime = " +  startTime);
		Log.d(this.getClass().getName(), "endTime = " +  endTime);
		Log.d(this.getClass().getName(), "hasSubstitutor = " +  hasSubstitutor);
		Log.d(this.getClass().getName(), "substitutor = " +  substitutor);
	}
	
	/**
	 * Reads the first three parts of date split on '/' as day, month and year, keeping the month
	 * as written rather than zero-based. Any failure, such as a null date or a non-numeric part,
	 * is printed and leaves the fields parsed before it already set.
	 */
	public void splitDate(){
		try {
			String[] dateParts = date.split("/");
			dayInMonth = Integer.parseInt(dateParts[0]);
			month = Integer.parseInt(dateParts[1]);
			year = Integer.parseInt(dateParts[2]);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
