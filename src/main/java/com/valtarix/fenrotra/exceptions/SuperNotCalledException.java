/*
 * Unchecked exception whose message names the runtime class of the given object and the method
 * that should have called super.
 */
package com.valtarix.fenrotra.exceptions;

public class SuperNotCalledException extends RuntimeException {
		
    public SuperNotCalledException(Object object, String methodName)
    {
        // object must be non-null because getClass() is called on it; with methodName "onResume"
        // the text ends "did not call through to super.onResume()".
        super("Class "+object.getClass().toString()+" did not call through to super."+methodName+"()");
    }
}
