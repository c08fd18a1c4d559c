package com.valtarix.fenrotra.entities;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity which represents clinic data (services).
 */
public class Clinic extends Searchable {

    private static final long serialVersionUID = 7388472294613786147L;

    public ArrayList<String> clinicServices;
    public ArrayList<String> doctorServices;

    /**
     * Retrieves the services from WS response.
     *
     *
     * @param data set by WebServices results.
     */
    @SuppressWarnings("unchecked")
    public void setServices(Object data) {
    	SparseArray<List<String>> results;
    	// The cast is unchecked. It fails only when data is not a SparseArray, and null passes the
    	// cast but throws at size().
    	try {
			results = (SparseArray<List<String>>)data;
		} catch (ClassCastException e) {
			Log.d(this.getClass().getName(), "connectionFinished() : Failed to cast the returned results");
			e.printStackTrace();
			// On a failed cast the previous service lists are kept unchanged.
			return;
		}
    	// Each successful call replaces both lists, so earlier results are discarded.
    	doctorServices = new ArrayList<String>();
    	clinicServices = new ArrayList<String>();
    		
    	int length = results.size();
    	for (int i = 0; i < length; ++i) {
    		int key = results.keyAt(i);
    		// Each value must be an ArrayList. A null value makes addAll throw.
    		ArrayList<String> list = (ArrayList<String>) results.get(key);
    		// Keys 1 and 2 hold doctor services, all others clinic services
    		if (key == 1 || key == 2)
    			doctorServices.addAll(list);
    		else
    			clinicServices.addAll(list);
    	}
    }
}
