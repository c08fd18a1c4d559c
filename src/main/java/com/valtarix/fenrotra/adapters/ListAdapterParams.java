/*
 * Serializable parameter entity with no fields, whose log override writes nothing at any level.
 */
package com.valtarix.fenrotra.adapters;

import com.valtarix.fenrotra.entities.SerializableEntity;

public class ListAdapterParams extends SerializableEntity {

    private static final long serialVersionUID = 7401756843147872217L;

    @Override
    public void log(int androidLogLevel) {

    }
}
