/*
 * Adds, removes and retrieves the user's favorite providers through the FavoritesManagement
 * servlet and keeps a process-wide cache of them. The cache is a static map from service type to
 * an ordered list of Searchable items, shared by every instance and reset by initData, which
 * initRequestParameters calls itself when the action is retrieve. During parsing,
 * processResponseHeader reads the expected NumResults, each start element is turned by tag name
 * into a typed Searchable and appended to the cache, and handleEndElement marks the data complete
 * once the count of parsed elements reaches that number.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.AlternativeMedicineClinicsSwipeableDetailsScreen;
import com.valtarix.fenrotra.BloodTakingPointsSwipeableDetailsScreen;
import com.valtarix.fenrotra.ClinicDetailsScreen;
import com.valtarix.fenrotra.DentalClinicsSwipeableDetailsScreen;
import com.valtarix.fenrotra.DoctorSwipeableDetailsScreen;
import com.valtarix.fenrotra.EmergencySwipeableDetailsScreen;
import com.valtarix.fenrotra.MedicalCenterDetailsScreen;
import com.valtarix.fenrotra.MotherAndBabyCentersSwipeableDetailsScreen;
import com.valtarix.fenrotra.PharmacySwipeableDetailsScreen;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.BloodTakingPoint;
import com.valtarix.fenrotra.entities.Clinic;
import com.valtarix.fenrotra.entities.DentalClinic;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.EmergencyCenter;
import com.valtarix.fenrotra.entities.MedicalCenter;
import com.valtarix.fenrotra.entities.Pharmacy;
import com.valtarix.fenrotra.entities.Searchable;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The connector to the Favorite Management servlet
 */
public class FavoritesManagementServletConnector extends SessionBasedServletConnector {
    
    /** The name of the servlet */
    private static final String SERVLET_NAME = "FavoritesManagement";
    
    /** The name of the request parameter for choosing the type of action */
    public static final String REQ_PARAM_ACTION = "action";
    
    /** The name of the request parameter for the user's ID type */
    public static final String REQ_PARAM_ID_TYPE = "idType";
    
    /** The name of the request parameter for the user's ID number */
    public static final String REQ_PARAM_ID_NUMBER = "idNumber";
    
    /** The name of the request parameter for choosing the product type */
    public static final String REQ_PARAM_SERVICE_TYPE = "serviceType";
    
    /** The name of the request parameter for choosing the index number */
    public static final String REQ_PARAM_INDEX = "index";
    
    /** The name of the request parameter for choosing the begin search option */
    public static final String REQ_PARAM_SEARCH_OPTION = "searchOption";
    
    /** The value of the request parameter corresponding to the action of adding a new favorite item */
    public static final String ACTION_ADD_FAVORITE = "1";

    /** The value of the request parameter corresponding to the action of removing a favorite item */
    public static final String ACTION_REMOVE_FAVORITE = "3";
    
    /** The value of the request parameter corresponding to the action of retrieving the entire favorite list */
    public static final String ACTION_RETRIEVE_FAVORITES = "5";
    
    /** The string containing the value for choosing the type of action */
    public String inpAction = null;
    
    /** The string containing the value for choosing the product type */
    public String inpServiceType = null;
    
    /** The string containing the value for choosing the index number */
    public String inpIndex = null;
    
    /** The value for choosing the begin search option */
    public final String inpSearchOption = null;

    /**
     * Static and keyed by serviceType; LinkedHashMap keeps service types in the order they were
     * first seen, and getFavorites hands out this live map rather than a copy.
     */
    private static Map<String, List<Searchable>> favorites = new LinkedHashMap<String, List<Searchable>>(); 
    /**
     * Becomes true only after a reply has been parsed up to NumResults elements; initData resets
     * it.
     */
    private static boolean fullDataRetrieved = false;
    
    /**
     * Per-instance parse counters: curItemPos counts start elements seen, and numResults holds the
     * header's NumResults, 0 until it is parsed.
     */
    private int curItemPos;
    private int numResults;
    
