/*
 * Holds a point of sale's coordinates, street address and free-text location, built from string
 * fields and queried through the has* checks and the address formatters. Coordinates start at a
 * sentinel value, so hasCoordinates and hasInfo can tell set values from unset ones. The address
 * getters chain: each calls the previous one and adds one piece through concatenateData.
 */
package com.valtarix.fenrotra.entities;

public class POSEntityInfo {
	
	/**
	 * Sentinel compared by exact equality in hasCoordinates, so a coordinate parsed as exactly
	 * 1000 reads as unset.
	 */
	private static final double UNINITIALIZED_COORDINATE = 1000.0;
	private static final String UNINITIALIZED_STREET_NUM = "-1";
	private String _location;
	private double _longitude = UNINITIALIZED_COORDINATE;
	private double _latitude = UNINITIALIZED_COORDINATE;
	private String _street = "";
	private String _city = "";
	private String _streetNum = UNINITIALIZED_STREET_NUM;
	
	/**
	 * Only the full constructor clears this, and only when both coordinate strings are non-null;
	 * setLatitudeLongitude leaves it unchanged.
	 */
	public boolean isEmpty = true;
	
	// Default constructor
	public POSEntityInfo() {
		
	}

	// Constructor with all values
	public POSEntityInfo(String geoX, String geoY, String street,
			String streetNumber, String city, String location) {
		
		if (geoX != null && geoY != null) {
			// geoX goes to latitude and geoY to longitude. Non-numeric text throws
			// NumberFormatException before isEmpty changes.
			_latitude = Double.parseDouble(geoX);
			_longitude = Double.parseDouble(geoY);
			isEmpty = false;
		}
		
		if (street != null && city != null) {
			_street = street;
			// streetNumber is copied even when null, which replaces the default; concatenateData
			// skips a null piece.
			_streetNum = streetNumber;
			_city = city;
		}
		
		if (location != null)
			setLocation(location);
	}
	
	// Constructor with coordinates only
	public POSEntityInfo(String geoX, String geoY) {
		
		this(geoX, geoY, null, null, null, null);
		
	}
	
	public void setLatitudeLongitude(double latitude, double longitude) {
		_latitude = latitude;
		_longitude = longitude;
	}
	
	public double getLongitude() {
		return _longitude;
	}
	
	public double getLatitude() {
		return _latitude;
	}
	
	public String getStreet() {
		return _street;
	}
	
	public String getStreetNum() {
		return _streetNum;
	}
	
	public String getCity() {
		return _city;
	}
	
	public String getLocation() {
		return _location;
	}
	
	/**
	 * With no street set, the default number still appears: "" becomes " ", then "  -1", which
	 * trims to "-1".
	 */
	public String getStreetNameAndNumber() {
    	String address = "";
    	address = concatenateData(address, _street);
    	address = concatenateData(address, _streetNum);
    	return address.trim();
    }
	
	public String getAddress() {
    	String address = getStreetNameAndNumber();
    	address = concatenateData(address, _city);
    	return address.trim();
    }
    
    public String getFullAddress() {
    	String address = getAddress();
    	address = concatenateData(address, "\u05d9\u05e9\u05e8\u05d0\u05dc");
    	return address.trim();
    }
    
    private String concatenateData(String base, String dataPiece) {
		base += " ";
    	if (dataPiece!=null)
    		base += dataPiece;
		return base;
	}

	private void setLocation(String location) {
		_location = location;
	}
	
	public boolean hasCoordinates() {
		return (_latitude != UNINITIALIZED_COORDINATE && _longitude != UNINITIALIZED_COORDINATE);
	}
	
	public boolean hasAddress() {
		return (_street != null && _street.length() > 0 && _city != null && _city.length() > 0);
	}
	
	public boolean hasInfo() {
		return (this.hasCoordinates() || this.hasAddress());
	}
}
