package com.valtarix.fenrotra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.android.DeviceData;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

public class AboutScreen extends ContentScreen
{
    @Override
    protected AboutScreen_SaveData getSaveData()
    {
        return new AboutScreen_SaveData();
    }
    
    /**
     * The NewApi suppression covers Display.getSize, which the SDK_INT check further down guards.
     */
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        super.setSecondaryTitleText(R.string.about_secondary_title_text);
        ViewGroup mainContent = (ViewGroup) getLayoutInflater().inflate(R.layout.about, null);
        
        super.replaceScrollViewWithContentWithBorder(mainContent);
        
        TextView tvAllRightsReserved = (TextView) findViewById(R.id.all_rights_reserved_text);
        tvAllRightsReserved.setText(Utilities.concatHebrewOrderChar(getString(R.string.all_rights_reserved_text)));
        
        TextView tvUsageConditions = (TextView) findViewById(R.id.usage_conditions_text);
        tvUsageConditions.setText(Utilities.concatHebrewOrderChar(getString(R.string.usage_conditions_text)));
        
        // Returns text such as "2.3 (45)". If the package lookup fails, DeviceData falls back to
        // "1.0.0" with no code.
        String version = DeviceData.getApplicationVersionNameAndCode(this);
       
        TextView tvVersion = (TextView) mainContent.findViewById(R.id.version_id);
        tvVersion.setText(Utilities.concatHebrewOrderChar(getString(R.string.version) + " " + version));
        
        TextView tvOsVersion = (TextView) mainContent.findViewById(R.id.os_version);
        // Build.VERSION.RELEASE is the user-visible release string and is shown inside parentheses
        // after the os_version label.
        tvOsVersion.setText(Utilities.concatHebrewOrderChar("(" + getString(R.string.os_version) + " " + android.os.Build.VERSION.RELEASE + ")"));
        
        TextView googleCopyright = (TextView)findViewById(R.id.google_maps_copyright);
        
        StaticDataManager sdm = StaticDataManager.getInstance();
        
