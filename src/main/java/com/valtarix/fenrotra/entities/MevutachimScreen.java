/*
 * An empty implementation of IScreenByApplication with no members of its own.
 */
package com.valtarix.fenrotra.entities;

import com.valtarix.fenrotra.interfaces.IScreenByApplication;

public class MevutachimScreen implements IScreenByApplication
{

}
