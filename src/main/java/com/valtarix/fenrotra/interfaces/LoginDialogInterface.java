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
	 * @param instantiateClassRefference the signing in screen refference
	 * @param isLoginOnExcvperation is the login screen is logging in after an exception in loading data
	 * @param clsMainMethodView the class which called for the Login screen, this means - in which class refference The initial method that the call come from
	 * @param mainMethodViewcallParametros the parameters that where on the called method when requested to open the Login screen
	 */
	public boolean afterSuccessfulLogin(Context instantiateClassRefference, boolean isLoginOnExcvperation, Class<?> clsMainMethodView, Map<String, ?> mainMethodViewcallParametros);
}
