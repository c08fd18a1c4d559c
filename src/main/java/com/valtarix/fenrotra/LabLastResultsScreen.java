/*
 * Lists the user's latest lab results, each drawn according to its record type. Data comes from a
 * LastLabResultsServletConnector search run on the ListResults this screen holds by id. Clicking a
 * result that has history starts a second search on a new ListResults. That search is keyed by the
 * result's testNumber, and when it finishes it opens LastLabResultsHistoryScreen with that
 * instance's id. getConvertView and setRecordData both look up the record by its runtime type, and
 * both write to the base class's shared _viewHolder, _results and _selectedItem state.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtarix.fenrotra.connectivity.LabTestResultHistoryServletConnector;
import com.valtarix.fenrotra.connectivity.LastLabResultsServletConnector;
import com.valtarix.fenrotra.entities.LabFetalTest;
import com.valtarix.fenrotra.entities.LabTestHistoryResult;
import com.valtarix.fenrotra.entities.LabTestResult;
import com.valtarix.fenrotra.entities.LabTestResultBase;
import com.valtarix.fenrotra.entities.LabTestResultComment;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.LabFetalTestItem;
import com.valtarix.fenrotra.views.LabTestHistoryResultItem;
import com.valtarix.fenrotra.views.LabTestResultCommentItem;
import com.valtarix.fenrotra.views.LabTestResultItem;

public class LabLastResultsScreen extends ListScreen {
	
	@Override
	protected boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	protected static class LabLastResultsScreen_SaveData extends ListScreen_SaveData {
		
	}

	@Override
	protected LabLastResultsScreen_SaveData getSaveData() {
		return new LabLastResultsScreen_SaveData();
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.lab_tests_last_list_secondary_title;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.last_lab_test_icon;
	}
	
	@Override
	public void onItemClicked() {
		
		// Clears the list's checked state before the click is handled.
		ListView lv=(ListView)findViewById(getListId());
		lv.clearChoices();
		
		LabTestResultBase result =  (LabTestResultBase)_selectedItem;
		
		// Only a result with history starts a fetch. Any other click just resets the item-clicked
		// flag in the base class.
		if (result.hasHistory()) {

			LabTestResultHistoryServletConnector ltrhsc = new LabTestResultHistoryServletConnector();
			ltrhsc.inpResultCode = result.testNumber;
			// This is a fresh ListResults, separate from the one behind this screen's own list, so
			// the history data does not replace the current rows.
			ListResults lr = ListResults.createNewInstance();
			
			lr.prepareNewSearch(this, ltrhsc, new ListResults.ConnectionFinishedListener() {
				@Override
				public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk) {
					// Opens the history screen whatever the error and haveData flags say.
					// Passing the instance id lets that screen read the same ListResults that was
					// just filled.
					startActivity(new Intent(LabLastResultsScreen.this, LastLabResultsHistoryScreen.class), lr.getInstanceId());
				}} , Integer.MAX_VALUE).startSearch(this);		
		} else
			super.setItemClicked(false);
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
	protected void setRecordData(int index, ViewGroup container, ViewHolder vh) {
		
		// Chooses the item view from the record's runtime type. A record matching none of the
		// three types gets no data bound to it. Comment items are built without the record.
		LabTestResultBase ltrb = (LabTestResultBase)_results._resultsList.get(index);
		
		if (ltrb instanceof LabTestHistoryResult) {
			(new LabTestHistoryResultItem((LabTestHistoryResult)ltrb)).setItem(vh, this, index);
		} else if (ltrb instanceof LabTestResultComment) {
			(new LabTestResultCommentItem()).setItem(vh, this, index);
		} else if (ltrb instanceof LabFetalTest) {
			(new LabFetalTestItem((LabFetalTest)ltrb)).setItem(vh, this, index);
		}			

				
	}


	@Override
	protected boolean itemIsClickable(int index) {

		LabTestResultBase ltrb = (LabTestResultBase)_results._resultsList.get(index);
		
		// A row is clickable only if it is not a comment and has history. A comment gives false, a
		// result with history gives true, and a fetal test without history gives false.
		return !((ltrb instanceof LabTestResultComment) || (!ltrb.hasHistory()));

	}

	/**
	 * Left empty. getMaxNumberOfItems returns Integer.MAX_VALUE, the same figure passed to every
	 * search in this screen.
	 */
	@Override
	protected void getMoreData() {
		
	}

	@Override
	protected int getMaxNumberOfItems() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected ViewHolder createViewHolder(View v, int index) {	
		// Rows that the base class builds all use the lab test history item's holder.
		return LabTestHistoryResultItem.getViewHolder(this, v);
	}
	
	@Override
	protected int getEmptyItemLayout() {
		return R.layout.lab_test_result_history_empty_item;
	}


	@Override
	protected int getItemLayout() {
		return R.layout.lab_test_result_history_item;
	}

	@Override
	protected Drawable getDivider() {
		return null;
	}
	
	@Override
	protected View getConvertView(View convertView, ViewGroup parent, int viewType, int index) {
		
		LayoutInflater li = getLayoutInflater();
		
		LabTestResultBase ltrb = (LabTestResultBase)_results._resultsList.get(index);
		
		
		// Fetal tests always get a newly inflated view, and any recycled convertView is ignored.
		// Their holder is stored in the shared _viewHolder and set as the view's tag.
		if (ltrb instanceof LabFetalTest) {
			convertView = li.inflate(R.layout.lab_fetal_test_result, null);
			LabFetalTestItem lfti = new LabFetalTestItem((LabFetalTest)ltrb);
			_viewHolder = lfti.getViewHolder(this, convertView);
			convertView.setTag(_viewHolder);
		} else if (ltrb instanceof LabTestResult) {
			
			// A recycled view is reused only if its tag is a LabTestResultViewHolder. Otherwise
			// null goes to the base class so it builds a new row, and a fetal or comment view is
			// never bound as a result row.
			if (convertView != null && convertView.getTag()!=null && 
					convertView.getTag() instanceof LabTestResultItem.LabTestResultViewHolder)
				convertView = super.getConvertView(convertView, parent, viewType, index);
			else
				convertView = super.getConvertView(null, parent, viewType, index);

			
		} else if (ltrb instanceof LabTestResultComment) {
			// Comment rows show the empty layout, tagged with a holder that has no fields.
			convertView = li.inflate(R.layout.empty, null);
			_viewHolder = new ViewHolder() {};
			convertView.setTag(_viewHolder);
		}
		
		// A record of any other type returns convertView as it came in.
		return convertView;
	}
	
	@Override
	protected int getClickableItemBackground() {
		return R.drawable.transparent_list_item_selector;
	}

	@Override
	protected int getNonClickableItemBackground() {
		return android.R.color.transparent;
	}

	@Override
	protected boolean shouldSetBorder() {
		return false;
	}
	
	@Override
	public void updateListAdapterIfNecessaryFromServer() {
		
		// Reuses the ListResults instance this screen already holds by id, not a new one as
		// onItemClicked does.
		ListResults lr = ListResults.getInstance(_listResultsInstanceId);
		
		// cflUpdateScreen is added to _results and is also passed to the new search as its
		// completion listener.
		_results.addConnectionFinishedListener(cflUpdateScreen);

		lr.prepareNewSearch(getContext(), new LastLabResultsServletConnector(), cflUpdateScreen, Integer.MAX_VALUE).startSearch(getContext());
	}

	@Override
	protected boolean canChangeUser() {
		return true;
	}
	
}
