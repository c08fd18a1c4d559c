/*
 * Holds the patient app's reference lists: areas, cities, doctor specialties and medical center
 * types. It reports itself as not the doctor app. loadStaticData starts one server request for a
 * RequestType and registers this object as its listener. connectionFinished then matches the reply
 * to the request it answers and copies the returned objects into the typed array for that kind.
 * restoreFields rebuilds the same arrays from a Bundle, and the city readers below depend on
 * _cities having been filled by one of these two paths.
 */
package com.valtarix.fenrotra;

import android.content.Context;
import android.os.Bundle;

import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.StaticDataServletConnector;
import com.valtarix.fenrotra.entities.Area;
import com.valtarix.fenrotra.entities.City;
import com.valtarix.fenrotra.entities.DoctorSpecialty;
import com.valtarix.fenrotra.entities.DrawerNavigateItem;
import com.valtarix.fenrotra.entities.MedicalCenterType;
import com.valtarix.fenrotra.entities.PatientsDrawerNavigateItem;
import com.valtarix.fenrotra.entities.Pharmacy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MevutachimStaticDataManager extends StaticDataManager implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * This class assigns it only from a GET_CITIES reply or in restoreFields.
	 */
	public City[] _cities;
	protected DoctorSpecialty[] _doctorSpecialties;
	protected MedicalCenterType[] _medicalCenterTypes;
	
	private City[] _fullCities;
	
	public Pharmacy[] pharmacies;
	
	public MevutachimStaticDataManager(Context _applicationContext)
	{
		super((FenrotraApplication)_applicationContext);
	}
	
	@Override
	public boolean isDoctorApplication()
	{
		return false;
	}

	@Override
	public boolean isMevutachimApplication()
	{
		return true;
	}
	
	/**********
	 * Get the cities list, filtered by the given area code.
	 * @param ctx
	 * @param areaCode
	 * @return City[] of the cities belonging to the given area. If areaCode is null or the default value, returns the full cities list.
	 */
	@Override
	public City[] getCitiesByAreaCode(Context ctx, String areaCode)
	{
		City[] citys;
		// Filters only when a real code is given; null or the default string resource both fall
		// through to the whole list. Example: with cities in areas 5, 3 and 5 and areaCode "5",
		// the two area-5 cities are returned in their original order.
		if (areaCode != null && !ctx.getString(R.string.city_contents_default).equals(areaCode))
		{
			List<City> citiesByAreaCode = new ArrayList<City>();
			for (City c : _cities)
			{
				if (c.getAreaCode().equals(areaCode))
				{
					citiesByAreaCode.add(c);
				}
			}
			citys = citiesByAreaCode.toArray(new City[citiesByAreaCode.size()]);
		}
		else
		{
			// Returns the _cities array itself rather than a copy.
			citys = getCities();
		}
		return citys;
	}
	
	public ArrayList<String> filterPharmacyByArea(Context ctx,Pharmacy[] pharmacies,
	        String areaName)
	{
       
        ArrayList<String> filtered= new ArrayList<String>();
        // A null code from getAreaCode makes getCitiesByAreaCode return every city, so all
        // pharmacies in known cities then match.
        String areaCode =  this.getAreaCode(areaName);
        City[] cities = this.getCitiesByAreaCode(ctx, areaCode);
        
        for(Pharmacy pharm:pharmacies)
        {
            for(City city:cities)
            {
                // Matches on exact city name text; a pharmacy's name is added once per matching
                // city, and results keep the order of the pharmacies array.
                if(pharm.city.equals(city.getCityName()))
                {
                        filtered.add(pharm.name);
                }
            }
        }
        return filtered;
    }
	
	@Override
	void loadStaticData(RequestType rt)
	{
		super.loadStaticData(rt);
		// A new connector is created per request and reports back through connectionFinished on
		// this object.
		StaticDataServletConnector sc = new StaticDataServletConnector(rt.getRequest(), false);
		sc.addListener(this);
		sc.connect();
	}

	@Override
	public void connectionFinished(ServletConnector connector, boolean success, Object data)
	{
		super.connectionFinished(connector, success, data);
		StaticDataServletConnector sdsc = (StaticDataServletConnector) connector;
		// When the status check reports an error, nothing is stored and every array keeps its
		// previous contents.
		if (((MeuhedetServletConnector) connector).checkStatusAndShowError()) 
		{
			return;
		}
		// Dispatch is by the request string that was sent, so each reply replaces only the array
		// of its own kind, and a reply for any other request changes none of them.
		if (sdsc._requestValue.equals(RequestType.GET_AREAS.getRequest()))
		{
			Object[] responseData = (Object[]) sdsc.getResponseData();
			// A fresh array is built for each reply, so a reply with zero items leaves an empty
			// array rather than null.
			_areas = new Area[responseData.length];
			for (int i = 0; i < responseData.length; ++i)
				_areas[i] = (Area) responseData[i];
		}
		else if (sdsc._requestValue.equals(RequestType.GET_CITIES.getRequest()))
		{
			Object[] responseData = (Object[]) sdsc.getResponseData();
			_cities = new City[responseData.length];
			for (int i = 0; i < responseData.length; ++i)
				_cities[i] = (City) responseData[i];
		}
		else if (sdsc._requestValue.equals(RequestType.GET_SPECIALTIES.getRequest()))
		{
			Object[] responseData =  (Object[]) sdsc.getResponseData();
			_doctorSpecialties = new DoctorSpecialty[responseData.length];
			for (int i = 0; i < responseData.length; ++i)
				_doctorSpecialties[i] = (DoctorSpecialty) responseData[i];
		}
		else if (sdsc._requestValue.equals(RequestType.GET_MEDICAL_CENTER_TYPES.getRequest()))
		{
			Object[] responseData = (Object[]) sdsc.getResponseData();
			_medicalCenterTypes = new MedicalCenterType[responseData.length];
			for (int i = 0; i < responseData.length; ++i)
				_medicalCenterTypes[i] = (MedicalCenterType) responseData[i];
		}
	}

	@Override
	public void restoreFields(Bundle savedInstanceState)
	{
		super.restoreFields(savedInstanceState);
		// Counts are read first to size the arrays; a missing count key reads as 0 through
		// Bundle.getInt and gives an empty array. Each element is then read under its prefix plus
		// index, e.g. "cities0", "cities1".
		_cities = new City[savedInstanceState.getInt("number of cities")];
		_areas = new Area[savedInstanceState.getInt("number of areas")];
		_doctorSpecialties = new DoctorSpecialty[savedInstanceState.getInt("number of doctor specialties")];
		_medicalCenterTypes = new MedicalCenterType[savedInstanceState.getInt("number of medical center types")];
		int i;
		for (i = 0; i < _cities.length; ++i)
		{
			_cities[i] = (City) savedInstanceState.getSerializable("cities" + i);
		}
		for (i = 0; i < _areas.length; ++i)
		{
			_areas[i] = (Area) savedInstanceState.getSerializable("areas" + i);
		}
		for (i = 0; i < _doctorSpecialties.length; ++i)
		{
			_doctorSpecialties[i] = (DoctorSpecialty) savedInstanceState.getSerializable("doctor specialties" + i);
		}
		for (i = 0; i < _medicalCenterTypes.length; ++i)
		{
			_medicalCenterTypes[i] = (MedicalCenterType) savedInstanceState.getSerializable("medical center types" + i);
		}
		_numOfServletConnectorsFinished = savedInstanceState.getInt("number of servlets finished");
	}
	
	/**********
	 * This function should be called when there is need to free _fullCities static data.
	 */
	public void destroyFullCitiesDS()
	{
		// After this, getFullCities returns null until the field is assigned again.
		_fullCities = null;
	}
	
	public City[] getFullCities()
	{
		return _fullCities;
	}

	public City[] getCities()
	{
		return _cities;
	}

	public DoctorSpecialty[] getDoctorSpecialties()
	{
		return _doctorSpecialties;
	}
	
	public MedicalCenterType[] getMedicalCenterTypes()
	{
		return _medicalCenterTypes;
	}
	
	@Override
	protected DrawerNavigateItem getDrawerNavigateList()
	{
		// Created lazily on the first call and reused afterwards; passing null to
		// setDrawerNavigateList makes the next call build a new PatientsDrawerNavigateItem.
		return (drawerNavigateItem == null) ? (drawerNavigateItem = new PatientsDrawerNavigateItem()) : drawerNavigateItem;
	}

	@Override
	protected void setDrawerNavigateList(DrawerNavigateItem item) 
	{
		 drawerNavigateItem = item;
	}

}
