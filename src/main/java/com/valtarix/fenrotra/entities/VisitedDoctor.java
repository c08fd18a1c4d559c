/*
 * A serializable record of a past doctor visit: date, time, doctor details and address parts, plus
 * a string flag saying whether scheduling is allowed.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class VisitedDoctor extends SerializableEntity
{
    /**
     * Values for scheduleOption; because it is a String, compare with equals, not ==.
     */
    public static final String  ALLOWS_SCHEDULE        = "1";
    public static final String  DOES_NOT_ALLOW_SCHEDULE= "0";

    public String visitDate;
    public String visitTime;
    public String name;
    public String typeCode;
    public String type;
    public String city;
    public String street;
    public String house;
    public String doctorLicense;
    public String scheduleOption;

    private static final long serialVersionUID = 934770168318597092L;

    @Override
    public void log(int level)
    {
        Log.d(getClass().getName(), "visitDate = " + this.visitDate);
        Log.d(getClass().getName(), "visitTime = " + this.visitTime);
        Log.d(getClass().getName(), "name = " + this.name);
        Log.d(getClass().getName(), "typeCode = " + this.typeCode);
        Log.d(getClass().getName(), "type = " + this.type);
        Log.d(getClass().getName(), "city = " + this.city);
        Log.d(getClass().getName(), "street = " + this.street);
        Log.d(getClass().getName(), "house = " + this.house);
        Log.d(getClass().getName(), "doctorLicense = " + this.doctorLicense);
        Log.d(getClass().getName(), "scheduleOption = " + this.scheduleOption);
    }

    /**
     * Joins the non-empty parts as street, house, city with single spaces, and trim drops the
     * leading space when street is missing. For example, a null street, house "12" and city "Town"
     * give "12 Town"; all parts empty give "".
     */
    public String getAddress()
    {
        String address = "";
        if(this.street != null && !this.street.equals("")) {
            address += this.street;
        }
        if(this.house != null && !this.house.equals("")) {
            address += " " + this.house;
        }
        if(this.city != null && !this.city.equals("")) {
            address += " " + this.city;
        }

        return address.trim();
    }
}
