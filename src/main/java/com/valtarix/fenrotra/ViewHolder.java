/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.valtarix.fenrotra;

public class ViewHolder {}
