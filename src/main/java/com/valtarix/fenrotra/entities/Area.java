/*
 * Holds a geographic area's code and name for static-data lists, both set through setters after
 * construction; getDialogData supplies the text a dialog shows for the entry.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/**
 * Entity which represents geographic area with its code.
 */
public class Area extends StaticDataEntity {

    private static final long serialVersionUID = 432197519752278613L;
    private String _areaName;
    private String _code;

    public String getCode() {
        return _code;
    }

    public String getAreaName() {
        return _areaName;
    }

    public void setCode(String newCode) {
        _code = newCode;
    }

    public void setAreaName(String newAreaName) {
        _areaName = newAreaName;
    }

    /**
     * Dialogs show the name, not the code, so this returns null if setAreaName was never called.
     */
    @Override
	public String getDialogData(){
    	return getAreaName();
    }
    
    /**
     * logStatus is not read; both lines are always written at debug level.
     */
    @Override
	public void log(int logStatus){
    	Log.d(this.getClass().getName(), "code = " + _code);
    	Log.d(this.getClass().getName(), "name = " + _areaName);
    }
}
