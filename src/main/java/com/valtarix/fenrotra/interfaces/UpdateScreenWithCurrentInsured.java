/*
 * Declares two callbacks: changeUser, whose flag tells whether the call came from a user dialog,
 * and refreshScreen.
 */
package com.valtarix.fenrotra.interfaces;

public interface UpdateScreenWithCurrentInsured {

	
	public void changeUser(boolean isFromUserDialog);
	
	
	public void refreshScreen();
	
}
