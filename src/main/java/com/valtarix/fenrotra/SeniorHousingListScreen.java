/*
 * Builds a vertical list of senior-housing entries from the "data" bundle in the launching intent,
 * with one inflated row per record. It shows a no-results layout when the extras or that bundle
 * are null or the bundle is empty. Each row starts its own background task, which downloads the
 * record's picture into the slot of the shared _bms array for that row's index and then, on the UI
 * thread, shows the picture and hides the row's downloading prompt. Map buttons are kept in
 * _mapButtons so that a later external-storage grant can enable them all. The save-data class
 * carries only the bitmap count across a restore.
 */
package com.valtarix.fenrotra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.POSEntityInfo;
import com.valtarix.fenrotra.entities.SeniorHousing;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.DialButtonElement;
import com.valtarix.fenrotra.views.MapsViewer;

import java.io.InputStream;
import java.net.URL;

public class SeniorHousingListScreen extends ContentScreen {
    private static final String TAG = "SeniorHousingListScreen";
    /**
     * One slot per result index, written by LoadPictureTask on a background thread; a slot stays
     * null until its download and decode succeed.
     */
    private Bitmap[] _bms = null;
    /**
     * Map buttons in row order, so that externalStoragePermissionGranted can enable all of them at
     * once.
     */
    private ButtonElement[] _mapButtons;

    /**
     * Downloads the picture for one row; _position selects the _bms slot that is both written here
     * and read back for display.
     */
    private class LoadPictureTask extends AsyncTask<Void, Void, Boolean> {
        private final int _position;
        private final ImageView _picture;
        private final TextView _prompt;
        private final String _link;

        public LoadPictureTask(int position, ImageView picture, TextView prompt, String link) {
            _position = position;
            _picture = picture;
            _prompt  = prompt;
            _link = link;
        }

