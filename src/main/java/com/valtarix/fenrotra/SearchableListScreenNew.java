package com.valtarix.fenrotra;

import android.os.Bundle;

import com.valtarix.fenrotra.lib.R;

/**
 * base class containing functionality for showing a list of services.
 * this class is being reused in child classes
 *
 */
public abstract class SearchableListScreenNew extends ListScreenNew {

    /**
     * row of search results with data
     */
    public static final int ROW_WITH_DATA = 0;
    /**
     * row with no data at end of list
     */
    public static final int ROW_WITHOUT_DATA = 1;
    /**
     * key for layout resource id
     */
    final static String LAYOUT_ID = "layout_id";
    /**
     * key for icon resource id
     */
    final static String ICON_ID = "icon_id";

    /**
     * whether the results displayed are the first chunk
     */
    protected boolean _isFirstChunk = true;

    /**
     * key for the secondary tab title
     */
    final static String SECONDARY_TITLE_ID = "secondary_title_id";

    public SearchableListScreenNew() {
    }

    @Override
    protected SearchableListScreenNew_SaveData getSaveData() {
        return new SearchableListScreenNew_SaveData();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.rounded_list_screen;
    }

    /**
     * Key for passing the selected item between screens.
     */
    public static final String SELECTED_ITEM = "selected_item";

    @Override
    protected boolean needsStaticData() {
        return true;
    }

    protected static class SearchableListScreenNew_SaveData extends ListScreenNew_SaveData {
        private boolean _isFirstChunk;

        /**
         * The activity must be a SearchableListScreenNew or the cast fails. _isFirstChunk is
         * copied so it survives the activity being recreated.
         */
        public void preSave(Screen activity)
        {
            super.preSave(activity);
            this._isFirstChunk = ((SearchableListScreenNew)activity)._isFirstChunk;
        }

        public void postRestore(Screen activity)
        {
            // The base state is restored first, then _isFirstChunk is written back onto the new
            // activity instance.
            super.postRestore(activity);
            ((SearchableListScreenNew)activity)._isFirstChunk = this._isFirstChunk;
        }
    }
}
