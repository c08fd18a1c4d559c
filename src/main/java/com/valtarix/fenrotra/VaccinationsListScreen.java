/*
 * Lists vaccinations fetched by VaccinationsServletConnector in a rounded list layout. ListScreen
 * drives the list; this subclass supplies the resources, and each row's view holder and content
 * come from Vaccination. updateListAdapterIfNecessaryFromServer registers cflUpdateScreen on the
 * results and starts a search on the ListResults instance.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.fenrotra.connectivity.VaccinationsServletConnector;
import com.valtarix.fenrotra.entities.Vaccination;

public class VaccinationsListScreen extends ListScreen {

	@Override
	protected VaccinationsListScreen_SaveData getSaveData() {
		return new VaccinationsListScreen_SaveData();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getSecondaryTitleId() {
		return com.valtarix.fenrotra.lib.R.string.menu_inner_text_medical_info_4;
	}

	@Override
	public int getIconId() {
		return com.valtarix.fenrotra.lib.R.drawable.vaccinations_icon;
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
	protected void setRecordData(final int position, final ViewGroup row, final ListScreen.ViewHolder viewHolder) {
		// The row's object in _results is cast to Vaccination, which writes its own fields into
		// the view holder.
		final Vaccination test = (Vaccination) _results._resultsList.get(position);
		test.setRecordData(viewHolder, this);
	}

	@Override
	protected ListScreen.ViewHolder createViewHolder(final View viewGroup, final int viewType) {
		return Vaccination.createViewHolder(viewGroup);
	}

	@Override
	protected int getEmptyItemLayout() {
		return com.valtarix.fenrotra.lib.R.layout.empty_list_view_row;
	}

	@Override
	protected int getItemLayout() {
		return Vaccination.getItemLayout();
	}

	/**
	 * There is nothing to page in, because the search asks for Integer.MAX_VALUE items at once.
	 */
	@Override
	protected void getMoreData() {
	}

	@Override
	public boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	public void onItemClicked() {
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	@Override
	protected boolean itemIsClickable(final int position) {
		// Rows never react to taps, so onItemClicked is left empty.
		return false;
	}

	@Override
	protected int getMaxNumberOfItems() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void updateListAdapterIfNecessaryFromServer() {
		final ListResults lr = ListResults.getInstance(_listResultsInstanceId);
		_results.addConnectionFinishedListener(cflUpdateScreen);
		// The listener is registered on _results before the search starts, and the same listener
		// goes into prepareNewSearch. The limit of Integer.MAX_VALUE, matching
		// getMaxNumberOfItems, fetches without a cap.
		lr.prepareNewSearch(getContext(), new VaccinationsServletConnector(), cflUpdateScreen, Integer.MAX_VALUE).startSearch(getContext());
	}
	
	@Override
	protected boolean canChangeUser() {
		return true;
	}

	protected static class VaccinationsListScreen_SaveData extends ListScreen_SaveData {

	}
}
