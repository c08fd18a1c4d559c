package com.valtarix.fenrotra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.valtarix.fenrotra.connectivity.StartSessionServletConnector;
import com.valtarix.fenrotra.entities.AppointmentDetails;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Writes appointments to the device calendar and to app storage, removes calendar events, and
 * checks whether the calendar apps are disabled.
 */
public class CalendarAppointmentScheduler 
{
	/**
	 * Static field specifying local database name of calendars name field
	 */
	public static final String CALENDARS_DISPLAY_NAME_COLUMN_NAME_IN_LOW_API  = "displayName"; // Below API level 14
	public static final String CALENDARS_DISPLAY_NAME_COLUMN_NAME_IN_HIGH_API = "calendar_displayName"; // API level 14 and up
	
	public static final String CALENDARS_ID_COLUMN_NAME           = "_id";
	
	/**
	 * Static field specifying local database URI of calendars
	 */
	public static final String CALENDARS_URI                      = "content://com.android.calendar/calendars";

	/**
	 * Static field specifying local database URI of calendar events
	 */
	public static final String EVENTS_URI                         = "content://com.android.calendar/events";

	/**
	 * Name of calendar intent type.
	 */
    public static final String CALENDARS_INTENT_TYPE               = "vnd.android.cursor.item/event";
    
	/**
	 * Cached names and ids of the calendars found on the device.
	 */
	private static String _calNames[];
	/**
	 * _calIds and _calNames are parallel arrays, where index i describes the same calendar. They
	 * are filled lazily by initCalendarAppsData and stay null when no calendar is found, so the
	 * next use queries again.
	 */
	private static int _calIds[];
    
	/**
	 * Method for writing appointment details to DB
	 * 
	 * @param ctx
	 *            - current context
	 * @param ad
	 *            - appointment details
	 */
	private static void writeAppointmentToDatabase(Context ctx, AppointmentDetails ad) 
	{
		DeviceSettingsStorage dss;
		
		dss = DeviceSettingsStorage.getInstance(ctx);
		dss.setScheduledAppointment(ad);
	}
    
