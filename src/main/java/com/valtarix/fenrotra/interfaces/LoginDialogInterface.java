package com.valtarix.fenrotra.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * Called once sign-in succeeds, with the calling class and its call parameters, so the action that
 * needed login can be resumed.
 */
public interface LoginDialogInterface 
{
	/**
	 * 
	 * @param context the signing in screen refference
	 * @param wasAlreadyLoggedIn true if the user was already logged in, so no new login took place
	 * @param nextActivityToStart the class which called for the Login screen, this means - in which class refference The initial method that the call come from
	 * @param extras the parameters that where on the called method when requested to open the Login screen
	 */
	public boolean afterSuccessfulLogin(Context context, boolean wasAlreadyLoggedIn, Class<?> nextActivityToStart, Map<String, ?> extras);
}
