/*
 * Lists the user's lab tests, one row each with doctor, date and lab. Tapping a row copies that
 * test's keys into a LabTestResultServletConnector, runs the request on a new ListResults instance
 * and, when the request finishes, opens LabTestResultScreen. That screen gets the doctorFullName,
 * NO_RESULTS_COMMENT and MESSAGE_ARG extras it reads, plus the instance id. A server refresh
 * reruns LabTestsServletConnector on this screen's own instance.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.LabTestResultServletConnector;
import com.valtarix.fenrotra.connectivity.LabTestsServletConnector;
import com.valtarix.fenrotra.entities.LabTest;
import com.valtarix.fenrotra.lib.R;

public class LabTestsListScreen extends ListScreen {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	static protected class LabTestsListScreen_SaveData extends ListScreen_SaveData {}
	
	@Override
	protected LabTestsListScreen_SaveData getSaveData() {
		return new LabTestsListScreen_SaveData();
	}
	
	/**
	 * Holds the three text fields that createViewHolder looks up once per row, so setRecordData
	 * only has to set their text.
	 */
	class LabTestViewHolder extends ViewHolder {
		public TextView doctorNameField;
		public TextView testDateField;
		public TextView labField;
	}
	
	@Override
	public int getSecondaryTitleId() {
		return R.string.lab_tests_list_secondary_title;
	}

	@Override
	public int getIconId() {
		return R.drawable.labs_icon;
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
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder) {
		// Positions index _results._resultsList directly, with no filtering.
		LabTest test = (LabTest)_results._resultsList.get(position);
	
		LabTestViewHolder labTestvh = (LabTestViewHolder) viewHolder;
		labTestvh.doctorNameField.setText(test.getDoctorFullName());
		labTestvh.testDateField.setText(test.date);
		labTestvh.labField.setText(test.medicalCenter);
		
	}

	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType) {
         LabTestViewHolder labTestvh = new LabTestViewHolder();
         
         labTestvh.doctorNameField = (TextView) viewGroup.findViewById(R.id.lab_test_doctor);
         labTestvh.testDateField = (TextView) viewGroup.findViewById(R.id.lab_test_date);
         labTestvh.labField = (TextView) viewGroup.findViewById(R.id.lab_test_lab);
         
         return labTestvh;
	}

	@Override
	protected int getEmptyItemLayout() {
		return R.layout.lab_tests_list_empty_item;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.lab_tests_list_item;
	}

	@Override
	protected int getMaxNumberOfItems() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean itemIsClickable(int position) {
		// Only positions inside the list are clickable; with 3 tests, position 3 is not.
		return (position < _results._resultsList.size());
	}

	@Override
	public void onItemClicked() {
		final LabTest test = (LabTest)getSelectedItem();
		
		final LabTestResultServletConnector ltrsc = new LabTestResultServletConnector();
		
		// The result request is keyed by the test's code, label code, date and doctor license.
		ltrsc.inpCode = test.code;
		ltrsc.inpLabelCode = test.labelCode;
		ltrsc.inpDate = test.date;
		ltrsc.doctorLicense = test.doctorLicense;
		
		final ListResults lr = ListResults.createNewInstance();
		lr.prepareNewSearch(this, ltrsc, new ListResults.ConnectionFinishedListener() {
			@Override
			public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk) {
				Intent intent = new Intent(LabTestsListScreen.this, LabTestResultScreen.class);
				intent.putExtra("doctorFullName", test.getDoctorFullName());
				// Passes the server's no-results comment, which LabTestResultScreen reads with
				// length().
				intent.putExtra(LabTestResultScreen.NO_RESULTS_COMMENT, ltrsc.noResultsCommentFromServlet);
				
				LabTestResultScreen.NewLabOrMedicalCenterResults labResult = new LabTestResultScreen.NewLabOrMedicalCenterResults();
				labResult.patientName = ltrsc.patientName;
				labResult.patientPhone = ltrsc.patientPhone;
				labResult.date = ltrsc.date;
				// The license shown on the result screen is labDoctorLicense, while the servlet is
				// sent doctorLicense.
				labResult.doctorLicense = test.labDoctorLicense;
				labResult.labelCode = test.labelCode;
				
				intent.putExtra(LabTestResultScreen.MESSAGE_ARG, labResult);
				intent.putExtra("doctorFullName", test.getDoctorFullName());
				startActivity(intent, lr.getInstanceId());
			}
		}).startSearch(this);
	}

	@Override
	public boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	protected void getMoreData() {
	}
	
	@Override
	protected boolean needsStaticData() {
		return true;
	};

	@Override
	public void updateListAdapterIfNecessaryFromServer() {
        ListResults lr = ListResults.getInstance(_listResultsInstanceId);
        
        // cflUpdateScreen is registered on _results before the new search starts, so it is in
        // place when the search finishes.
        _results.addConnectionFinishedListener(cflUpdateScreen);
        
        lr.prepareNewSearch(getContext(), new LabTestsServletConnector(), cflUpdateScreen, Integer.MAX_VALUE).startSearch(getContext());
	}
	protected boolean canChangeUser() {
		return true;
	}
}