    /**
	 * Method for writing appointment details to calendar. The reminder is
	 * written differently depending on the OS version.
	 * 
	 * @param ctx
	 *            - current context
	 * @param ad
	 *            - appointment details
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void writeAppointmentToCalendar(final Context ctx, AppointmentDetails ad) 
	{
		int cal_id, reminder_time;
		ContentValues cv;
		String reminder_uri_string;
		Uri eventUri;

		StaticDataManager sdm = StaticDataManager.getInstance();

		if(_calIds == null || _calNames == null)
		{
			initCalendarAppsData(ctx);
		}
		
		// Parse date and time to convert them into milliseconds
		String dateSplit[] = ad.date.split("/"), hourMinuteStart[] = ad.startingTime
				.split(":"), hourMinuteEnd[] = ad.endingTime.split(":");

		// Converting the split date and times to epoch milliseconds is done in AppointmentDetails.
		long beginTime = AppointmentDetails.getStartingTimeInMillis(dateSplit, hourMinuteStart);
		long endTime   = AppointmentDetails.getEndingTimeInMillis(dateSplit, hourMinuteEnd);
		// This index becomes the event's _id and the reminder's EVENT_ID. deleteFromCalendar later
		// finds the event by the same value, so the three must stay equal.
		ad.diaryRecordIndex = AppointmentDetails.createDiaryIndex(ctx, ad.doctorIndex, hourMinuteStart);
		
		// Assigning calendar id to the phone known calendar. A phone without any
		// calendar gets no event.
		if (_calIds == null)
		{
			return;
		}
		cal_id = _calIds[0];

		// Insert event details into a sqlite database
		cv = new ContentValues();
		cv.put("calendar_id", cal_id);
		// The title is the prefix text, the doctor name, the specialty in parentheses and the
		// selected member's name, so currentlySelectedMemberInfo must be set.
		cv.put("title", ctx.getString(com.valtarix.fenrotra.lib.R.string.add_appointment_to_calendar_title) + " " + ad.doctorName + " ("
				+ ad.doctorSpecialty + ")"
				+ " עבור: "
				+ sdm.currentlySelectedMemberInfo.name);
		cv.put("eventLocation", ad.address);
		cv.put("dtstart", beginTime);
		cv.put("dtend", endTime);
		cv.put("hasAlarm", "1");
		cv.put("allDay", 0);
		cv.put("_id", ad.diaryRecordIndex);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			// The time zone is only added from API level 14 on, where CalendarContract expects it
			// for events that are not all-day.
			cv.put("eventTimezone", java.util.TimeZone.getDefault().getID());
		}

		// Insert event details into the calendar and get their corresponding URI.
		eventUri = ctx.getContentResolver().insert(Uri.parse(EVENTS_URI), cv);

		// Obtain event id
		final long eventID = Long.parseLong(eventUri.getLastPathSegment());
		
		((Activity)ctx).runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				Toast.makeText(ctx, com.valtarix.fenrotra.lib.R.string.message_saved_toast_message, Toast.LENGTH_LONG).show();
			}
		});
		
		// Insert a reminder one day (1440 minutes) before the appointment
		reminder_time = 1440;
		
		// From ICE_CREAM_SANDWICH on, this branch links the reminder
		// by diaryRecordIndex, while the older branch links it by the id parsed from the insert
		// URI.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			// Use the CalendarContract API.
			ContentValues values = new ContentValues();
			
			values.put(CalendarContract.Reminders.MINUTES, reminder_time);
			values.put(CalendarContract.Reminders.EVENT_ID, ad.diaryRecordIndex);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		    
			ctx.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
		}
			
		else 
		{
			// Older API levels: write to the reminders table directly.
			reminder_uri_string = "content://com.android.calendar/reminders";
			cv = new ContentValues();
			cv.put("event_id", eventID);
			cv.put("minutes", reminder_time);
			// The same alert method as used above.
			cv.put("method", CalendarContract.Reminders.METHOD_ALERT);
			ctx.getApplicationContext().getContentResolver().insert(Uri.parse(reminder_uri_string), cv);
		}
	}
	
	/**
	 * Method for querying mobile calendar apps:
	 * 1.	Query Uri for returning all calendars
	 * 2.	Save names of calendars found into the static private fields initialized.
	 */
	private static void initCalendarAppsData(Context ctx)
	{
		
		Cursor cur;
		ContentResolver cr;
		String calendarNamesColumnName;
		
		// The display-name column was renamed at API level 14, so the projection must match the
		// running OS.
		calendarNamesColumnName = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? CALENDARS_DISPLAY_NAME_COLUMN_NAME_IN_HIGH_API : CALENDARS_DISPLAY_NAME_COLUMN_NAME_IN_LOW_API; 
		cr  = ctx.getContentResolver();
		
		// Querying for available calendars in the phone. The columns of which information is desired from every such record are displayName and _id.
		cur = cr
				.query(Uri.parse(CALENDARS_URI), 
						new String[] { CALENDARS_ID_COLUMN_NAME,
						calendarNamesColumnName }, 
						null,
						null, 
						null);
	
		if (cur == null || !cur.moveToFirst()) 
		{
			// No info has been found.
			if (cur != null)
			{
				cur.close();
			}
			return;
		}
	
		// Save information about calendar names and ids.
		int numOfRecords = cur.getCount();
		
		_calNames = new String[numOfRecords];
		_calIds   = new int[numOfRecords];
		
		for (int count = 0; count < numOfRecords; count++) 
		{
			// Column 0 is _id and column 1 is the display name, following the projection order.
			_calIds[count]   = cur.getInt(0);                              // _id
			_calNames[count] = cur.getString(1);                           // displayName
			cur.moveToNext();
		}
		
		cur.close();
	}
	
