/*
 * Builds a search form screen. onCreate inflates the subclass's layout into the bordered content
 * area, sets the secondary title and icon, and wires the subclass's extra field listeners and the
 * search button. A click copies the location selector's values to static state, takes a connector
 * from createServletConnector and lets the time selector add its parameters. It then replaces any
 * earlier ListResults with a new one that runs the search; on success the results instance id is
 * sent in an Intent to getNextActivity. The shared useTimeSearchValues flag is set to true for the
 * search, and is cleared on an error and on every onResume.
 */
package com.valtarix.fenrotra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.TextFieldElement;
import com.valtarix.fenrotra.views.TimeSelector;

/**
 * base class containing functionality for showing a screen for receiving search parameters from the user
 * this class is being reused in child classes
 *
 */
public abstract class SearchableSearchScreen extends ContentScreen {

    /**
     * view holding the location search parameters
     *
     */
    private LocationSelector _locationSelector;

public abstract void setAdditionalTextFieldsListeners();

    public abstract int getSearchButtonId();

    public abstract int getIconId();

    public abstract int getTimeSelectorId();

    public abstract int getLocationSelectorId();

    public abstract int getSecondaryTitleId();

    public abstract int getLayoutId();



    public abstract Class<?> getNextActivity();

    @Override
    protected SearchableSearchScreen_SaveData getSaveData()
    {
        return new SearchableSearchScreen_SaveData();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater li = getLayoutInflater();
        int layoutId = getLayoutId();
        LinearLayout searchContentView = (LinearLayout) li.inflate(layoutId, null);
        super.replaceScrollViewWithContentWithBorder(searchContentView);
        // This must come after the layout replacement, because the selector is looked up by id
        // inside the inflated view; onResume and initTimeAndLocationArgs both use this field
        // without a null check.
        _locationSelector = getLocationSelector();
        super.setSecondaryTitleText(getSecondaryTitleId());
        super.setSecondaryTitleIcon(getIconId());
        setAdditionalTextFieldsListeners();
        setSearchButtonListener(getSearchButtonId());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hiding the soft keyboard on each resume keeps it from opening over the form by itself
        // when the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        _locationSelector.restoreValues(this);
        StaticDataManager.getInstance().useTimeSearchValues = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

 private void setSearchButtonListener(int searchButtonId) {
     ButtonElement searchButton = (ButtonElement) findViewById(searchButtonId);
     searchButton.setOnClickListener(
             new View.OnClickListener() {
                 @Override
                 public void onClick(View v)
                 {
                     LocationSelector locationSelector = getLocationSelector();
                     locationSelector.setStaticValues();
                     // start the service's search
                     // the first part creates a servlet connector with specific params
                     SearchServletConnector ssc = createServletConnector();
                     TimeSelector timeSelector = getTimeSelector();
                     timeSelector.readyForSearch(ssc);

                     // The flag is set before the search starts and is cleared again only on an
                     // error, so after a successful search it stays true until this screen
                     // resumes.
                     StaticDataManager.getInstance().useTimeSearchValues = true;

                     // Destroying the previous result set before creating a new one means repeated
                     // clicks leave only one live ListResults held by this screen.
                     if(_results != null) {
                         _results.destroyInstance();
                     }
                     _results = ListResults.createNewInstance();
                     _results.prepareNewSearch(SearchableSearchScreen.this, ssc, new ListResults.ConnectionFinishedListener() {
                         @Override
                         public void connectionFinished(ListResults results, boolean error,
                                 boolean haveData, int chunkSize, boolean isLastChunk) {
                             // haveData, chunkSize and isLastChunk are ignored, so any completion
                             // without an error opens the next activity, even an empty one.
                             if (error) {
                                 StaticDataManager.getInstance().useTimeSearchValues = false;
                             } else {
                                 // send the search results to the search results activity
                                 int instanceId = _results.getInstanceId();

                                 // Only the instance id goes into the Intent, under the key
                                 // results_instance_id, not the results themselves.
                                 Intent intent = new Intent(SearchableSearchScreen.this, getNextActivity()).putExtra("results_instance_id", instanceId);
                                 startActivity(intent);
                             }
                         }
                     }).startSearch(SearchableSearchScreen.this);
                 }
             }
     );
 }

    public abstract SearchServletConnector createServletConnector();

    /**
     * locates the view that receives the time search parameters from the user
     * @return the time selector
     */
    protected TimeSelector getTimeSelector()
    {
        // The id comes from the subclass, and the view is looked up again on every call rather
        // than cached.
        return (TimeSelector) findViewById(this.getTimeSelectorId());
    }

    /**
     * handles required data to be sent when searching for services
     * @return handling object
     */
    @Override
    protected LocationSelector getLocationSelector()
    {
        return (LocationSelector) findViewById(getLocationSelectorId());
    }

   @Override
    protected boolean needsStaticData()
   {
       return true;
   }

   @Override
    protected boolean canChangeUser() {
       return true;
   }

    @Override
    public boolean requiresLocationAccess() {
        return true;
    }

    /**
     * Resolves the id to a TextFieldElement and applies the static rule below, so the cast fails
     * if the id names another view type.
     */
    public  String getSimpleTextAttribute(int id)
    {
        TextFieldElement tfe = (TextFieldElement) findViewById(id);
        return getSimpleTextAttribute(tfe);
    }

    public static String getSimpleTextAttribute(TextFieldElement tfe){


        String str = tfe.getEditTextText();

        // While the field still shows its initial text, null is returned instead of that text, so
        // an untouched field sends no value.
        if(tfe._isInitialTextDisplayed)
        {
            str = null;
        }

        return str;
    }

    /**
     * Only the location selector adds its arguments to the connector here; invalidate then asks it
     * to redraw.
     */
    protected void initTimeAndLocationArgs(Context ctx, SearchServletConnector ssc){

        _locationSelector.initArgs(ctx, ssc);
        _locationSelector.invalidate();
    }


    protected static class SearchableSearchScreen_SaveData extends ContentScreen.ContentScreen_SaveData
    {

    }


}
