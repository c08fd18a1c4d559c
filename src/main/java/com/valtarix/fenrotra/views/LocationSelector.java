package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.interfaces.IClearComponent;
import com.valtarix.fenrotra.interfaces.IRestorable;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.LocationRetriever;

import java.util.List;

/**
 * Views and most state are static, so static methods act on the views of the most recently built
 * selector. Those without a null guard must only run after a selector has been constructed.
 */
public class LocationSelector extends LinearLayout implements IClearComponent, IRestorable
{
  public static final int MANUAL_SELECTION = 1;
  public static final int CURRENT_LOCATION = 2;
  /**
   * Written by initArgs after a search and read by setRadioButtonSelection in the constructor, so
   * a new selector opens on the option used by the last search.
   */
  public static int locationType = MANUAL_SELECTION;

  private static RadioButton _manualSelectRadioButton;
  private static RadioButton _currentLocationRadioButton;
  private static TextView _currentLocationPrompt;

  /**
   * Kept statically so a selector built later still shows provider status that was set before its
   * prompt view existed.
   */
  private static String _currentLocationPromptText = "";

  private final boolean _useLastSearchData;
  public static TextFieldElement _regionTextFieldElement = null;
  public static TextFieldElement _cityTextFieldElement = null;

  private static MessageDialog _md;

  public static final String PREFS_NAME = "preferences";

  protected final ComboBoxDialog _regionDialog;
  protected ComboBoxDialog _cityDialog;

  // true while the current location prompt shows the "pending" text
  private static boolean _isPending = false;

  private enum State
  {
    ACTIVE,
    INACTIVE
  }

