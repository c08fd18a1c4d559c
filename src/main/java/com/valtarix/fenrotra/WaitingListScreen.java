/*
 * Shows the waiting list as a searchable list screen, supplying its title, icon, a WaitingAdapter
 * and no-results text, and also listens for ListResults loads to finish.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;

import com.valtarix.fenrotra.adapters.WaitingAdapter;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

public class WaitingListScreen extends SearchableListScreenNew implements ListResults.ConnectionFinishedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getSecondaryTitleId() {
        return R.string.waiting_list_secondary_text;
    }

    @Override
    public int getIconId() {
        return R.drawable.waiting_icon;
    }

    @Override
    public boolean setUserDetailsIfNecessary() {
        return true;
    }

    @Override
    protected ListScreenAdapterInterface getListAdapter() {
        return new WaitingAdapter(this, null);
    }

    @Override
    protected String getTextNoResultsFound() {
        return this.getResources().getString(R.string.waiting_list_no_found_results);
    }

    @Override
    public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk) {
        // runOnUiThread moves the layout change onto the UI thread, whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on every finished load, whatever the error, haveData, chunk size or
                // last-chunk values are.
                displayNoResultFoundLayout();
            }
        });
    }
}
