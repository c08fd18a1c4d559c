/*
 * Holds a specialty name for static-data selection; getDialogData returns that name for display,
 * and log writes it at debug level without reading logStatus.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

public class DoctorSpecialty extends StaticDataEntity {

    private static final long serialVersionUID = 102218181500000613L;

    private String _specialtyName;

    public String getSpecialtyName() {
        return _specialtyName;
    }

    public void setSpecialtyName(String newSpecialtyName) {
        _specialtyName = newSpecialtyName;
    }
    
    @Override
	public String getDialogData(){
    	return getSpecialtyName();
    }
    
    @Override
	public void log(int logStatus){
    	Log.d(this.getClass().getName(), "specialtyName = " +  _specialtyName);
	}
}
