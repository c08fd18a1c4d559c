package com.valtarix.fenrotra.interfaces;

/**
 * To implement by any screen element like layouts, WebViews, TextViews etc. that can be reinitialized , cleared, detached etc.
 *
 */
public interface IClearComponent {

	/**
	 * Resets the component to its initial state so it can be reused.
	 */
	public void initComponent();
	
	
}