    public static Map<String, List<Searchable>> getFavorites() {
        return favorites;
    }
    
    public static boolean isInFavorites(Searchable searchable) {
        // Looks up the list for the item's service type; membership uses the list's contains, so
        // it depends on how Searchable defines equals.
        List<Searchable> list = favorites.get(searchable.serviceType);
        return list != null && list.contains(searchable);
    }
    
    public static void initData() {
        // Replaces the map instead of clearing it, so a map obtained earlier from getFavorites
        // keeps its old contents.
        favorites = new LinkedHashMap<String, List<Searchable>>();
        fullDataRetrieved = false;
    }
    
    public static boolean isFavoritesDataAvailable() {
        return fullDataRetrieved;
    }
    /**
     * Constructor
     * @param showProgressDialog
     */
    public FavoritesManagementServletConnector(boolean showProgressDialog) {
        // Sets the inherited progress-dialog flag for this connector's request.
        _servletConnectorParams.showProgressDialog = showProgressDialog;
    }
    
    @Override
    protected String getMeuhedetServletName() {
        return SERVLET_NAME;
    }
    
    @Override
    protected Hashtable<String, String> initRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> params = super.initDefaultRequestParameters();

        super.checkAndAddParam(params, REQ_PARAM_ID_TYPE, sdm._userInfo.idType);
        super.checkAndAddParam(params, REQ_PARAM_ID_NUMBER, sdm._userInfo.id);
        super.checkAndAddParam(params, REQ_PARAM_ACTION, inpAction);
        // A retrieve empties the cache while the parameters are built, before the reply arrives,
        // so the reply rebuilds it and isFavoritesDataAvailable stays false until parsing
        // completes.
        if (ACTION_RETRIEVE_FAVORITES.equals(inpAction)) {
            initData();
        }
        super.checkAndAddParam(params, REQ_PARAM_SERVICE_TYPE, inpServiceType);
        super.checkAndAddParam(params, REQ_PARAM_INDEX, inpIndex);
        super.checkAndAddParam(params, REQ_PARAM_SEARCH_OPTION, inpSearchOption);
        super.checkAndAddParam(params, "username", sdm._username);
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        
        // numRecords is always sent as the fixed value 25.
        super.checkAndAddParam(params, "numRecords", 25);
        
