package com.valtarix.fenrotra.entities;

import com.valtarix.fenrotra.interfaces.IScreenByApplication;

/**
 * Doctor screen related data managing.
 */
public class DoctorsScreen implements IScreenByApplication {

}
