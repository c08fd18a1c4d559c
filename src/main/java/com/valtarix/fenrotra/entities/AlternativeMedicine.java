/*
 * Marks alternative-medicine entries as Searchable results and adds no fields or behaviour of its
 * own.
 */
package com.valtarix.fenrotra.entities;

public class AlternativeMedicine extends Searchable {

}
