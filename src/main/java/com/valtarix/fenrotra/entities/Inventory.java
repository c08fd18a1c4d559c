/*
 * Holds a pharmacy's stock status for a destination: four named status counts plus an open-ended
 * list. city, phone, geoX and geoY come from Retrievable and are printed by log alongside the
 * fields declared here.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Inventory extends Retrievable {
	
	private static final long serialVersionUID = 92862796813273061L;
	
	public String destination;
	public String pharmacyId;
	public String pharmacyDesc;
	public String address;
	public String statCountA;
	public String statCountB;
	public String statCountC;
	public String statCountL;
	/**
	 * Final and initially empty; log prints each entry with its position, so item 0 is the first
	 * one added.
	 */
	public final List<String> statCounts = new ArrayList<String>();
	
	/**
	 * logStatus is not read; every line is written at debug level.
	 */
	@Override
	public void log(int logStatus){
		Log.d(this.getClass().getName(), "destination = " +  destination);
		Log.d(this.getClass().getName(), "pharmacyId = " +  pharmacyId);
		Log.d(this.getClass().getName(), "pharmacyDesc = " +  pharmacyDesc);
		Log.d(this.getClass().getName(), "city = " +  city);
		Log.d(this.getClass().getName(), "address = " +  address);
		Log.d(this.getClass().getName(), "phone = " +  phone);
		Log.d(this.getClass().getName(), "geoX = " +  geoX);
		Log.d(this.getClass().getName(), "geoY = " +  geoY);
		Log.d(this.getClass().getName(), "statCountA = " +  statCountA);
		Log.d(this.getClass().getName(), "statCountB = " +  statCountB);
		Log.d(this.getClass().getName(), "statCountC = " +  statCountC);
		Log.d(this.getClass().getName(), "statCountL = " +  statCountL);
		for (int i = 0, size = statCounts.size(); i < size; ++i)
			Log.d(this.getClass().getName(), "item " + i + " status = " + statCounts.get(i));
	}

}
