package com.valtarix.fenrotra.entities;

/**
 * Entity which represents emergency center data.
 */
public class EmergencyCenter extends Searchable {

    /**
     * Only fixes the serialization id; all data comes from Searchable.
     */
    private static final long serialVersionUID = 2245916151622786147L;
}