	/**
	 * Method for checking whether all calendar apps are disabled.
	 */
	public static boolean areAllCalendarAppsDisabled(Context ctx)
	{
		String calendarPackages[];
		List<PackageInfo> packs;
        PackageInfo tempPackage;
        
        List<String> calNamesList;
        
        PackageManager packageManager;
        
        boolean areAllCalendarAppsDisabled;
        int i, numOfInstalledPackages, index;
        String appLabel;
        ApplicationInfo tempApplication;
        
        // Fills the cache first. Without any calendar, _calNames stays null and no matched app
        // exists, so the result is true.
        if(_calIds == null || _calNames == null)
        {
        	initCalendarAppsData(ctx);
        }
        
        if(_calNames == null)
        {
        	return true;
        }
        
		// Iterate over installed apps and find whether they are calendar apps.
		calendarPackages = new String[_calNames.length];
		packs = ctx.getPackageManager().getInstalledPackages(0);
        numOfInstalledPackages = packs.size();
        calNamesList = new ArrayList<String>();
        
	    Collections.addAll(calNamesList, _calNames);
	    packageManager = ctx.getPackageManager();
	    
        for(i = 0; i < numOfInstalledPackages; i++) 
        {
            tempPackage = packs.get(i);
            // Apps are matched by their visible label, not by package name. Only a label equal to
            // a calendar's display name counts.
            appLabel = tempPackage.applicationInfo.loadLabel(packageManager).toString();
            
            // If the app label matches a calendar name, save this calendar app's package name
            index = calNamesList.indexOf(appLabel);
            // indexOf returns the first match, so with duplicate calendar names only the first
            // gets a package. A later app with the same label overwrites the earlier package.
            if(index != -1)
            {
               calendarPackages[index] = tempPackage.packageName;
            }
        }
           
        // Starts as true, and one enabled matched app makes the result false. With no matched app,
        // the result is true.
        areAllCalendarAppsDisabled = true;
        
        // Iterate over calendar apps found and check them
        for(i = 0; i < _calNames.length; i++)
        {
        	try
        	{
	        	tempApplication = packageManager.getApplicationInfo(calendarPackages[i], 0); 
	        	
		        if(tempApplication.enabled)
		        {
		        		areAllCalendarAppsDisabled = false;
		        		break;
		        }
        	}
        	catch(PackageManager.NameNotFoundException exc)
        	{
        		// A package that is no longer installed counts as not enabled.
        		continue;
        	}
        }
        
        return areAllCalendarAppsDisabled;
	}
	
	/**
	 * Method for removing an event data from the Calendar upon cancellation of appointment from within the application.
	 * @param ctx - current context.
	 * @param diaryRecordIndex - diaryRecordIndex of the diary record selected.
	 */
	public static void deleteFromCalendar(Context ctx, long diaryRecordIndex)
	{
		Uri deleteUri;
		Uri eventUri;
		
		eventUri = Uri.parse(EVENTS_URI);
		// Relies on the event having been inserted with _id equal to diaryRecordIndex.
		deleteUri = ContentUris.withAppendedId(eventUri, diaryRecordIndex);
		ctx.getContentResolver().delete(deleteUri, null,  null);
	}
	
	/**
	 * This method is only for the case of the debug environment.
	 * It is here to clear up all data results from the previous runs of the application or simulation.
	 * @param ctx - current context.
	 */
	public static void clearCalendarEvents(Context ctx)
	{
		// This is only for clearing up debug mode data
		Cursor c;
		Uri eventUri, deleteUri;
		int numOfRecords;
		
		// If we are not in debug mode, do nothing !
		if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)
		{
			return;
		}
		
		// If we are required to return to release environment, do nothing !
		if(StartSessionServletConnector.isDebug() == false)
		{
			return;
		}
		
		eventUri = Uri.parse(EVENTS_URI);
		c = ctx.getContentResolver().query(eventUri,
				new String[] { CalendarContract.Events._ID }, null, null, null);
		
		if(c == null || !c.moveToFirst()) 
		{
			if(c != null)
			{
				c.close();
			}
			return;
		}
		
		// Delete data from calendar, also in debug mode.
		numOfRecords = c.getCount();
		
		for(int count = 0; count < numOfRecords; count++)
		{
			deleteUri = ContentUris.withAppendedId(eventUri, c.getLong(0));									
			ctx.getContentResolver().delete(deleteUri, null,  null);
			c.moveToNext();
		}
		
		c.close();
	}

	/**
	 * Method for clearing application database
	 */
	public static void clearDatabase(Context ctx)
	{
		DeviceSettingsStorage dss;
		
		dss = DeviceSettingsStorage.getInstance(ctx);
		dss.clearDatabase();
	}
	
	/**
	 * Summarizing method for writing appointment data from within the Application.
	 * @param ctx - current context.
	 * @param ad - appointment details.
	 */
	public static void writeAppointment(Context ctx, AppointmentDetails ad)
	{
		// The calendar write must come first, because it sets ad.diaryRecordIndex, which is then
		// stored. If the calendar write throws, nothing is stored.
		writeAppointmentToCalendar(ctx, ad);
		writeAppointmentToDatabase(ctx, ad);
	}
}
