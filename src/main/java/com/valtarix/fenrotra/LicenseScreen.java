package com.valtarix.fenrotra;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LicenseScreen  extends ContentScreen {

    @Override
    protected AboutScreen_SaveData getSaveData() {
        return new AboutScreen_SaveData();
    }

    static protected class AboutScreen_SaveData extends ContentScreen_SaveData {

    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.setSecondaryTitleText(R.string.about_secondary_title_text);

        ViewGroup mainContent = (ViewGroup) getLayoutInflater().inflate(R.layout.license, null);

        super.replaceScrollViewWithContentWithBorder(mainContent);

        // The text comes from Google Play services for this context and is shown unchanged.
        String googleCopyright = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
        
        ((TextView) mainContent.findViewById(R.id.google_maps_copyright)).setText(googleCopyright);
        
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Returns false, so this screen does not ask for static data.
     */
    protected boolean needsStaticData() {
        return false;
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true reports the menu key as handled, so the base class never handles it on
		// this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
     
}
