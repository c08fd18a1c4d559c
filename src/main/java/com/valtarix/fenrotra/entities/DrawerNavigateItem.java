/*
 * Base for drawer menus that rank screens by recency. setScreenValuesMap turns last-use timestamps
 * into day counts per screen name, getScreenValueByScreenName reads them back, and subclasses
 * build their menus through updateDynamicActivitiesList and getGenericActivities. The activity
 * lists are final and returned as the same objects, so caller changes show here.
 */
package com.valtarix.fenrotra.entities;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

/**
 * Managing the drawer menu.
 *
 */
public abstract class DrawerNavigateItem extends SerializableEntity {

	protected final Map<String, Double> screenValueCalculateByRecentDate = new HashMap<String, Double>();
	protected final ArrayList<SubMenuType> basicActivities = new ArrayList<SubMenuType>(); 
	protected final ArrayList<SubMenuType> dynamicActivities = new ArrayList<SubMenuType>(); 
	protected final ArrayList<SubMenuType> genericActivities = new ArrayList<SubMenuType>(); 
	 
	@Override
	public void log(int logStatus){
	}
	
	public ArrayList<SubMenuType> getBasicActivities(){
		return basicActivities;
	}
	
	public ArrayList<SubMenuType> getDynamicActivities(){
		return dynamicActivities;
	}
	
	public abstract ArrayList<SubMenuType> getGenericActivities();
	
	public abstract void updateDynamicActivitiesList(ArrayList<Entry<String, Double>> screenValueCalculateByRecentDateSorted
			, Activity activity);
	

	/**
	 * Stores for each screen the number of days since its last use (at least 1).
	 */
	public void setScreenValuesMap(ArrayList<Entry<String, Long>> results) {
		// Each value is a last-use time in epoch milliseconds; TimeUnit truncates the elapsed time
		// to whole days, so 36 hours gives 1 and 10 minutes gives 0, which the clamp raises to 1.
		// A repeated key keeps the last entry.
		for (Iterator<Entry<String, Long>> iterator = results.iterator(); iterator.hasNext();) {
			Entry<String, Long> entry = iterator.next();
			String key = entry.getKey();
			Long value = entry.getValue();
			double newScreenValue = TimeUnit.DAYS.convert(System.currentTimeMillis() - value, TimeUnit.MILLISECONDS);
			screenValueCalculateByRecentDate.put(key, (newScreenValue < 1) ? 1 : newScreenValue);
		}	
	}

	public Double getScreenValueByScreenName(String screenName) {
		// Screens never recorded return 0, which stays distinct from recorded screens because
		// those are stored as at least 1.
		return (screenValueCalculateByRecentDate.get(screenName) == null) ? (double) 0 : screenValueCalculateByRecentDate.get(screenName);
	}	
	
}
