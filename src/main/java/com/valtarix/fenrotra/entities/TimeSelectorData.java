/*
 * Holds a search filter's state: either a set of checked weekdays or a date range, and either a
 * time-of-day preset or an hour range. The constructor starts with every day checked, today as
 * both dates and the whole day. numOfCheckedDays is stored beside checkedDays rather than derived
 * from it, and obtainDays relies on it. The Shabbat observance preference from PreferencesAccessor
 * limits the active days to the first six. override copies another instance's choices in place and
 * leaves the day labels alone.
 */
package com.valtarix.fenrotra.entities;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Log;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeSelectorData extends SerializableEntity
{
    /**
     * Values for selectedDaysSearchOption.
     */
    public static final int SEARCH_BY_DAYS_OPTION = 0;
    public static final int SEARCH_BY_DATES_OPTION = 1;

    /**
     * Values for selectedTimesSearchOption.
     */
    public static final int SEARCH_BY_ALL_DAY     = 0;
    public static final int SEARCH_BY_BEFORE_NOON = 1;
    public static final int SEARCH_BY_AFTER_NOON  = 2;
    public static final int SEARCH_BY_HOURS       = 3;

    /**
     * Seven labels, one per checkedDays index, which getDaysData joins for display.
     */
    private final String[] _daysStrings;

    public int selectedDaysSearchOption;
    /**
     * A final reference that always has seven entries; override copies into it instead of
     * replacing it.
     */
    public final boolean[] checkedDays;
    public String startDate;
    public String endDate;

    public int selectedTimesSearchOption;
    public String startHour;
    public String endHour;

    /**
     * Set by the constructor, override and setShabbathObservance, never recomputed from
     * checkedDays; obtainDays treats 7 as every day.
     */
    public int numOfCheckedDays;

    @SuppressLint( "SimpleDateFormat" )
    public TimeSelectorData()
    {
        _daysStrings = new String[]{ "\u05D0", "\u05D1", "\u05D2", "\u05D3", "\u05D4", "\u05D5", "\u05E9" };

        selectedDaysSearchOption = SEARCH_BY_DAYS_OPTION;
        checkedDays = new boolean[7];

        for( int i = 0; i < 7; ++i )
        {
            checkedDays[i] = true;
        }

        // Today at midnight in the default time zone; only the day, month and year are formatted,
        // so zeroing the time does not change the text.
        Calendar c = new GregorianCalendar();
        c.set( Calendar.HOUR_OF_DAY, 0 );
        c.set( Calendar.MINUTE, 0 );
        c.set( Calendar.SECOND, 0 );
        Date d = c.getTime();

        startDate = new SimpleDateFormat( "dd/MM/yy" ).format( d );
        endDate = startDate;

        selectedTimesSearchOption = SEARCH_BY_ALL_DAY;
        startHour = "00:00";
        endHour = "23:59";

        // Starts at 6 under Shabbat observance although all seven flags are true, so the count
        // covers only the first six days.
        numOfCheckedDays = PreferencesAccessor.getInstance().getShabbatObservance() ? 6 : 7;
    }

    public void override( TimeSelectorData tsd )
    {
        selectedDaysSearchOption = tsd.selectedDaysSearchOption;
        // Copies exactly seven flags into the existing array, so the source array must have at
        // least seven.
        System.arraycopy( tsd.checkedDays, 0, checkedDays, 0, 7 );
        startDate = tsd.startDate;
        endDate = tsd.endDate;
        selectedTimesSearchOption = tsd.selectedTimesSearchOption;
        startHour = tsd.startHour;
        endHour = tsd.endHour;
        numOfCheckedDays = tsd.numOfCheckedDays;
    }

    /**
     * Inserts "20" before the last two characters, turning a dd/MM/yy string into dd/MM/yyyy.
     * Input shorter than two characters makes insert throw.
     */
    public String convertYYToYYYY( String yyDate )
    {
        StringBuilder date = new StringBuilder( yyDate );
        date.insert( yyDate.length() - 2, "20" );
        return date.toString();
    }

    /**
     * Reads the preference again rather than using numOfCheckedDays, so under observance index 6
     * is never listed even if set. Each label gets a trailing comma and space, which obtainDays
     * strips.
     */
    private String getDaysData()
    {
        StringBuilder daysSB = new StringBuilder( "" );

        int numOfActiveCheckBoxes = PreferencesAccessor.getInstance().getShabbatObservance() ? 6 : 7;
        for( int i = 0; i < numOfActiveCheckBoxes; ++i )
        {
            if( checkedDays[i] )
            {
                daysSB.append( _daysStrings[i] ).append( ", " );
            }
        }

        return daysSB.toString();
    }

    @Override
    public void log( int level )
    {
        Log.d( getClass().getName(), "selectedDaysSearchOption = " + selectedDaysSearchOption );
        for( int i = 0; i < 7; ++i )
        {
            Log.d( getClass().getName(), "checkedDays[" + i + "] = " + checkedDays[i] );
        }
        Log.d( getClass().getName(), "startDate = " + startDate );
        Log.d( getClass().getName(), "endDate = " + endDate );
        Log.d( getClass().getName(), "selectedTimesSearchOption = " + selectedTimesSearchOption );
        Log.d( getClass().getName(), "startHour = " + startHour );
        Log.d( getClass().getName(), "endHour = " + endHour );
        Log.d( getClass().getName(), "numOfCheckedDays = " + numOfCheckedDays );
    }

    public String obtainDays( Resources rsc )
    {
        // Stays empty when selectedDaysSearchOption is neither constant.
        String days = "";

        if( selectedDaysSearchOption == SEARCH_BY_DAYS_OPTION )
        {
            // Seven shows the resource prompt in place of a label list.
            if( numOfCheckedDays == 7 )
            {
                days = rsc.getString( R.string.all_days_selected_prompt );
            }
            else
            {
                days = getDaysData();
                // Drops the final ", "; at least one active day must be checked, or the empty
                // string makes substring(0, -2) throw.
                days = days.substring( 0, days.length() - 2 );
            }
        }
        else if( selectedDaysSearchOption == SEARCH_BY_DATES_OPTION )
        {
            // The two dates are joined by a hyphen as stored, without century expansion.
            days = startDate + "-" + endDate;
        }

        return days;
    }

    public void setShabbathObservance()
    {
        // Does nothing when index 6 is already off, so the count is not recounted then.
        if( checkedDays[6] )
        {
            checkedDays[6] = false;
            // Recounted, as data made under Shabbat observance counts six with index 6 still set.
            numOfCheckedDays = 0;
            for( int i = 0; i < 6; ++i )
            {
                if( checkedDays[i] ) ++numOfCheckedDays;
            }

            // Reselects all six days when none is left. For example, with only index 6 checked,
            // the result is indices 0 to 5 checked and a count of 6.
            if( numOfCheckedDays == 0 )
            {
                for( int i = 0; i < 6; ++i )
                {
                    checkedDays[i] = true;
                }
                numOfCheckedDays = 6;
            }
        }
    }

}
