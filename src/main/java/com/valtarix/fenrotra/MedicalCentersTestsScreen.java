/*
 * Shows a searchable list of the user's medical-center tests and opens a results screen for a
 * tapped entry. The base list screen gets its adapter from getListAdapter, and that adapter loads
 * rows through the connector its getConnector returns. It then decides for each row whether it can
 * be clicked. A click copies the test's date, label, center code and type, doctor license and
 * referring doctor into a params object sent with the intent. The save-data class carries the
 * selected-test fields across save and restore.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtarix.fenrotra.adapters.ListAdapterParams;
import com.valtarix.fenrotra.adapters.MedicalCentersTestsScreenAdapter;
import com.valtarix.fenrotra.connectivity.MedicalCentersTestsServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.MedicalCenterTest;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;
import com.valtarix.fenrotra.lib.R;

public class MedicalCentersTestsScreen extends SearchableListScreenNew
{
	public static final String TEST_DESCRIPTION = "testDescription";
	public static final String TEST_RESULTS = "testResults";
	public static final int NUM_OF_ITEMS_DISPLAYED = 3;

	private final MedicalCenterTest _selectedMCT = null;
	/**
	 * Holds the selected test's values as strings; only the save-data class below reads or writes
	 * it.
	 */
	private String[] _selectedMCTData = null;
	
	@Override
	protected MedicalCentersTestsScreen_SaveData getSaveData() { return new MedicalCentersTestsScreen_SaveData(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getSecondaryTitleId() { return R.string.medical_centers_tests_secondary_title_text; }

	@Override
	public int getIconId() { return R.drawable.institute_icon; }

	@Override
	protected boolean setUserDetailsIfNecessary() { return true; }

	@Override
	protected ListScreenAdapterInterface getListAdapter()
	{
		// Built fresh on each call with null params through the two-argument constructor.
		return new MyMedicalCentersTestsScreenAdapter(this, null);
	}

	protected class MyMedicalCentersTestsScreenAdapter extends MedicalCentersTestsScreenAdapter
	{
		public MyMedicalCentersTestsScreenAdapter(Activity context)
		{
			super(context);
		}

		public MyMedicalCentersTestsScreenAdapter(Activity context,
				ListAdapterParams params)
		{
			super(context, params);
		}

		@Override
		protected boolean isClickable(int position)
		{
			// Positions at or past the end of the loaded results are never clickable, and a loaded
			// row is clickable only when necessaryDetailsAvailable accepts its test. For example,
			// with 3 results, position 3 returns false without indexing the list.
			return position < _results._resultsList.size() ? necessaryDetailsAvailable((MedicalCenterTest) _results._resultsList.get(position)) : false; 
		}

		@Override
		public void onItemClicked()
		{
			MedicalCenterTest mct = (MedicalCenterTest) getSelectedItem();
			
			// Repeats the isClickable check, so selecting a test that lacks the needed details
			// does nothing.
			if (necessaryDetailsAvailable(mct))
			{
				MedicalCenterTestResultsScreen.MedicalCenterTestResultsScreenParams params = new MedicalCenterTestResultsScreen.MedicalCenterTestResultsScreenParams();

				params.inpDate = mct.date;
				params.inpLabel = mct.label;
				params.inpMedicalCenterCode = mct.medicalCenterCode;
				params.inpMedicalCenterType = mct.medicalCenterType;
				params.inpDoctorUserLicense = mct.doctorLicense;
				params.referringDoctor = mct.getReferringDoctor();

				// The params object goes under the "ScreenParams" extra key, so it must be a type
				// that putExtra accepts, such as Serializable or Parcelable.
				MedicalCentersTestsScreen.this.startActivity(new Intent(MedicalCentersTestsScreen.this, MedicalCenterTestResultsScreen.class).putExtra("ScreenParams", params));
			}
		}

		@Override
		protected SessionBasedServletConnector getConnector()
		{
			// Returns a new connector instance on every call.
			return new MedicalCentersTestsServletConnector();
		}
	}

	/**
	 * preSave copies the screen's selected-test fields into this holder; postRestore writes the
	 * data array back onto the recreated screen.
	 */
	protected static class MedicalCentersTestsScreen_SaveData extends SearchableListScreenNew_SaveData
	{
		private static String[] _selectedMCTData;
		private MedicalCenterTest _selectedMCT;

		@Override
		public void preSave(Screen activity)
		{
			super.preSave(activity);
			_selectedMCTData = ((MedicalCentersTestsScreen)activity)._selectedMCTData;
			_selectedMCT = ((MedicalCentersTestsScreen)activity)._selectedMCT;
		}
		
		@Override
		public void postRestore(Screen activity)
		{
			super.postRestore(activity);
			((MedicalCentersTestsScreen)activity)._selectedMCTData = _selectedMCTData;
			_selectedMCT = ((MedicalCentersTestsScreen)activity)._selectedMCT;
		}
	}
}