        /**
         * Any exception (bad URL, network or decode failure) is only printed; the slot keeps its
         * previous value, yet the UI update below still runs and true is returned. For example, if
         * position 2 fails while its slot is null, setImageBitmap(null) runs and the prompt is
         * still hidden.
         */
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "doInBackground - Start");
            try {
                Log.d(TAG, "Fetching image number " + _position);
                URL url = new URL(_link);
                InputStream is = url.openConnection().getInputStream();
                try {
                    _bms[_position] = BitmapFactory.decodeStream(is);
                } finally {
                    // Closing in finally releases the connection stream even when decodeStream
                    // throws.
                    is.close();
                }
                Log.d(TAG, "Saving image number " + _position);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Views may only be changed on the UI thread, so the result is posted there; the
            // runnable reads _bms[_position] when it runs, not when it is posted.
            runOnUiThread(new Runnable() {
                public void run() {
                    _picture.setImageBitmap(_bms[_position]);
                    _prompt.setVisibility(View.GONE);
                }
            });
            Log.d(TAG, "doInBackground - End");
            return true;
        }
    }

    /**
     * Saves only the array length, not the bitmaps themselves.
     */
    protected static class SeniorHousingListScreen_SaveData extends ContentScreen_SaveData {

        private int numberOfBitmaps;
        @Override
        public void preSave(Screen activity) {
            super.preSave(activity);
            SeniorHousingListScreen shls = (SeniorHousingListScreen) activity;
            // onCreate allocates _bms only when there is at least one result, so a missing array
            // counts as zero bitmaps.
            this.numberOfBitmaps = shls._bms == null ? 0 : shls._bms.length;
        }

        @Override
        public void postRestore(Screen activity) {
            super.postRestore(activity);
            SeniorHousingListScreen shls = (SeniorHousingListScreen) activity;
            // For example, a saved count of 3 gives a new Bitmap[3] holding nulls, and a count of
            // 0 gives an empty array rather than null.
            shls._bms = new Bitmap[numberOfBitmaps];
        }
    }
    
    @Override
    protected SeniorHousingListScreen_SaveData getSaveData() {
        return new SeniorHousingListScreen_SaveData();
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        super.setSecondaryTitleIcon(R.drawable.senior_housing_icon);
        super.setSecondaryTitleText(R.string.senior_housing_list_screen_secondary_title_text);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Bundle data = extras.getBundle("data");
            if (data != null) {
                // size() counts every key in the bundle, and the loop reads the keys "0" up to
                // "numOfResults-1", so the bundle must hold exactly those index keys.
                int numOfResults = data.size();
                if (numOfResults != 0) {
                    // When _isRestore is true, _bms is left as it already is instead of being
                    // replaced.
                    if (!_isRestore) {
                        _bms = new Bitmap[numOfResults];
                    }

                    LinearLayout seniorHousingItems = new LinearLayout(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    seniorHousingItems.setLayoutParams(lp);
                    seniorHousingItems.setPadding(0,0,0,10);
                    seniorHousingItems.setOrientation(LinearLayout.VERTICAL);

                    LayoutInflater li = getLayoutInflater();
                    RelativeLayout seniorHousingItem;
                    TextView seniorHousingName;
                    TextView seniorHousingAddress;
                    TextView seniorHousingPhone;
                    TextView seniorHousingDownloadingPicturePrompt;
                    ButtonElement seniorHousingMapButton;
                    DialButtonElement seniorHousingDialButton;
                    ImageView seniorHousingPicture;

                    _mapButtons = new ButtonElement[numOfResults];

                    for (int i = 0; i < numOfResults; i++) {
                        seniorHousingItem = (RelativeLayout) li.inflate(R.layout.senior_housing_list_item, null);
                        // Records are stored under their index as a decimal string, for example
                        // "0", "1", "2".
                        final SeniorHousing record = (SeniorHousing) data.get(Integer.toString(i));

                        seniorHousingName = (TextView) seniorHousingItem.findViewById(R.id.senior_housing_item_name);
                        seniorHousingAddress = (TextView) seniorHousingItem.findViewById(R.id.senior_housing_item_address);
                        seniorHousingPhone = (TextView) seniorHousingItem.findViewById(R.id.senior_housing_item_phone);
                        seniorHousingDownloadingPicturePrompt = (TextView) seniorHousingItem.findViewById(R.id.senior_housing_item_downloading_picture_prompt);

                        seniorHousingDialButton = (DialButtonElement) seniorHousingItem.findViewById(R.id.senior_housing_item_dial_button);
                        seniorHousingMapButton = (ButtonElement) seniorHousingItem.findViewById(R.id.senior_housing_item_map_button);

                        seniorHousingPicture = (ImageView) seniorHousingItem.findViewById(R.id.senior_housing_item_picture);

                        seniorHousingName.setText(record.name);
                        seniorHousingAddress.setText(record.address);
                        Utilities.rightAlignText(seniorHousingAddress);
                        seniorHousingPhone.setText(record.phone);

                        seniorHousingDialButton.setOnClickListener(this, record.phone, true);
                        seniorHousingMapButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The map opens only when the services check passes; the context
                                // is fetched from Screen.getContext() at click time, not captured
                                // while the list is built.
                                if(((Screen) Screen.getContext()).checkGooglePlayServicesStatus(true)) {
                                    MapsViewer.showMapByCoordinatesOrAddress(Screen.getContext(), new POSEntityInfo(record.geoX, record.geoY), record.name, record.address, R.drawable.senior_housing_icon);
                                }
                            }
                        });

                        // Enabled when no storage check is needed or access is already permitted;
                        // otherwise the button stays disabled until
                        // externalStoragePermissionGranted reports a new grant.
                        seniorHousingMapButton.setEnabled(!needToCheckExternalStorage() || isExternalStorageAccessPermitted(false));
                        _mapButtons[i] = seniorHousingMapButton;

                        // Each task writes a distinct slot, so the rows can fill in whatever order
                        // their downloads complete.
                        new LoadPictureTask(i, seniorHousingPicture, seniorHousingDownloadingPicturePrompt, record.link).execute();

                        seniorHousingItems.addView(seniorHousingItem);

                        // Only the last row hides its divider; with 3 results that is the row
                        // where i == 2.
                        if (i == (numOfResults - 1)) {
                            ((ImageView) seniorHousingItem.findViewById(R.id.senior_housing_item_divider)).setVisibility(View.GONE);
                        }
                    }

                    super.replaceScrollViewWithContentWithBorder(seniorHousingItems);
                    // Returning here skips the no-results layout set below.
                    return;
                }
            }
        }
        // Reached when the extras are null, the "data" bundle is null, or the bundle has no
        // entries.
        super.replaceScrollViewWithContentWithBorder(R.layout.no_results_found);
    }

    protected boolean needsStaticData() {
        return true;
    }

    /**
     * The newly granted status enables every map button created in onCreate. Other statuses are
     * left to super only.
     */
    protected void externalStoragePermissionGranted(final int permissionStatus) {
        super.externalStoragePermissionGranted(permissionStatus);
        switch (permissionStatus) {
            case Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
                // _mapButtons is null when onCreate took the no-results path, so there is nothing
                // to enable.
                if (_mapButtons != null) {
                    for (ButtonElement element : _mapButtons) {
                        element.setEnabled(true);
                    }
                }
                break;
        }
    }

    @Override
    public boolean requiresExternalStorageAccess() {
        return true;
    }
}