  public LocationSelector(final Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    LinearLayout root = (LinearLayout)layoutInflater.inflate(R.layout.location_selector, this, true);

    // Runs during construction, so a subclass override must not depend on subclass fields, which
    // are not yet initialized.
    _useLastSearchData = shouldUseLastSearchSelection();

    _manualSelectRadioButton = (RadioButton)root.findViewById(R.id.search_by_selected_location);
    _currentLocationRadioButton = (RadioButton)root.findViewById(R.id.search_by_current_location);
    _regionTextFieldElement = (TextFieldElement)root.findViewById(R.id.region_selector);
    _currentLocationPrompt = (TextView)root.findViewById(R.id.current_location_prompt);
    ViewFlipper vf = (ViewFlipper)root.findViewById(R.id.city_selector_flipper);
    // Must run before the displayed child is read: it picks which flipper child serves as the city
    // field and returns the string id of that field's default text.
    int specificElementDialogInitialId = flipperDisplay(vf);

    int displayedChildIndex = vf.getDisplayedChild();
    _cityTextFieldElement = (TextFieldElement)vf.getChildAt(displayedChildIndex);

    final StaticDataManager sdm = StaticDataManager.getInstance();
    final String initialRegionText = context.getString(R.string.area_contents_default);
    final String initialCityText = context.getString(specificElementDialogInitialId);

    // Seeds the last-search values with the default texts on first use, so the comparisons below
    // treat them as "nothing selected".
    if ((_useLastSearchData) && (sdm._lastSearchRegion == null))
    {
      sdm._lastSearchRegion = initialRegionText;
      sdm._lastSearchCity = initialCityText;
    }

    // Set before the dialogs are built, because each dialog receives this text as its empty value.
    _cityTextFieldElement._emptyHeaderText = initialCityText;
    _cityTextFieldElement.setEditTextText(_cityTextFieldElement._emptyHeaderText);

    _regionTextFieldElement._emptyHeaderText = initialRegionText;
    _regionTextFieldElement.setEditTextText(_regionTextFieldElement._emptyHeaderText);

    // Starts inactive; setRadioButtonSelection at the end of the constructor may switch it to
    // active.
    setTextColor(context, _currentLocationPrompt, State.INACTIVE);

    // display the current status of the location provider, if applicable
    changeCurrentLocationText(context, _currentLocationPromptText);

    _manualSelectRadioButton.setOnClickListener(new OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        onManualSelectionButtonClick(context);
      }
    });

    final LocationRetriever lr = LocationRetriever.getInstance(context);

    _currentLocationRadioButton.setOnClickListener(new OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // Runs first, so the retriever is started if this option was not the recorded one; the
        // checks below may then move the selection back to manual.
        onCurrentLocationButtonClick(context);

        boolean gpsEnabled = lr.isGPSEnabled();
        boolean networkEnabled = lr.isNetworkEnabled();

        // if the user has clicked the current location icon, but no location services are enabled, display the message dialog recommending that he does so
        if ((!gpsEnabled) && (!networkEnabled))
        {
          displayNoLocationServiceSelectedMessage(context);
        }
        else if (!gpsEnabled)
        {
          // Only the network provider is on. If the recommendation is turned off in preferences,
          // no dialog appears and current location stays selected.
          displayGPSActivationMessage(context);
        }
        else if (!StaticDataManager.hasCoordinates())
        {
          // no coordinates yet: show the pending text and fall back to manual selection
          changeCurrentLocationText(context, context.getString(R.string.search_by_current_location_pending_text));
          onManualSelectionButtonClick(context);
        }
      }
    });

    if (_useLastSearchData)
    {
      _regionTextFieldElement._isInitialTextDisplayed = true;
      _cityTextFieldElement._isInitialTextDisplayed = true;

      // A stored value equal to the default text leaves the field in its initial-text state.
      if (sdm._lastSearchRegion != null && !sdm._lastSearchRegion.equals(initialRegionText))
      {
        _regionTextFieldElement.setEditTextText(sdm._lastSearchRegion);
        _regionTextFieldElement.setIsInitialTextDisplayed(false);
      }

      if (sdm._lastSearchCity != null && !sdm._lastSearchCity.equals(initialCityText))
      {
        _cityTextFieldElement.setEditTextText(sdm._lastSearchCity);
        _cityTextFieldElement.setIsInitialTextDisplayed(false);
      }
    }
    else
    {
      _regionTextFieldElement.setIsInitialTextDisplayed(true);
      _cityTextFieldElement.setIsInitialTextDisplayed(true);
    }

    List<String> regions = sdm.getDialogData(sdm.getAreas());
    String regionsHeaderText = getResources().getString(R.string.area_header);
    _regionDialog = new ComboBoxDialog(context, regions, regionsHeaderText, _regionTextFieldElement, ComboBoxDialog.SEARCH_TYPE_PREFIX, _regionTextFieldElement._emptyHeaderText);
    _regionTextFieldElement.setEditTextDialog(_regionDialog);

    final String citiesHeaderText = getSpecificElementDialogHeader(context);
    // Built from the region now shown in the field, so a restored region yields its matching city
    // list.
    List<String> cities = getSpecificElementDialogData(context, sdm);
    _cityDialog = new ComboBoxDialog(context, cities, citiesHeaderText, _cityTextFieldElement, getCitySearchType(), _cityTextFieldElement._emptyHeaderText);
    _cityTextFieldElement.setEditTextDialog(_cityDialog);

    // The _regionDialog doesn't need to concern itself with
    // obtaining a list of the corresponding city list by
    // an area code; instead, it just passes control to the
    // cityDialog, which is suited to do this.
    ListView regionsList = (ListView)_regionDialog.findViewById(R.id.combo_box_dialog_list_view);
    // The original listener runs first, so the field holds the new region before
    // respondToRegionSelection reads it to fetch the cities.
    final AdapterView.OnItemClickListener oicl = regionsList.getOnItemClickListener();
    regionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
      {
        oicl.onItemClick(adapter, v, position, id);

        respondToRegionSelection(context, sdm, citiesHeaderText);
      }
    });

    // In case the user decides to exit the _regionDialog
    // without choosing a selection from the list of regions,
    // we need to set as the list of cities, the default list.
    _regionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        // Only when the region is still the default text; a chosen region was already handled by
        // the item click listener.
        if (initialRegionText.equals(_regionTextFieldElement.getEditTextText()))
        {
          respondToRegionSelection(context, sdm, citiesHeaderText);
        }
      }
    });

    // get the radio button selection of the user at the time the last search was performed
    setRadioButtonSelection(context);
  }

  /**
   * Current location is restored only while its button is clickable. The fallback shows manual
   * selection but leaves the recorded choice unchanged.
   */
  public void restoreValues(Context context)
  {
    final StaticDataManager sdm = StaticDataManager.getInstance();
    if (sdm._checkedRadioButtonId == _manualSelectRadioButton.getId())
    {
      _manualSelectRadioButton.setChecked(true);
      if (_useLastSearchData)
      {
        _regionTextFieldElement.setEditTextText(sdm._lastSearchRegion);
        _cityTextFieldElement.setEditTextText(sdm._lastSearchCity);
      }

    }
    else if (sdm._checkedRadioButtonId == _currentLocationRadioButton.getId() && _currentLocationRadioButton.isClickable())
    {
      _currentLocationRadioButton.setChecked(true);
    }
    else
    {
      // default to the manual selection option
      _currentLocationRadioButton.setChecked(false);
      _manualSelectRadioButton.setChecked(true);
      LocationSelector.setTextColor(context, _currentLocationPrompt, State.INACTIVE);
    }
  }

  /**
   * Passed to the city ComboBoxDialog; subclasses override this to supply a different search type.
   */
  protected int getCitySearchType()
  {
    return ComboBoxDialog.SEARCH_TYPE_PREFIX;
  }

  protected String getSpecificElementDialogHeader(Context ctx)
  {
    return ctx.getString(R.string.city_header);
  }

  protected List<String> getSpecificElementDialogData(Context context, StaticDataManager manager)
  {
    // The cities depend on whatever text the region field shows at the time of the call.
    return manager.getDialogData(manager.getCitiesByAreaCode(context, manager.getAreaCode(_regionTextFieldElement.getEditTextText())));
  }

  /**
   * Does nothing until a selector exists. Static so dialogs and other classes can force manual
   * selection.
   */
  public static void onManualSelectionButtonClick(Context context)
  {
    if (_regionTextFieldElement != null)
    {
      _regionTextFieldElement.setEditTextEnabled(context, true);
      _cityTextFieldElement.setEditTextEnabled(context, true);
      setTextColor(context, _currentLocationPrompt, State.INACTIVE);
      _manualSelectRadioButton.setChecked(true);
      _currentLocationRadioButton.setChecked(false);

      final StaticDataManager sdm = StaticDataManager.getInstance();

      // stop the location retriever when switching away from current location, unless a location is still pending
      if (sdm._checkedRadioButtonId != _manualSelectRadioButton.getId() && !_isPending)
      {
        LocationRetriever.getInstance(context).stopLocationRetriever(context);
      }

      ((Screen)context).setIsSearchByCurLoc(false);
      sdm._checkedRadioButtonId = _manualSelectRadioButton.getId();
    }
  }

  /**
   * No null guard, so call only after construction. Repeated clicks on an already recorded choice
   * do not restart the retriever.
   */
  public static void onCurrentLocationButtonClick(Context context)
  {
    _regionTextFieldElement.setEditTextEnabled(context, false);
    _cityTextFieldElement.setEditTextEnabled(context, false);
    setTextColor(context, _currentLocationPrompt, State.ACTIVE);
    _currentLocationRadioButton.setChecked(true);
    _manualSelectRadioButton.setChecked(false);

    // now we determine what do we do according to the earlier state of the current location radio button
    StaticDataManager sdm = StaticDataManager.getInstance();
    if (sdm._checkedRadioButtonId != _currentLocationRadioButton.getId())
    {
      LocationRetriever.getInstance(context).startLocationRetriever();
    }

    ((Screen)context).setIsSearchByCurLoc(true);
    sdm._checkedRadioButtonId = _currentLocationRadioButton.getId();
  }

  /**
   * Only the two states change the colour.
   */
  private static void setTextColor(Context context, TextView tv, State state)
  {
    if (state == State.ACTIVE)
    {
      tv.setTextColor(ContextCompat.getColor(context, R.color.text_blue_color));
    }
    else if (state == State.INACTIVE)
    {
      tv.setTextColor(ContextCompat.getColor(context, R.color.inactive_text_color));
    }
  }

  // Allows any class that needs to set the text of the prompt for the current location to change the prompt's text.
  // If parameter text is non-null, then the _currentLocationPromptText is updated according to this new text value and
  // the _isPending variable is set according to whether the value of the text parameter is the value of the "pending" text.
  public static void changeCurrentLocationText(Context context, String text)
  {
    // With null text the stored text and pending flag keep their values, but the view is still
    // given null, which a TextView shows as empty.
    if (text != null)
    {
      _currentLocationPromptText = text;
      _isPending = text.equals(context.getString(R.string.search_by_current_location_pending_text));
    }

    if (_currentLocationPrompt != null)
    {
      _currentLocationPrompt.setText(text);
    }
  }

  /**
   * An unknown value only logs; neither button is changed.
   */
  private void setRadioButtonSelection(Context ctx)
  {
    if (locationType == MANUAL_SELECTION)
    {
      onManualSelectionButtonClick(ctx);

    }
    else if (locationType == CURRENT_LOCATION)
    {
      onCurrentLocationButtonClick(ctx);

    }
    else
    {
      Log.d(getClass().getName(), "setRadioButtonSelection : Unidentified radio button ID has been selected by user at the time of last search. Check that you've added an appropriate case clause in this method.");
    }
  }

  /**
   * Region and city are stored only for a manual choice and only when last-search data is in use.
   */
  public void setStaticValues()
  {
    final StaticDataManager sdm = StaticDataManager.getInstance();
    if (_manualSelectRadioButton.isChecked())
    {
      sdm._checkedRadioButtonId = _manualSelectRadioButton.getId();
      if (_useLastSearchData)
      {
        sdm._lastSearchRegion = _regionTextFieldElement.getEditTextText();
        sdm._lastSearchCity = _cityTextFieldElement.getEditTextText();
      }
    }
    else if (_currentLocationRadioButton.isChecked())
    {
      sdm._checkedRadioButtonId = _currentLocationRadioButton.getId();
    }
    else
    {
      Log.d(getClass().getName(), "setStaticValues() : Unidentified RadioButton ID detected. Make sure you've included an if clause in this method for your radio button");
    }
  }

  public boolean manualSelection()
  {
    return _manualSelectRadioButton.isChecked();
  }

  public boolean currentLocationSelection()
  {
    return _currentLocationRadioButton.isChecked();
  }

  public String getArea(Context ctx)
  {
    return getLocationString(_regionTextFieldElement.getEditTextText(), ctx.getString(R.string.area_contents_default));
  }

  protected String getCity(Context ctx)
  {
    String specificElementDialogInitial = ctx.getString(R.string.city_contents_default);
    return getLocationString(_cityTextFieldElement.getEditTextText(), specificElementDialogInitial);
  }

  /**
   * Reads the city field but compares it with the pharmacy default, for selectors whose flipper
   * shows the pharmacy field.
   */
  protected String getPharmacy(Context ctx)
  {
    return getLocationString(_cityTextFieldElement.getEditTextText(), ctx.getString(R.string.pharmacy_contents_default));
  }

  /**
   * The text must be non-null. Default text maps to null, so "nothing chosen" is sent as null.
   * Example: a region field showing the area default gives inpArea = null.
   */
  private String getLocationString(String currentlySelectedArea, String defaultString)
  {
    String ret = currentlySelectedArea;
    if (ret.equals(defaultString))
    {
      ret = null;
    }
    return ret;
  }

  public String getLatitude()
  {
    // For example, 31.7683 becomes "31.7683".
    return Double.toString(StaticDataManager.getInstance()._latitude);
  }

  public String getLongitude()
  {
    return Double.toString(StaticDataManager.getInstance()._longitude);
  }

  /**
   * A manual choice fills only area and city, and current location fills only the coordinates.
   * With neither checked, ssc and locationType are left unchanged.
   */
  public void initArgs(Context ctx, SearchServletConnector ssc)
  {
    if (manualSelection())
    {
      ssc.inpArea = getArea(ctx);
      ssc.inpCity = getCity(ctx);
      locationType = MANUAL_SELECTION;
    }
    else if (currentLocationSelection())
    {
      // Latitude goes to inpGeoX and longitude to inpGeoY.
      ssc.inpGeoX = getLatitude();
      ssc.inpGeoY = getLongitude();
      locationType = CURRENT_LOCATION;
    }
  }

  public static void setLatitude(double latitude)
  {
    StaticDataManager.getInstance()._latitude = latitude;
  }

  public static void setLongitude(double longitude)
  {
    StaticDataManager.getInstance()._longitude = longitude;
  }

  public static void setLocation(double latitude, double longitude)
  {
    StaticDataManager.getInstance()._latitude = latitude;
    StaticDataManager.getInstance()._longitude = longitude;
  }

  /**
   * Rebuilt on every call because the list depends on the region. The city field resets to its
   * empty text with the cursor at 0.
   */
  protected void respondToRegionSelection(Context context, StaticDataManager manager, String citiesHeaderText)
  {
    List<String> contents = getSpecificElementDialogData(context, manager);
    _cityDialog = new ComboBoxDialog(context, contents, citiesHeaderText, _cityTextFieldElement, getCitySearchType(), _cityTextFieldElement._emptyHeaderText);
    _cityTextFieldElement.setEditTextDialog(_cityDialog);
    _cityDialog.setIsInitialTextDisplayed(true);
    _cityTextFieldElement.setEditTextText(_cityTextFieldElement._emptyHeaderText);
    _cityTextFieldElement.setCursorPosition(0);
  }

  @Override
  public void initComponent()
  {
    // Resets to manual selection, re-enables current location, clears the region and rebuilds the
    // city list for the cleared region.
    final Context ctx = getContext();
    onManualSelectionButtonClick(ctx);

    _currentLocationRadioButton.setEnabled(true);

    _regionDialog.getTextField().setText("");
    _regionDialog.getTextField().setCompoundDrawables(null, null, null, null);
    _regionTextFieldElement.setEditTextEmptyText();

    respondToRegionSelection(ctx, StaticDataManager.getInstance(), getSpecificElementDialogHeader(ctx));
    _cityDialog.setIsInitialTextDisplayed(true);
    _cityTextFieldElement.setEditTextEmptyText();
  }

  @Override
  public void saveState(Bundle savedInstanceState)
  {
    _regionTextFieldElement.saveState(savedInstanceState);
    _cityTextFieldElement.saveState(savedInstanceState);
  }

  @Override
  public void restoreState(Bundle savedInstanceState)
  {
    _regionTextFieldElement.restoreState(savedInstanceState);
    _cityTextFieldElement.restoreState(savedInstanceState);
  }

  /**
   * Method that is called when a user clicks the current location radio button whilst not having any location services enabled (i.e has no way of retrieving any coordinates).
   * In this case, we display a message suggesting he turn one on.
   *
   * @param context
   */
  private static void displayNoLocationServiceSelectedMessage(final Context context)
  {
    // _md keeps the last created dialog; the GPS dismiss listener and
    // displayNoLocationProviderAvailableWhenNecessary read it.
    _md = MessageDialog.createMessageDialog(context, new DialogInterface.OnDismissListener()
    {

      @Override
      public void onDismiss(DialogInterface di)
      {
        final LocationRetriever lr = LocationRetriever.getInstance(context);
        boolean gpsEnabled = lr.isGPSEnabled();
        boolean networkEnabled = lr.isNetworkEnabled();

        // the user decided not to approve a location service, as none is enabled
        if ((!gpsEnabled) && (!networkEnabled))
        {
          LocationSelector.onManualSelectionButtonClick(context);
        }
        else
        {
          // Unchecks manual without checking the current location button.
          LocationSelector._manualSelectRadioButton.setChecked(false);
          // only the network provider is enabled: recommend enabling GPS as well
          if (!gpsEnabled)
          {
            LocationSelector.displayGPSActivationMessage(context);
          }

          if (StaticDataManager.hasCoordinates())
          {
            // use the last known coordinates
            LocationSelector.changeCurrentLocationText(context, context.getString(R.string.search_by_current_location_last_known_text));
          }
          else
          {
            // no coordinates yet: show the pending text and fall back to manual selection
            LocationSelector.changeCurrentLocationText(context, context.getString(R.string.search_by_current_location_pending_text));
            LocationSelector.onManualSelectionButtonClick(context);
          }
        }
      }
    }, context.getString(R.string.no_location_provider_selected), -1, new int[]{R.string.close, R.string.select_location_provider});
    // Index 1 is the second label, select_location_provider.
    _md.setButtonListener(1, new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // go to location settings
        context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
      }
    });
  }

  /**
   * Method that is called when a user clicks the current location radio button with Network location selected,
   * but not GPS. A message is displayed, which has an optional "checkbox" allowing the user to choose whether he wishes to see this message again in the future.
   *
   * @param context
   */
  private static void displayGPSActivationMessage(final Context context)
  {
    boolean redisplayMessage = PreferencesAccessor.getInstance().getRedisplayGPSRecommendation();

    if (redisplayMessage)
    {

      _md = MessageDialog.createMessageDialog(context, new DialogInterface.OnDismissListener()
      {

        @Override
        public void onDismiss(DialogInterface di)
        {
          // store whether the user wishes to see this message again, per the checkbox
          CheckBoxElement cbe = (CheckBoxElement)LocationSelector._md.findViewById(R.id.message_dialog_check_box);
          PreferencesAccessor.getInstance().setRedisplayGPSRecommendation(cbe.isChecked());

          final LocationRetriever lr = LocationRetriever.getInstance(context);
          boolean gpsEnabled = lr.isGPSEnabled();
          boolean networkEnabled = lr.isNetworkEnabled();

          // the user decided not to approve a location service, as none is enabled
          if ((!gpsEnabled) && (!networkEnabled))
          {
            // If the user has turned every provider off, this chains into the no-provider message.
            LocationSelector.displayNoLocationServiceSelectedMessage(context);
          }
          else if (StaticDataManager.hasCoordinates())
          {
            // use the last known coordinates
            LocationSelector.changeCurrentLocationText(context, context.getString(R.string.search_by_current_location_last_known_text));
          }
          else
          {
            // no coordinates yet: show the pending text and fall back to manual selection
            LocationSelector.changeCurrentLocationText(context, context.getString(R.string.search_by_current_location_pending_text));
            LocationSelector.onManualSelectionButtonClick(context);
          }
        }
      }, context.getString(R.string.optimal_location_results_message), -1, new int[]{R.string.close, R.string.select_location_provider});

      _md.setButtonListener(1, new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // go to location settings
          context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
      });

      _md.setCheckBox(context.getString(R.string.show_this_message_next_time));
    }
  }

  /**
   * Allows another activity/fragment/whatever, to have the option of displaying the "no location provider is currently available" message shall the need arrive.
   */
  public static void displayNoLocationProviderAvailableWhenNecessary()
  {
    if (_currentLocationRadioButton != null)
    {
      int checkedRadioButtonId = StaticDataManager.getInstance()._checkedRadioButtonId;
      // Shown only when current location is the recorded choice, a message dialog has been created
      // before, and that dialog is not showing. Uses Screen.getContext() because no context is
      // passed in.
      if (checkedRadioButtonId == _currentLocationRadioButton.getId() && _md != null && !_md.isShowing())
      {
        displayNoLocationServiceSelectedMessage(Screen.getContext());
      }
    }
  }

  public void setCursorsPositions()
  {
    _regionTextFieldElement.setCursorPosition(0);
    _cityTextFieldElement.setCursorPosition(0);
  }

  protected boolean shouldUseLastSearchSelection()
  {
    return true;
  }

  protected int flipperDisplay(ViewFlipper vf)
  {
    vf.setDisplayedChild(0);
    return R.string.city_contents_default;
  }

  public static void setSearchByCurLocEnabled()
  {
    // null until a LocationSelector has been created
    if (_currentLocationRadioButton != null)
    {
      // the following lines set the current location button (and text) to be enabled, thus making it available for the user to click.
      _currentLocationRadioButton.setEnabled(true);
      // The prompt is enabled along with the button so both look the same.
      _currentLocationPrompt.setEnabled(true);
    }
  }


  public static void setSearchByCurLocDisabled()
  {
    if (_currentLocationRadioButton != null)
    {
      // the following lines set the current location button (and text) to be disabled.
      _currentLocationRadioButton.setEnabled(false);
      _currentLocationPrompt.setEnabled(false);
    }
  }

  /**
   * Forces the manual selection radio button to be checked.
   */
  public static void setSearchByManualSelect()
  {
    // Only checks the button: the other button, field enabling and the recorded choice are left as
    // they are.
    _manualSelectRadioButton.setChecked(true);
  }

  /**
   * Allows another fragment/class to decide whether the currentLocation radio button should be clickable
   *
   * @param isClickable
   */
  public static void setLocationRadioButtonClickable(boolean isClickable)
  {
    // restoreValues reads this flag when restoring the current location option.
    _currentLocationRadioButton.setClickable(isClickable);
  }
}
