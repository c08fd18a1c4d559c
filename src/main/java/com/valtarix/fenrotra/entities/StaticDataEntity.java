/*
 * Base for serializable entries that supply the text a dialog shows for them.
 */
package com.valtarix.fenrotra.entities;

public abstract class StaticDataEntity extends SerializableEntity
{
    private static final long serialVersionUID = 8014427818158177913L;

    public abstract String getDialogData();
}
