/*
 * Holds a city's code, its name and the code of the area it lies in, all set through setters after
 * construction; getDialogData exposes the name for dialog display and log writes all three fields
 * at debug level.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

/**
 * Entity that represents a city with its code and area code.
 */
public class City extends StaticDataEntity {

	private static final long serialVersionUID = 1021981815819779613L;
    private String _code;
    private String _cityName;
    /**
     * Links the city to an Area only through a matching code value; nothing here checks that such
     * an area exists.
     */
    private String _areaCode;

    public String getCode() {
        return _code;
    }

    public String getCityName() {
        return _cityName;
    }
    
    public String getAreaCode() {
    	return _areaCode;
    }

    public void setCode(String newCode) {
        _code = newCode;
    }

    public void setCityName(String newCityName) {
        _cityName = newCityName;
    }
    
    public void setAreaCode(String newAreaCode) {
    	_areaCode = newAreaCode;
    }

    @Override
	public String getDialogData(){
    	return getCityName();
    }
    
    @Override
	public void log(int logStatus){
    	Log.d(this.getClass().getName(), "code = " + _code);
    	Log.d(this.getClass().getName(), "name = " + _cityName);
    	Log.d(this.getClass().getName(), "area code = " + _areaCode);
    	
    }
}
