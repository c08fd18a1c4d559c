/*
 * A map button that enables itself from the screen's location-permission check and, when clicked,
 * opens a map for stored point-of-sale info. The click listener reads the fields at click time, so
 * info set later by setPOSEntityInfo is what it shows.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.entities.POSEntityInfo;

public class MapButtonElement extends ButtonElement
{

  private POSEntityInfo _locInfo;
  private String _title;
  private String _snippet;
  private int _markerResource;

  public MapButtonElement(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    refresh();
  }

  public void refresh()
  {
    boolean enabled = ((Screen)getContext()).isLocationAccessPermitted(false);

    changeBackground(enabled);
    setEnabled(enabled);

    // setOnClickListener replaces the previous listener, so repeated refresh calls do not stack
    // handlers.
    _button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The map opens only when the Play services status check returns true.
        if (((Screen)Screen.getContext()).checkGooglePlayServicesStatus(true))
        {
          MapsViewer.showMapByCoordinatesOrAddress(getContext(), _locInfo, _title, _snippet, _markerResource);
        }
      }
    });
  }

  public void setPOSEntityInfo(POSEntityInfo locInfo, String title, String snippet, int markerResource)
  {
    _locInfo = locInfo;
    // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
    setVisibility(_locInfo.hasInfo() ? View.VISIBLE : View.INVISIBLE);
    _title = title;
    _snippet = snippet;
    _markerResource = markerResource;
  }
}
