/*
 * Unchecked exception that always carries the same fixed message; neither the object nor the
 * method name passed in changes its text.
 */
package com.valtarix.fenrotra.exceptions;

public class AssociatedServiceNotAvailableException extends RuntimeException {

    public AssociatedServiceNotAvailableException(Object object, String methodName)
    {
        super("You must pass the Retrievable associated with this button in the " +
                "screen which contains it prior to the time when this button is visible.");
    }
}
