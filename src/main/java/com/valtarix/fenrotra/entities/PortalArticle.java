/*
 * Serializable article record with an id, a title and text and image URLs; its string form is the
 * title and log writes nothing.
 */
package com.valtarix.fenrotra.entities;

public class PortalArticle extends SerializableEntity {
	
	private static final long serialVersionUID = 2560464612209543100L;

	public String id;
	public String title;
	public String textUrl;
	public String imageUrl;
	
	@Override
	public String toString() {
		return title;
	}
	
	@Override
	public void log(int priority) {
	}
}