        return params;
    }
    
    @Override
    protected void processResponseHeader(Attributes attributes) {
        super.processResponseHeader(attributes);
        int numOfAttrs = attributes.getLength();
        for (int i = 0; i < numOfAttrs; i++) {
            String localName = attributes.getLocalName(i);
            String val = attributes.getValue(i);
            if ("NumResults".equals(localName)) {
                // A missing or non-numeric NumResults leaves numResults unchanged, which is 0 for
                // a fresh instance.
                try {
                    numResults = Integer.parseInt(val);
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Every start element is counted, including tags that createResultInstance does not
        // recognise, so curItemPos tracks elements rather than stored items.
        ++curItemPos;
        // A DoctorsSearchServletConnector is created only to call its fillData(attributes,
        // searchable); the item's own fillData then reads the same attributes.
        DoctorsSearchServletConnector ssc = new DoctorsSearchServletConnector();
        Searchable currentSearchable = createResultInstance(qName);
        if (currentSearchable != null) {
            ssc.fillData(attributes, currentSearchable);
            currentSearchable.fillData(attributes);
            addToFavorites(currentSearchable);
        }
    }
    
    public void addToFavorites(Searchable searchable) {
        // Items without a serviceType are ignored, and duplicates are not checked, so adding the
        // same item twice stores it twice.
        if (searchable.serviceType != null) {
            List<Searchable> specificServiceTypeFavorites = favorites.get(searchable.serviceType);
            if (specificServiceTypeFavorites == null) {
                favorites.put(searchable.serviceType, specificServiceTypeFavorites = new LinkedList<Searchable>());
            }
            specificServiceTypeFavorites.add(searchable);
        }
    }
    
    public void removeFromFavorites(Searchable searchable) {
        if (searchable.serviceType != null) {
            List<Searchable> specificServiceTypeFavorites = favorites.get(searchable.serviceType);
            if (specificServiceTypeFavorites != null) {
                // Removes the first equal item; a list left empty stays in the map under its
                // service type.
                specificServiceTypeFavorites.remove(searchable);
            }
        }
    }
    
    @Override
    public void handleEndElement(String uri, String localName, String qName) {
        // Example: with NumResults=3 and three item elements, the end tag after the third start
        // leaves curItemPos at 3, equal to numResults, and the data is marked complete.
        if (curItemPos == numResults) {
            fullDataRetrieved = true;
        }
    }
    
    private Searchable createResultInstance(String tagName) {
        // Maps each known tag to its entity type, list title string, icon and details screen;
        // unknown tags are logged and return null, so handleStartElement stores nothing for them.
        Searchable ret = null;
        if ("Doctor".equals(tagName)) {
            ret = new Doctor();
            ret.titleId = R.string.menu_inner_text_search_1;
            ret.iconId = R.drawable.doctors_icon;
            ret.detailsActivityClass = DoctorSwipeableDetailsScreen.class;
        } else if ("Clinic".equals(tagName)) {
            ret = new Clinic();
            ret.titleId = R.string.menu_inner_text_search_2;
            ret.iconId = R.drawable.clinics_icon;
            ret.detailsActivityClass = ClinicDetailsScreen.class;
        } else if ("MedicalCenter".equals(tagName)) {
            ret = new MedicalCenter();
            ret.titleId = R.string.menu_inner_text_search_3;
            ret.iconId = R.drawable.institutes_icon;
            ret.detailsActivityClass = MedicalCenterDetailsScreen.class;
        } else if ("Pharmacy".equals(tagName)) {
            ret = new Pharmacy();
            ret.titleId = R.string.menu_inner_text_search_4;
            ret.iconId = R.drawable.pharmacy_icon;
            ret.detailsActivityClass = PharmacySwipeableDetailsScreen.class;
        } else if ("EmergencyCenter".equals(tagName)) {
            ret = new EmergencyCenter();
            ret.titleId = R.string.menu_inner_text_search_5;
            ret.iconId = R.drawable.emergency_icon;
            ret.detailsActivityClass = EmergencySwipeableDetailsScreen.class;
        } else if ("DentalClinic".equals(tagName)) {
            ret = new DentalClinic();
            ret.titleId = R.string.menu_inner_text_search_6;
            ret.iconId = R.drawable.dental_clinics_icon;
            ret.detailsActivityClass = DentalClinicsSwipeableDetailsScreen.class;
        } else if ("BloodLabs".equals(tagName)) {
            ret = new BloodTakingPoint();
            ret.titleId = R.string.menu_inner_text_search_7;
            ret.iconId = R.drawable.blood_taking_points_icon;
            ret.detailsActivityClass = BloodTakingPointsSwipeableDetailsScreen.class;
        } else if ("AlternativeMedicine".equals(tagName)) {
            // Alternative medicine and family health items have no subclass here and are created
            // as plain Searchable objects.
            ret = new Searchable();
            ret.titleId = R.string.menu_inner_text_search_8;
            ret.iconId = R.drawable.alternative_clinics_icon;
            ret.detailsActivityClass = AlternativeMedicineClinicsSwipeableDetailsScreen.class;
        } else if ("FamilyHealth".equals(tagName)) {
            ret = new Searchable();
            ret.titleId = R.string.menu_inner_text_search_9;
            ret.iconId = R.drawable.mother_and_baby_center_icon;
            ret.detailsActivityClass = MotherAndBabyCentersSwipeableDetailsScreen.class;
        } else {
            Log.d(getClass().getName(), "Unhandled XML tag type");
        }
        
        return ret;
    }
    
    @Override
    public Object getResponseData() {
        // Returns null; results are read through the static favorites map instead.
        return null;
    }
}
