package com.valtarix.fenrotra.entities;

import java.io.Serializable;

/**
 * Base of every data object the servlets return: serializable, so that it can travel in an
 * Intent or a saved state, and able to write itself to the log.
 */
public abstract class SerializableEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Writes the entity's fields to the log.
	 * @param logLevel an android.util.Log priority
	 */
	public abstract void log(int logLevel);
}
