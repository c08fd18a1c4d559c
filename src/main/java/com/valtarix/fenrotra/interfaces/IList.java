package com.valtarix.fenrotra.interfaces;

/**
 * to implement by any list or grid (expandable list etc.) when we have to know an item has been clicked.
 */
public interface IList {
	/**
	 * some data pressed in list. The item can be set clicked after user press on item row, or when item is loaded during loading data procedure 
	 */
	public void setItemClicked(boolean isClicked);
	
}
