package com.valtarix.fenrotra.entities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Used for sending and receiving the details of appointments
 *
 */
public class AppointmentDetails implements Serializable {

    private static final long serialVersionUID = 748747257135586147L;

    public long diaryRecordIndex;

    public String patientId;
    public String startingTime;
    public String endingTime;
    public String address;
    public String doctorName;
    public String doctorSpecialty;
    public String date;
    public String doctorIndex;

    /**
     * Retrieves the starting time of the appointment in milliseconds.
     *
     *
     * @param day Selected day
     * @param time Selected time.
     * @return Time in milliseconds.
     */
    public static long getStartingTimeInMillis(String[] day, String[] time) {
        // Seconds and milliseconds are cleared, so the result falls exactly on the minute.
        Calendar startTimeCal = Calendar.getInstance();
        // day holds day, month and year, and time holds hour and minute, all as decimal strings. A
        // short array or a non-number throws.
        startTimeCal.set(Calendar.DATE, Integer.parseInt(day[0]));
        // Input months are 1-based and Calendar months are 0-based, so "3" becomes index 2.
        startTimeCal.set(Calendar.MONTH, Integer.parseInt(day[1]) - 1);
        startTimeCal.set(Calendar.YEAR, Integer.parseInt(day[2]));
        startTimeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        startTimeCal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        startTimeCal.set(Calendar.SECOND, 0);
        startTimeCal.set(Calendar.MILLISECOND, 0);

        return startTimeCal.getTime().getTime();
    }

    /**
     * Retrieves the end time of the appointment in milliseconds.
     *
     *
     * @param day Selected day
     * @param time Selected time.
     * @return Time in milliseconds.
     */
    public static long getEndingTimeInMillis(String[] day, String[] time) {
        // Same steps as getStartingTimeInMillis; the caller passes the end time in time.
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.set(Calendar.DATE, Integer.parseInt(day[0]));
        endTimeCal.set(Calendar.MONTH, Integer.parseInt(day[1]) - 1);
        endTimeCal.set(Calendar.YEAR, Integer.parseInt(day[2]));
        endTimeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        endTimeCal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        endTimeCal.set(Calendar.SECOND, 0);
        endTimeCal.set(Calendar.MILLISECOND, 0);

        return endTimeCal.getTime().getTime();
    }

    /**
     * Uses the doctor index and the time of the appointment to create a unique index
     * for the event in the android calendar.
     *
     *
     * @return Unique index for the calendar event.
     */
    public static long createDiaryIndex(Context context, String doctorIndex, String[] appointmentTime) {
        // Takes the first three characters, or all of them if doctorIndex is shorter.
        String doctorIndexFirstDigits = doctorIndex.substring(0, doctorIndex.length() < 3 ? doctorIndex.length() : 3);
        // For example, "12345" with {"09","30"} gives "1230930", which parses to 1230930. A
        // non-digit anywhere throws NumberFormatException.
        String diaryIndexString = doctorIndexFirstDigits + appointmentTime[0] + appointmentTime[1];
        long diaryIndex = Long.parseLong(diaryIndexString);
        while (!checkValidity(context, diaryIndex++));

        return --diaryIndex;
    }

    public static long getDiaryIndex(Context context, String doctorIndex, String[] day, String[] startTime, String[] endTime) {
        // The result is one below the id returned by createDiaryIndex.
        long diaryIndex = AppointmentDetails.createDiaryIndex(context, doctorIndex, startTime);
        diaryIndex--;

        return diaryIndex;
    }

    /**
     * Checks to see if the created unique index is valid. This is done by matching it against existing
     * events in the calendar.
     *
     *
     * @param id     Unique Id created.
     * @return Validation check.
     */
    private static boolean checkValidity(Context context, long id) {
        boolean ret = true;

        ContentResolver contentResolver = context.getContentResolver();
        // Reads the _id of every event in the calendar provider and scans them one by one.
        Cursor cursor = contentResolver.query(Uri.parse("content://com.android.calendar/events"), new String[]{"_id"}, null, null, null);
        // A null or empty cursor leaves ret true, so the id counts as free.
        if ((cursor != null) && cursor.moveToFirst()) {
                int numOfRecords = cursor.getCount();
                for (int i = 0; i < numOfRecords; i++) {
                    if (cursor.getLong(0) == id) {
                        ret = false;
                        break;
                    }

                    cursor.moveToNext();
                }
        }

        // Closes the cursor on every path, including after the break.
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }
}
