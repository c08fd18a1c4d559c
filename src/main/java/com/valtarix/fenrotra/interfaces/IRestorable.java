package com.valtarix.fenrotra.interfaces;

import android.os.Bundle;

/**
 * to implement by any view that can be restored from state when application relaunches
 */
public interface IRestorable 
{
	/**
	 * 
	 * @param bundle a Bundle object to store the data in
	 */
	public void saveState(Bundle bundle);
	
	/**
	 * 
	 * @param bundle the bundle to restore data from
	 */
	
	public void restoreState(Bundle bundle); 
}
