/*
 * Lists the user's permanent medicines. The whole list comes from a single
 * PermanentMedicationsServerConnector search started in updateListAdapterIfNecessaryFromServer, so
 * getMoreData has nothing to fetch. PermanentMedicine supplies the row layout, builds the view
 * holder and fills each row. Tapping a row opens PermanentMedicinesPurchasesListScreen for that
 * medicine's itemId and genericCode.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.fenrotra.connectivity.PermanentMedicationsServerConnector;
import com.valtarix.fenrotra.entities.PermanentMedicine;

public class PermanentMedicineListScreen extends ListScreen {
    @Override
    protected PermanentMedicineListScreen_SaveData getSaveData() {
        return new PermanentMedicineListScreen_SaveData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getSecondaryTitleId() {
        return com.valtarix.fenrotra.lib.R.string.menu_inner_text_medication_4;
    }

    @Override
    public int getIconId() {
        return com.valtarix.fenrotra.lib.R.drawable.permanent_medicine_icon;
    }

    @Override
    protected int getContentLayout() {
        return com.valtarix.fenrotra.lib.R.layout.rounded_list_screen;
    }

    @Override
    protected int getListId() {
        return com.valtarix.fenrotra.lib.R.id.list_view;
    }

    @Override
    protected void setRecordData(int position, ViewGroup viewGroup, ViewHolder viewHolder) {
        // position indexes straight into _results._resultsList, and the cast assumes every entry
        // is a PermanentMedicine.
        PermanentMedicine permMedicine = (PermanentMedicine)_results._resultsList.get(position);
        permMedicine.setRecordData(viewHolder, this);
    }

    @Override
    protected ViewHolder createViewHolder(View viewGroup, int viewType) {
        return PermanentMedicine.createViewHolder(viewGroup);
    }

    @Override
    protected int getEmptyItemLayout() {
        return com.valtarix.fenrotra.lib.R.layout.empty_list_view_row;
    }

    @Override
    protected int getItemLayout() {
        return PermanentMedicine.getItemLayout();
    }

    @Override
    protected void getMoreData() {
        //We have just one servlet call that pulls all the records
        //So we need to do nothing in this function
    }

    @Override
    protected int getMaxNumberOfItems() {
        return 50;
    }

    @Override
    public boolean setUserDetailsIfNecessary() {
        return true;
    }

    public void onItemClicked() {
        // The selected item's fields are read without a null check, so an item must be selected
        // when this runs.
        PermanentMedicine selected = (PermanentMedicine)getSelectedItem();

        // The purchases screen receives the medicine's itemId and genericCode in a
        // MedicinePurchasesListScreenParams stored under the key "ScreenParams".
        startActivity(
                new Intent(this, PermanentMedicinesPurchasesListScreen.class)
                        .putExtra(
                                    "ScreenParams",
                                    new PurchasesListScreen.MedicinePurchasesListScreenParams(
                                            selected.itemId,
                                            selected.genericCode)
                        )
        );
    }

    @Override
    protected boolean needsStaticData() {
        return true;
    }

    @Override
    protected String getTextNoResultsFound() {
        return getResources().getString(com.valtarix.fenrotra.lib.R.string.permanent_medicine_no_results);
    }

    @Override
    protected boolean canChangeUser() {
        return true;
    }

    @Override
    public void updateListAdapterIfNecessaryFromServer() {
        // cflUpdateScreen is added to _results and also passed to prepareNewSearch, both before
        // startSearch runs, so it is in place before the search begins.
        ListResults lr = ListResults.getInstance(_listResultsInstanceId);
        _results.addConnectionFinishedListener(cflUpdateScreen);
        lr.prepareNewSearch(getContext(), new PermanentMedicationsServerConnector(), cflUpdateScreen).startSearch(getContext());
    }

    // All save data for this class
    protected static class PermanentMedicineListScreen_SaveData extends ListScreen.ListScreen_SaveData {

    }
}
