/*
 * Serializable record of a relative's name, id type, id, birth date and gender, all strings that
 * start null.
 */
package com.valtarix.fenrotra.entities;

import java.io.Serializable;

public class RelativeInfo implements Serializable {

	private static final long serialVersionUID = 1135779230528848968L;

	public String name = null;
	public String idType = null;
	public String id = null;
	public String birthDate = null;
	public String gender = null;
}
