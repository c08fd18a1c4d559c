/*
 * Holds the app's custom permission names as string constants, grouped in a nested class for
 * lookup.
 */
package com.valtarix.fenrotra;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valtarix.fenrotra.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.valtarix.fenrotra.permission.MAPS_RECEIVE";
    }
}
