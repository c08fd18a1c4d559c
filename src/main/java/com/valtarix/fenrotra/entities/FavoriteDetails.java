/*
 * Describes a favourite operation on an item; the unique id joins type and index with a hyphen, so
 * type doctor with index 42 gives doctor-42.
 */
package com.valtarix.fenrotra.entities;

public class FavoriteDetails {
	public String operation;
	public String type;
	public String index;
	public String uniqueId;
	
	public FavoriteDetails() {}
	
	public FavoriteDetails(String operation, String type, String index) {
		this.operation = operation;
		this.type = type;
		this.index = index;
		this.uniqueId = createUniqueId(type, index);
	}
	
	public static String createUniqueId(String type, String index) {
		return type + "-" + index;
	}
}
