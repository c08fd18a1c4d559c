/*
 * Sets up a searchable list of visited doctors by overriding hooks of SearchableListScreenNew: the
 * title and icon resources, a VisitsAdapter created with this screen and 2, the text shown when
 * nothing is found, and save data of its own type.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;

import com.valtarix.fenrotra.adapters.VisitsAdapter;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

public class VisitedDoctorsScreen extends SearchableListScreenNew {

    @Override
    protected VisitedDoctorsScreen_SaveData getSaveData() {
        return new VisitedDoctorsScreen_SaveData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getSecondaryTitleId() {
        return R.string.visited_doctors_screen_secondary_title_text;
    }

    @Override
    public int getIconId() {
        return R.drawable.visited_doctors_icon;
    }

    @Override
    public boolean setUserDetailsIfNecessary() {
        return true;
    }

    @Override
    protected ListScreenAdapterInterface getListAdapter() {
        return new VisitsAdapter(this, 2);
    }

    @Override
    protected String getTextNoResultsFound() {
        return this.getResources().getString(R.string.visits_not_found_results);
    }

    /**
     * Declares no fields, so it saves and restores only what the base save-data class holds.
     */
    protected static class VisitedDoctorsScreen_SaveData extends SearchableListScreenNew_SaveData {
    }
}
