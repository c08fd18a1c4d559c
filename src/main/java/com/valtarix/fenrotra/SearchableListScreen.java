package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.LocationSelector;

/**
 * base class containing functionality for showing a list of services.
 * this class is being reused in child classes
 *
 */
public abstract class SearchableListScreen extends ListScreen {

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

    public SearchableListScreen() {
    }

    @Override
    protected SearchableListScreen_SaveData getSaveData() {
        // The save data adds nothing of its own, so _isFirstChunk is not carried across a save and
        // restore by this class.
        return new SearchableListScreen_SaveData();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.rounded_list_screen;
    }

    @Override
    protected int getListId() {
        return R.id.list_view;
    }


    @Override
    protected void setRecordData(int position, ViewGroup row,ViewHolder viewHolder) {
        // The position indexes _results._resultsList directly, and every entry there must be a
        // Retrievable or the cast fails.
        Retrievable record = (Retrievable) _results._resultsList.get(position);
        SearchableListViewHolder vh = (SearchableListViewHolder)viewHolder;
        vh.topRightField.setText(getTopRightField(record));
        vh.topLeftField.setText(record.type);
        vh.bottomRightField.setText(record.getAddress());
        // show the distance unless the location type is MANUAL_SELECTION or no distance is known, otherwise the phone
        if((LocationSelector.locationType != LocationSelector.MANUAL_SELECTION) && (record.getDistance(this) != null) && (!record.getDistance(this).equals(""))) {
            vh.bottomLeftField.setText(record.getDistance(this));
        }
        else {
            // The phone number is shown when the location type is MANUAL_SELECTION or when the distance is null
            // or empty. getDistance is called up to three times for one row.
            vh.bottomLeftField.setText(record.phone);
        }
    }

    private String getTopRightField(Retrievable record) {
        return record.getDisplayName();
    }

    @Override
    protected int getEmptyItemLayout() {
        return R.layout.empty_list_view_row;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.searchable_list_item;
    }

    @Override
    protected ViewHolder createViewHolder(View viewGroup, int viewType) {
        // Each holder field maps to one text view of searchable_list_item: the name at top right,
        // the service areas at top left, the address at bottom right, and the phone or distance at
        // bottom left.
        SearchableListViewHolder vh = new SearchableListViewHolder();
        vh.topRightField = (TextView) viewGroup.findViewById(R.id.searchable_list_item_name);
        vh.topLeftField = (TextView) viewGroup.findViewById(R.id.searchable_list_item_service_areas);
        vh.bottomRightField = (TextView) viewGroup.findViewById(R.id.searchable_list_item_address);
        vh.bottomLeftField = (TextView) viewGroup.findViewById(R.id.searchable_list_item_phone_or_distance);
        return vh;
    }

    protected class SearchableListViewHolder extends ViewHolder {
        TextView topRightField;
        TextView topLeftField;
        TextView bottomRightField;
        TextView bottomLeftField;
    }

     /**
     * gets more data from the servlet
     */
    protected void getMoreData() {
        // Earlier listeners are removed first, so only cfl is told when the next chunk arrives.
        // Without this, listeners from previous requests would fire again.
        _results.clearListeners();
        _results.addConnectionFinishedListener(cfl);
        _results.getMoreData();
    }

    @Override
    protected int getMaxNumberOfItems() {
        return 49;
    }

    /**
     * This override has no body, so this screen never refreshes its list from the server here.
     */
    @Override
    public void updateListAdapterIfNecessaryFromServer() {
    }

    @Override
    protected boolean needsStaticData() {
        return true;
    }
    @Override
    protected boolean startBasicActivity() {
        return false;
    }

    @Override
    protected boolean canChangeUser() {
        return true;
    }

    /**
     * 0 is never a valid Android resource id, so it stands for no hint. Subclasses return a real
     * string id.
     */
    protected int getSearchQueryHint(){
        return 0;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected static class SearchableListScreen_SaveData extends ListScreen.ListScreen_SaveData {
    }

}
