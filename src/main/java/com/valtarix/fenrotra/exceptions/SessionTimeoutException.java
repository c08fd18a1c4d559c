/*
 * Unchecked exception with no message or cause; its type alone carries the meaning for whoever
 * catches it.
 */
package com.valtarix.fenrotra.exceptions;

public class SessionTimeoutException extends RuntimeException {

	public SessionTimeoutException() {
	}
}
