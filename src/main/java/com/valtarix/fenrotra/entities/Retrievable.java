/*
 * Place-like search result holding a name, type, street address, string coordinates, phones, fax,
 * and slots for opening days and remarks, with helpers that format it for display. The address
 * getters build on getStreetNameAndNumber through concatenateData. isLocationExists and
 * getPOSEntity turn the address and coordinates into a check and a POSEntityInfo. equals
 * identifies entries by index alone.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.util.Log;

import com.valtarix.fenrotra.lib.R;

import org.xml.sax.Attributes;

/**
 * Represents an entity that best viewed when displayed in a POS map. etc: Doctor, Lab, etc 
 */
public class Retrievable extends SerializableEntity
{
    private static final long serialVersionUID = 7526472295622776147L;
    /**
     * Fixed slot counts for the three final arrays; unfilled slots stay null and log skips them.
     */
    public static final int DAYS_ARRAY_SIZE = 10;
    public static final int DAYS_REMARKS_ARRAY_SIZE = 6;
    public static final int REMARKS_ARRAY_SIZE = 3;

    public String index = null;
    public String name = null;
    public String type = null;
    public String street = null;
    public String streetNumber = null;
    public String city = null;
    public String entrance = null;
    public String location = null;
    public String geoX = null;
    public String geoY = null;
    public String distance = null;
    public String phone = null;
    public String phone2 = null;
    public String phone3 = null;
    public String fax = null;
    public final String[] days = new String[DAYS_ARRAY_SIZE];
    public final String[] daysRemarks = new String[DAYS_REMARKS_ARRAY_SIZE];
    public final String[] remarks = new String[REMARKS_ARRAY_SIZE];
    
    @Override
    public void log(int priority){
		Log.d(this.getClass().getName(), "index=" + this.index);
		Log.d(this.getClass().getName(), "name=" + this.name);
		Log.d(this.getClass().getName(), "type=" + this.type);
		Log.d(this.getClass().getName(), "street=" + this.street);
		Log.d(this.getClass().getName(), "streetNumber=" + this.streetNumber);
		Log.d(this.getClass().getName(), "city=" + this.city);
		Log.d(this.getClass().getName(), "entrance=" + this.entrance);
		Log.d(this.getClass().getName(), "location=" + this.location);
		Log.d(this.getClass().getName(), "geoX=" + this.geoX);
		Log.d(this.getClass().getName(), "geoY=" + this.geoY);
		Log.d(this.getClass().getName(), "distance=" + this.distance);
		Log.d(this.getClass().getName(), "phone=" + this.phone);
		Log.d(this.getClass().getName(), "phone2=" + this.phone2);
		Log.d(this.getClass().getName(), "phone3=" + this.phone3);
		Log.d(this.getClass().getName(), "fax=" + this.fax);

		for (int i = 0; i < days.length; i++) {
			if (days[i] != null)
				Log.d(this.getClass().getName(), "days" + i + "=" + days[i]);
		}
		for (int i = 0; i < daysRemarks.length; i++) {
			if (daysRemarks[i] != null)
				Log.d(this.getClass().getName(), "daysRemarks" + i + "=" + daysRemarks[i]);
		}
		for (int i = 0; i < remarks.length; i++) {
			if (remarks[i] != null)
				Log.d(this.getClass().getName(), "remarks" + i + "=" + remarks[i]);
		}
    }
    
    public String getDisplayName(){
    	// Falls back to type only when name is null, so an empty name is still returned.
    	return name != null ? name : type;
    }
    
    public String getAddress()
    {
    	String address = getStreetNameAndNumber();
    	// Pieces join with one space: street "Main", number "5" and city "Town" give "Main 5
    	// Town", and a null city gives "Main 5".
    	address = concatenateData(address, city);
    	return address.trim();
    }
    
    public String getFullAddress()
    {
    	String address = getAddress();
    	address = concatenateData(address, "\u05d9\u05e9\u05e8\u05d0\u05dc");
    	return address.trim();
    }
    
    public String getAddressMultiLine()
    {
    	String address = getStreetNameAndNumber();
    	// The break keeps a space on each side, so "Main 5" and "Town" become "Main 5", space,
    	// break, space, "Town", because trim only strips the ends.
    	address = concatenateData(address, "\n");
    	address = concatenateData(address, city);
    	return address.trim();
    }
    
    private String concatenateData(String base, String dataPiece) {
		// Always adds a space, then adds the piece if it is non-null, so null or empty pieces
		// leave spaces that only the final trim removes, and only at the ends.
		base += " ";
    	if (dataPiece!=null)
    		base += dataPiece;
		return base;
	}
    
	public String getStreetNameAndNumber()
    {
    	String address = "";
    	address = concatenateData(address, street);
    	address = concatenateData(address, streetNumber);
    	return address.trim();
    }	
    
    public boolean isLocationExists()
    {
    	// getAddress is empty only when street, number and city are all null or blank, so any one
    	// of them is enough; otherwise both coordinate strings must be non-null.
    	return (    ! getAddress().equals("")       || 
    				(geoX != null && geoY != null) 
    			);
    }

    public POSEntityInfo getPOSEntity() 
    {
    	// The constructor parses geoX and geoY, so non-numeric coordinate text throws here.
    	POSEntityInfo p = new POSEntityInfo(this.geoX, this.geoY, this.street, this.streetNumber, this.city, this.location);
    	// isEmpty is cleared only when both coordinates are present, so this logs whenever a
    	// coordinate is missing, even if an address is known.
    	if (p.isEmpty)
    		Log.d(this.getClass().getName(), "getPOSEntity() : No coordinates or address are known for this Searchable entity");
    	
    	return p;
    }
	
    // do you have a phone number ?
    public boolean hasPhone() {
    	
    	// Checks phone only; phone2 and phone3 are ignored, and an empty string counts as a phone.
    	return (this.phone != null);
    }
    
    
    /**
     * @param ctx  In order to prompt in locale
     */
	public String getDistance(Context ctx){
		String distance = null;
		if(this.distance!=null) 
			if(this.distance.startsWith(".")){
				// With a leading dot, ".25" shows as "25" with the meters word, and ".12345" is
				// cut to "123".
				String msg = this.distance.substring(1);
				if( msg.length() > 3)
					msg = msg.substring(0,3);
				distance = msg + " " + ctx.getString(R.string.meters_prompt);
			} 
			else {
				// Otherwise the last two characters are dropped before the kilometers word, so
				// "12.5" gives "12"; a value shorter than two characters throws.
				distance = this.distance.substring(0,this.distance.length()-2); //removed digits
				distance = distance + " " + ctx.getString(R.string.kilometers_prompt);
			}		 				
		return distance;
	}

	
	
    /**
     * @return the string define the type of the Searchable Entity 
     */
    public String getType() {
    	return this.type;
    }
	
    @Override
    public boolean equals(Object other) {
    	// Identity is the index alone, and a null index makes the result false.
    	return (other != null && other instanceof Retrievable && this.index != null && this.index.equals(((Retrievable)other).index));
    }

	/**
	 * Does nothing here, so attributes passed to a plain Retrievable are ignored.
	 */
	public void fillData(Attributes attrs) { }
}
