/*
 * Declares a list-screen adapter contract that displays data into a view, marks item clicks and
 * clears results, and also inherits the serialization preparation and restoration hooks.
 */
package com.valtarix.fenrotra.interfaces;

import android.view.View;

import java.io.Serializable;

public interface ListScreenAdapterInterface extends SerializationControlInterface {

	public boolean displayData(View view, boolean isSelectorSelected);
	
	public boolean displayData(Serializable[] neededValuesForLoadingData,View  adapterView,boolean isSelectorSelected);
	
	public void setItemClicked(boolean isClicked);
	
	public void clearResults();
	
}
