/*
 * Retrievable entry that subclasses must be able to compare against other list entries.
 */
package com.valtarix.fenrotra.entities;

public abstract class ExpandableListViewEntry extends Retrievable{

	private static final long serialVersionUID = 1L;

	public abstract boolean equalsItemsInList(ExpandableListViewEntry entry);
}
