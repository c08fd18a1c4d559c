package com.valtarix.fenrotra.entities;

/**
 * Entity which represents blood taking center
 */
public class BloodTakingPoint extends Searchable {

    /**
     * Only fixes the serialization id; all data comes from Searchable.
     */
    private static final long serialVersionUID = 8714089181424262613L;
}
