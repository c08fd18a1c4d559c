/*
 * A Searchable with no fields or behavior of its own.
 */
package com.valtarix.fenrotra.entities;

public class MotherAndBabyCenter extends Searchable
{

}
