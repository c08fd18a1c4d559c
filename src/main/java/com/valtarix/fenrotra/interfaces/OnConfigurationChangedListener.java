package com.valtarix.fenrotra.interfaces;

/**
 * getConfigChangeTypes lists the ActivityInfo change constants this listener is meant to handle.
 */
public interface OnConfigurationChangedListener 
{
	/**
	 * @return an array with all the constants from android.content.pm.ActivityInfo to define what kind of Changes that the implement of this interface is listen to
	 */
	public int[] getConfigChangeTypes();
	
	/**
	 * Behavior to perform after a configuration changed catch had happened
	 */
	public void onConfigurationChanged(int newConfigChange);

}
