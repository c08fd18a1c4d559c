/*
 * Shows one location on a Google map with a marker and an info window, using the coordinates,
 * title, snippet and optional marker icon from the launching intent's extras. When Google Play
 * Services are unavailable, only their error dialog is shown and no map is set up. After the map
 * work, a screen-view hit goes to Google Analytics when the application supplies a tracker and the
 * activity's meta-data names the screen. A flag set in onBackPressed() and read in onPause() tells
 * whether a pause came from the back key.
 */
package com.valtarix.fenrotra;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapActivity extends FragmentActivity implements LocationListener
{
	private GoogleMap googleMap;

	public static final String SNIPPET = "snippet";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String ADDRESS = "address";
	public static final String TITLE = "title";
	public static final String MARKER_RESOURCE = "markerResource";
	public final int MAIN_TITLE_IMAGE = R.id.title_logo;
	/**
	 * Set by onBackPressed() and cleared in the next onPause(), so it covers only the pause that
	 * follows a back press.
	 */
	private boolean isBackPress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Missing coordinates default to 0, so without either extra the map centres on latitude 0,
		// longitude 0.
		double latitude = extras.getDouble(LATITUDE,0);
		double longitude = extras.getDouble(LONGITUDE,0);
		final String title = extras.getString(TITLE);
		final String snippet = extras.getString(SNIPPET);
		// getInt() gives 0 when the extra is absent, and 0 later means the default marker icon is
		// kept.
		int markerResource = extras.getInt(MARKER_RESOURCE);
		setContentView(R.layout.google_map_activity);
		
		ActionBar ab = getActionBar();
		if (ab != null)
		{ ab.setDisplayHomeAsUpEnabled(true); }

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Any status other than SUCCESS shows the Play Services error dialog with request code 10
		// and skips all map setup, so googleMap stays null.
		if (status != ConnectionResult.SUCCESS)
		{ // Google Play Services are not available
		  int requestCode = 10;
		  Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
		  dialog.show();
		}
		else
		{ // Google Play Services are available

		// Getting reference to the SupportMapFragment of the google_map_activity layout
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		// Getting GoogleMap object from the fragment
		googleMap = fm.getMap();

		// Enabling MyLocation Layer of Google Map
		googleMap.setMyLocationEnabled(true);




		// Getting LocationManager object from System Service LOCATION_SERVICE
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Creating a criteria object to retrieve provider
		Criteria criteria = new Criteria();

		// Getting the name of the best provider
		String provider = locationManager.getBestProvider(criteria, true);

		// Building a location from the given coordinates and moving the camera to it
		Location location = new Location(provider);
		// The best enabled provider's name only labels the Location object. Its coordinates come
		// from the extras, and onLocationChanged() is called directly to move the camera there.
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		onLocationChanged(location);
		// The marker sits at the given coordinates and cannot be dragged; an icon is set further
		// below only when a resource was passed.
		MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latitude, longitude)).draggable(false);
		
		
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
		    // Use default InfoWindow frame
		    @Override
		    public View getInfoWindow(Marker args) {
		        return null;
		    }

		    // Defines the contents of the InfoWindow
		    @Override
		    public View getInfoContents(Marker marker) {
		    	
		    	// A new view is inflated on each call. Title and snippet are captured from
		    	// onCreate() instead of being read from the marker, and a null value leaves that
		    	// text view as the layout defines it.
		    	View v = getLayoutInflater().inflate(R.layout.google_maps_info_tag, null);
				LatLng latLng = marker.getPosition();
				if(title != null) {
					TextView titleTextView = ((TextView) v.findViewById(R.id.maps_title));
					titleTextView.setText(title);
				}
				if(snippet != null) {
					TextView snippetTextView = ((TextView) v.findViewById(R.id.maps_snippet));
					snippetTextView.setText(snippet);
				}
				
				return v;
		    }
		});

		if(markerResource != 0) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(markerResource));
		}
		// showInfoWindow() opens the info window at once, without the user tapping the marker.
		googleMap.addMarker(markerOptions).showInfoWindow();
		}


        // GoogleAnalytics
        Tracker tracker = (((FenrotraApplication) getApplication()).getDefaultTracker());
        // Analytics runs whether or not the map was set up and is skipped when the application
        // returns no tracker.
        if(tracker != null){
            try
            {
                ActivityInfo actMetaData;
                actMetaData = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), getClass().getName()),
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

                // The screen-name key is read from a string resource, and nothing is sent without
                // that meta-data entry. The app version comes from the package's versionName, and
                // a NameNotFoundException only prints its stack trace.
                String screenName = actMetaData.metaData.getString(getResources().getString(R.string.screen_name));
                if (screenName != null)
                {
                    // Set screen name for the current tracker
                    tracker.setScreenName(actMetaData.metaData.getString(getResources().getString(R.string.screen_name)));
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    tracker.setAppVersion(version);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
	}

    @Override
    public void onBackPressed()
    {
        isBackPress = true;
        super.onBackPressed();
    }

    @Override
	protected void onPause()
    {
        super.onPause();

        // A pause not caused by the back key calls setActivityStartAtOnCreate(false) on the
        // application. After a back press the flag is only reset, so the next ordinary pause is
        // reported again.
        if(!isBackPress)
        {
            ((FenrotraApplication) this.getApplication()).setActivityStartAtOnCreate(false);
        }
        else
        {
            isBackPress = false;
        }
        Utilities.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Utilities.onResume(this);
    }

	@Override
	public void onLocationChanged(Location location)
	{
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		// The camera jumps to the point without animation, then zooms to map zoom level 15 with
		// animation. googleMap must already be set, which holds for the call in onCreate().
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));


	}

	@Override
	public void onProviderDisabled(String provider)
	{}

	@Override
	public void onProviderEnabled(String provider)
	{}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		// Inflates the shared options menu, then shows home and hides favorites when each item is
		// present; returning true lets the menu be displayed.
		menuInflater.inflate(R.menu.options, menu);
		MenuItem home = menu.findItem(R.id.home_menu_option);
		MenuItem favorites = menu.findItem(R.id.favorites_menu_option);
		if(home != null)
		{
			home.setVisible(true);
		}
		if(favorites != null)
		{
			favorites.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		boolean result;
		switch(item.getItemId())
		{
			case android.R.id.home:

				// The action bar's up button finishes this activity along with the activities
				// below it in the task that share its affinity, then plays the return animation.
				ActivityCompat.finishAffinity(this);
				ActivityChange.returnFromActivityAnimation(this);
				result = true;
				break;
			case R.id.home_menu_option:
				// The home menu option returns to the main screen with the normal return type
				// instead.
				Utilities.returnToMainScreenActivity(this, true, Screen.RETURN_TO_MAINSCREEN_TYPE_NORMAL);
				result = true;
				break;
			default:
				Log.d(getClass().getName(), "onOptionsItemSelected() : Unidentified menu item selected. Make sure the selected item has a case clause in this switch statement");
				// Unknown items are logged and handed to the base class, whose result is returned.
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
}