        if (sdm.isMevutachimApplication())
        {
	        googleCopyright.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					Intent licenseActivity = new Intent(AboutScreen.this, LicenseScreen.class);
					AboutScreen.this.startActivity(licenseActivity);
				}
			});
        }
		else
		{
			googleCopyright.setVisibility(View.GONE);
		}
        
        // Each row in this block is made VISIBLE only after it is filled. The build type and URL
        // rows sit inside the screen_size null check, so they appear only when that view exists
        // too.
        if(FenrotraApplication.getInstance().getShowDetailsInAboutScreen()){

	        // Print device density value to screen.
	        TextView tvDensity = (TextView) mainContent.findViewById(R.id.device_details);
			if (null != tvDensity)
			{
				// density is the display scale factor from DisplayMetrics, 1.0 at 160 dpi, so a
				// 480 dpi screen shows "DPI = 3.0".
				tvDensity.setText(Utilities.concatHebrewOrderChar("DPI = " + getResources().getDisplayMetrics().density));
				tvDensity.setVisibility(View.VISIBLE);
			}
	
			// Print screen size value to screen
			String strScreenSize = "Unknown"; //default
	        // The mask keeps only the size bits of screenLayout. An undefined size matches no case
	        // and leaves "Unknown".
	        switch(getResources().getConfiguration().screenLayout &     Configuration.SCREENLAYOUT_SIZE_MASK)
	        {
	           case Configuration.SCREENLAYOUT_SIZE_SMALL:
	               strScreenSize = "Small";
	               break;
	           case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	        	   strScreenSize = "Normal";
	               break;
	           case Configuration.SCREENLAYOUT_SIZE_LARGE:
	        	   strScreenSize = "Large";
	               break;
	           case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        	   strScreenSize = "Extra Large";
	               break;
	        }
	        TextView tvString = (TextView) mainContent.findViewById(R.id.screen_size);
	        if (null != tvString)
			{
	        	String screenHeight; 
	        	String screenWidth;
	        	// Display.getSize exists from API 13 (HONEYCOMB_MR2), and older releases use the
	        	// deprecated getHeight and getWidth. Both give pixels, shown as height x width.
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) 
	        	{
	        		Point p = new Point();
	        		Display display = getContext().getWindow().getWindowManager().getDefaultDisplay();
	        		display.getSize(p);
	        		screenHeight = String.valueOf(p.y);
	        		screenWidth = String.valueOf(p.x);
	        	} 
	        	else 
	        	{
	        		@SuppressWarnings("deprecation")
	        		Display display = getContext().getWindowManager().getDefaultDisplay();
	        		screenHeight = String.valueOf(display.getHeight());
	        		screenWidth = String.valueOf(display.getWidth());
	        	}
	        	
	        	DisplayMetrics dm = new DisplayMetrics();
	        	getWindowManager().getDefaultDisplay().getMetrics(dm);
	        	
	        	// Dividing the int pixels by the float dpi gives inches per side, and the diagonal
	        	// is their hypotenuse. Example: 1080 px at 480 xdpi is 2.25 in and 1920 px at 480
	        	// ydpi is 4.0 in, so sqrt(5.0625 + 16) ≈ 4.589.
	        	double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
	        	double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
	        	double screenInches = Math.sqrt(x+y);
	        	
				// Rounding screenInches*10 and dividing by 10 keeps one decimal, so 4.589 becomes
				// 46 / 10 = 4.6.
				String tempString = "Screen Size = " + strScreenSize + " (" + screenHeight + "x" + screenWidth + ")  inches: " + (double)(Math.round(screenInches*10))*1.0/10.0; // one decimal point
				String screenSizeDetail = Utilities.concatHebrewOrderChar(tempString);
				// The xdpi/ydpi part is appended after concatHebrewOrderChar returns, so it is not
				// part of that call's input.
				screenSizeDetail += "  xdpi/ydi=" + dm.xdpi + "/" + dm.ydpi ;
				
	        	tvString.setText(screenSizeDetail);
	            tvString.setVisibility(View.VISIBLE);
	        
		        // Print build type
		        TextView tvBuildType = (TextView) mainContent.findViewById(R.id.build_type);
				if (null != tvBuildType)
				{
					String buildType =  FenrotraApplication.getInstance().getBuildType();
					tvBuildType.setText("Build Type: " + buildType);
					tvBuildType.setVisibility(View.VISIBLE);
				}
		
				// Print URL
				TextView tvUrl = (TextView) mainContent.findViewById(R.id.url);
				if (null != tvUrl)
				{
					String url =  FenrotraApplication.getInstance().getURL();
					tvUrl.setText("URL: " + url);
					tvUrl.setVisibility(View.VISIBLE);
				}
			}
        }
        // Print deviceModel value to screen.
        TextView tvDeviceModel = (TextView) mainContent.findViewById(R.id.device_model);
		// This row is filled regardless of the details flag, whenever the layout contains a
		// device_model view.
		if (null != tvDeviceModel)
		{
			tvDeviceModel.setText("Device Model: " + getDeviceName());
			tvDeviceModel.setVisibility(View.VISIBLE);
		}
        
        Utilities.rightAlignText(tvUsageConditions);
    }

	/**
	 * Avoids repeating the maker's name. MANUFACTURER "HTC" with MODEL "HTC One" gives "HTC One",
	 * while "samsung" with "SM-G900" gives "Samsung SM-G900". startsWith is case-sensitive, so
	 * "LGE" with "lge x" gives "LGE lge x".
	 */
	public String getDeviceName() 
	{
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) 
	  {
		  return capitalize(model);
	  } 
	  else 
	  {
	    return capitalize(manufacturer) + " " + model;
	  }
	}
    
    
    /**
     * Upper-cases only the first character and leaves the rest as is. Null or empty input returns
     * "", and text already starting in upper case comes back unchanged.
     */
    private String capitalize(String s)
    {
	  if (s == null || s.length() == 0) 
	  {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) 
	  {
	    return s;
	  } 
	  else
	  {
	    return Character.toUpperCase(first) + s.substring(1);
	  } 
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	protected boolean needsStaticData()
	{
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consume the menu key
		if(keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning false tells Android not to display an options menu for this screen.
		return false; //no menu...
	}
    
    @Override
    protected boolean canChangeUser()
    {
        return true;
    }

    protected static class AboutScreen_SaveData extends ContentScreen_SaveData
    {
    }
}
