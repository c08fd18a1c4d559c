/*
 * Opens a point of sale on a map or hands it to a navigation app. Showing a map prefers stored
 * coordinates. Without them it geocodes the address and fills the coordinates in before starting
 * the in-app map activity. Navigation builds an ACTION_VIEW link and asks the package manager
 * which activities handle it; depending on the count and a stored preference it then starts the
 * single match, a chooser or the first match. The link is rebuilt for whichever package is picked,
 * since Google Maps gets a different scheme from other apps, and failures end in a message dialog
 * or a debug log.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.valtarix.fenrotra.GoogleMapActivity;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.entities.POSEntityInfo;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;

import java.util.ArrayList;
import java.util.List;

public class MapsViewer {
    private static final String TAG = "MapsViewer";

    public static final int DISPLAY_TYPE_MAP = 0;
    public static final int DISPLAY_TYPE_NAVIGATE = 1;

    private static final String PREFIX_DEFAULT_GOOGLE_NAVIGATE = "google.navigation:q=";
    private static final String PREFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES = "geo:";
    private static final String PREFIX_DEFAULT_NAVIGATE_LINK_BY_ADDRESS = "geo:0,0?q=";

    public static void showMapByCoordinatesOrAddress(Context ctx, POSEntityInfo posInfo, String title, String snippet,
	    int markerResource) {
	// Nothing is shown unless the Play services check passes; the check runs on Screen's context,
	// not ctx, so that context must be a Screen.
	if (((Screen) Screen.getContext()).checkGooglePlayServicesStatus(true)) {
	    if (posInfo.hasCoordinates()) {
		showMapByCoordinates(ctx, posInfo, title, snippet, markerResource);

	    } else if (posInfo.hasAddress()) {
		showMapByAddress(ctx, posInfo, title, snippet, markerResource);

	    } else {
		Log.d(TAG, "showMapByCoordinatesOrAddress() : no coordinates or address are available");
	    }
	}
    }

    public static void navigateByCoordinatesOrAddress(Context ctx, POSEntityInfo posInfo) {
	// without a street number, fall back to the location and city
	String suffixAddressLink;
	if ((posInfo.getStreetNum() == null) && (posInfo.getLocation() != null)) {
	    suffixAddressLink = posInfo.getLocation() + "," + posInfo.getCity();
	} else {
	    suffixAddressLink = posInfo.getAddress();
	}

	// Built even when there are no coordinates, because only the branch below decides whether it
	// is used. Example: latitude 32.1 and longitude 34.8 give "32.1,34.8", so the resolve link is
	// "geo:32.1,34.8".
	String suffixCoordinatesLink = posInfo.getLatitude() + "," + posInfo.getLongitude();

	// Coordinates win over an address when both exist. The link built here only finds the apps
	// that can handle it, since getNavigateIntent rebuilds it for the app that is picked.
	if (posInfo.hasCoordinates()) {
	    navigate(ctx, PREFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES + suffixCoordinatesLink,
		    R.string.no_navigate_application_found_error_message, posInfo, true);

	} else if (posInfo.hasAddress()) {
	    navigate(ctx, PREFIX_DEFAULT_NAVIGATE_LINK_BY_ADDRESS + suffixAddressLink,
		    R.string.no_navigate_application_found_error_message, posInfo, false);
	} else {
	    Log.d(TAG, "showMapByCoordinatesOrAddress() : no coordinates or address are available");
	}
    }

    private static void showMapByCoordinates(Context ctx, POSEntityInfo posInfo, String title, String snippet,
	    int markerResource) {
	// Passes the point and marker details as extras under fixed string keys, so these keys and the
	// lookups in the started activity must stay the same strings.
	Bundle extras = new Bundle();
	extras.putDouble("latitude", posInfo.getLatitude());
	extras.putDouble("longitude", posInfo.getLongitude());
	extras.putString("title", title);
	extras.putString("snippet", snippet);
	extras.putInt("markerResource", markerResource);
	ctx.startActivity(new Intent(ctx, GoogleMapActivity.class).putExtras(extras));
    }

    private static void showMapByAddress(Context ctx, POSEntityInfo posInfo, String title, String snippet,
	    int markerResource) {
	boolean canDisplayMap = true;
	Geocoder gc = new Geocoder(ctx);
	try {
	    // Asks the geocoder for up to five matches on the full address and, failing that, on the
	    // city alone; only the first match is used.
	    List<Address> foundAddresses = gc.getFromLocationName(posInfo.getAddress(), 5);
	    if (foundAddresses.size() == 0) {
		foundAddresses = gc.getFromLocationName(posInfo.getCity(), 5);
	    }

	    if (foundAddresses.size() == 0) {
		foundAddresses = gc.getFromLocationName(posInfo.getCity(), 5);
	    }

	    if (foundAddresses.size() == 0) {
		canDisplayMap = false;
	    } else {
		// Writes the found coordinates into the caller's posInfo, which showMapByCoordinates below
		// then reads them from.
		posInfo.setLatitudeLongitude(foundAddresses.get(0).getLatitude(), foundAddresses.get(0).getLongitude());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    canDisplayMap = false;
	}

	if (canDisplayMap) {
	    showMapByCoordinates(ctx, posInfo, title, snippet, markerResource);
	} else {
	    // A header id of -1 leaves the dialog without a title, since MessageDialog only shows a
	    // title for ids above zero; the dialog shows itself when built.
	    MessageDialog.createMessageDialog(ctx, R.string.can_not_display_map_error_message, -1);
	}
    }

    private static void navigate(Context ctx, String link, int errorMessageResource, POSEntityInfo posInfo,
	    boolean isCoordinates) {
	Intent navigateIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));

	PackageManager packageManager = ctx.getPackageManager();
	// MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, the same
	// set an implicit startActivity would consider.
	List<ResolveInfo> list = packageManager.queryIntentActivities(navigateIntent, PackageManager.MATCH_DEFAULT_ONLY);

	// Zero handlers show the error message and one handler is launched directly. With several, the
	// chooser is used when the preference is on; otherwise the first listed handler is launched
	// without asking.
	switch (list.size()) {
	case 0:
	    MessageDialog md = MessageDialog.createMessageDialog(ctx, ctx.getString(errorMessageResource), -1);
	    md.show();
	    break;
	case 1:
	    ctx.startActivity(getNavigateIntent(list.get(0), navigateIntent, isCoordinates, posInfo));
	    break;
	default:
	    PreferencesAccessor preferencesAccessor = PreferencesAccessor.getInstance();
	    if (preferencesAccessor.getShowNavigateIntentChooser()) {
		Intent chooser = getChooserNavigateIntent(ctx, navigateIntent, posInfo, isCoordinates);
		ctx.startActivity(chooser);
	    } else {
		ctx.startActivity(getNavigateIntent(list.get(0), navigateIntent, isCoordinates, posInfo));
	    }
	    break;
	}
    }

    private static Intent getChooserNavigateIntent(Context context, Intent navigateIntent, POSEntityInfo posInfo,
	    boolean isCoordinates) {
	final PackageManager		packageManager		= context.getPackageManager();

	// Resolves to the system ResolverActivity when no default app is set for this intent
	ResolveInfo			defaultAppInfo		= packageManager.resolveActivity(navigateIntent,
								PackageManager.MATCH_DEFAULT_ONLY);

	Intent				intent			= null;

	// A chooser is built when the preference asks for one, or when no default app is set; in that
	// case resolveActivity returns the system resolver, whose class name ends in ResolverActivity.
	if (PreferencesAccessor.getInstance().getShowNavigateIntentChooser()
		|| defaultAppInfo.activityInfo.name.endsWith("ResolverActivity")) {
	    List<Intent> targetedOpenIntents = new ArrayList<Intent>();

	    List<ResolveInfo> appInfoList = packageManager.queryIntentActivities(navigateIntent,
		    PackageManager.MATCH_DEFAULT_ONLY);
	    for (ResolveInfo appInfo : appInfoList) {
		String packageName = appInfo.activityInfo.packageName;
		// Each handler gets its own intent pinned to its package, so every entry can carry a link
		// in the scheme that app expects.
		Intent targetedOpenIntent = new Intent(android.content.Intent.ACTION_VIEW).setPackage(packageName);
		targetedOpenIntent = getNavigateIntent(appInfo, targetedOpenIntent, isCoordinates, posInfo);
		targetedOpenIntents.add(targetedOpenIntent);
	    }

	    // The first targeted intent becomes the chooser's main target and the rest go in
	    // EXTRA_INITIAL_INTENTS; with three handlers, one is the target and two are extra entries.
	    intent = Intent.createChooser(targetedOpenIntents.remove(0),
		    context.getString(R.string.navigate_intent_chooser_title)).putExtra(Intent.EXTRA_INITIAL_INTENTS,
		    targetedOpenIntents.toArray(new Parcelable[targetedOpenIntents.size()]));
	} else {
	    intent = getNavigateIntent(defaultAppInfo, navigateIntent, isCoordinates, posInfo);
	}
	return intent;
    }

    private static Intent getNavigateIntent(ResolveInfo appInfo, Intent navigateIntent, boolean isCoordinates,
	    POSEntityInfo posInfo) {
	// without a street number, fall back to the location and city
	String suffixAddressLink;
	if ((posInfo.getStreetNum() == null) && (posInfo.getLocation() != null)) {
	    suffixAddressLink = posInfo.getLocation() + "," + posInfo.getCity();
	} else {
	    suffixAddressLink = posInfo.getAddress();
	}

	String suffixCoordinatesLink = posInfo.getLatitude() + "," + posInfo.getLongitude();
	StringBuilder link;

	// Google Maps is recognised by package name and always gets the google.navigation:q= prefix,
	// for coordinates and addresses alike.
	boolean isGoogleMaps = "com.google.android.apps.maps".equals(appInfo.activityInfo.packageName);

	link = new StringBuilder();
	// Example: coordinates 32.1,34.8 give "google.navigation:q=32.1,34.8" for Google Maps and
	// "geo:32.1,34.8" for other apps. An address gives "geo:0,0?q=" followed by the address
	// suffix.
	link.append(isCoordinates ? (isGoogleMaps ? PREFIX_DEFAULT_GOOGLE_NAVIGATE
		: PREFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES) : (isGoogleMaps ? PREFIX_DEFAULT_GOOGLE_NAVIGATE
		: PREFIX_DEFAULT_NAVIGATE_LINK_BY_ADDRESS));
	link.append(isCoordinates ? suffixCoordinatesLink : suffixAddressLink);

	Log.d(TAG, "Link = " + link);
	// setData changes the passed intent itself and returns it, so the caller's intent carries the
	// new link too.
	return navigateIntent.setData(Uri.parse(link.toString()));
    }
}
