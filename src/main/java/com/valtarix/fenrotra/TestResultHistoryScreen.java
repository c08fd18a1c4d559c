/*
 * Shows the result history of one lab test as a list: onCreate titles the screen with a prompt
 * plus the description of the first result, and each row is drawn by LabTestHistoryResultItem from
 * the matching LabTestHistoryResult in _results._resultsList. Rows are never clickable, there is
 * no divider, and no further data is fetched.
 */
package com.valtarix.fenrotra;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.LabTestHistoryResult;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.LabTestHistoryResultItem;

public abstract class TestResultHistoryScreen extends ListScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView testNameTV = (TextView) findViewById(R.id.lab_test_results_test_name);

		// The result list must already hold at least one LabTestHistoryResult when this runs; the
		// first entry's description names the test for the whole screen.
		String testName = getString(R.string.lab_test_result_history_test_prompt) + " " + ((LabTestHistoryResult)_results._resultsList.get(0)).description;

		testNameTV.setText(Utilities.concatHebrewOrderChar(testName));
		Utilities.rightAlignText(testNameTV);
	}

	@Override
	protected boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.lab_test_result_screen_secondary_title;
	}

	@Override
	public void onItemClicked() {

	}

	@Override
	public boolean itemIsClickable(int position) {
		// False for every position, which is why onItemClicked() has nothing to do.
		return false;
	}

	@Override
	protected int getContentLayout() {
		return R.layout.test_result_history;
	}

	@Override
	protected boolean shouldSetBorder() {
		return false;
	}

	@Override
	protected int getListId() {
		return R.id.list_view;
	}

	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder) {
		// position indexes the same result list; a new item wrapper fills the row's ViewHolder on
		// each bind.
		LabTestHistoryResult lthr = (LabTestHistoryResult)_results._resultsList.get(position);
		new LabTestHistoryResultItem(lthr).setItem(viewHolder,this, position);
	}

	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType) {		
		return LabTestHistoryResultItem.getViewHolder(this, viewGroup);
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
	protected void getMoreData() {
		
	}

	/**
	 * No cap on rows; with getMoreData() empty, every row comes from the already loaded list.
	 */
	@Override
	protected int getMaxNumberOfItems() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected Drawable getDivider() {
		return null;
	}

	@Override
	protected int setInitialNumOfItems() {
		return 0;
	}

	@Override
	protected int getClickableItemBackground() {
		return R.drawable.transparent_list_item_selector;
	}

	@Override
	protected int getNonClickableItemBackground() {
		return android.R.color.transparent;
	}
	
	
}
