/*
 * Shows the results of one lab order as a list, with a header of patient, doctor and label details
 * taken from the launching intent. setHeaderComponents scans _results._resultsList once and builds
 * two arrays of indices into it: every entry that is not a comment, and every LabTestResult
 * flagged exceptional. The header buttons point _currentlyUsedIndices at one of the two arrays,
 * and every list callback maps its position through that array into the full list. A layout
 * listener centres the no-results comment in the space below the buttons while the shown array is
 * empty. Tapping an entry that has history fetches that history and opens the next screen.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.LabTestResultHistoryServletConnector;
import com.valtarix.fenrotra.entities.LabFetalTest;
import com.valtarix.fenrotra.entities.LabTestResult;
import com.valtarix.fenrotra.entities.LabTestResultBase;
import com.valtarix.fenrotra.entities.LabTestResultComment;
import com.valtarix.fenrotra.entities.SerializableEntity;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.LabFetalTestItem;
import com.valtarix.fenrotra.views.LabTestResultCommentItem;
import com.valtarix.fenrotra.views.LabTestResultItem;
import com.valtarix.fenrotra.views.TextViewElement;

import java.util.ArrayList;
import java.util.List;

public class LabTestResultScreen extends ListScreen {
	/**
	 * Serializable bundle passed under MESSAGE_ARG; setHeaderData reads only patientName, date,
	 * patientPhone, doctorLicense and labelCode from it.
	 */
	public static class NewLabOrMedicalCenterResults extends
			SerializableEntity {
		private static final long serialVersionUID = 1L;
		public String idType;
		public String idNumber;
		public int typeRequest;
		public String labCode;
		public String testDate;
		public String title;
		public String patientName;
		public String date;
		public String doctorLicense;
		public String executerdoctorLicense;
		public String patientPhone;
		public String labType;
		public String treatmentStatus;
		public String isPDF;
		public String labelCode;
		public int needAllButtons = 0;
		public int position;
		public boolean statusChanged = false;

		private String _statusView;

		public String getMessageStatus() { return _statusView; }
		/**
		 * Each call also raises statusChanged, and nothing in this class lowers it again.
		 */
		public void setMessageStatus(String messageStatus) { statusChanged = true; _statusView = messageStatus; }
		
		@Override
		public void log(int priority) {
		} 
	}

	/**
	 * Intent extra keys: MESSAGE_ARG carries a NewLabOrMedicalCenterResults, and
	 * NO_RESULTS_COMMENT carries a string that setHeaderComponents reads.
	 */
	public static final String MESSAGE_ARG = "messageArg";
	public static final String NO_RESULTS_COMMENT = "noResultsComment";

	protected NewLabOrMedicalCenterResults _newLabOrMedicalCenterResults;

	private String _noResultsFoundText;
	/**
	 * The index arrays hold positions in _results._resultsList; _currentlyUsedIndices refers to
	 * one of the first two and stays null until the all-results button is first clicked.
	 */
	private Integer[] _allResultsIndices;
	private Integer[] _exceptionalResultsIndices;
	private Integer[] _currentlyUsedIndices;
	private TextView _commentTV;
	private boolean _commentExists = false;
	/**
	 * Display height in pixels, read in onCreate and used only to centre the comment.
	 */
	private int _screenHeight = -1;
	protected Intent _intent;
	/**
	 * Values of zero or below mean not measured yet, and a padding of -1 means not applied yet;
	 * switchResultsType resets height and padding so the next layout pass recomputes them.
	 */
	private int _commentTVTopCoord = -1, _commentTVHeight = -1, _commentTVPadding = -1;
	/**
	 * Static flag, set once the comment is centred over an empty list and cleared in onStop.
	 */
	public static boolean screenDisplayed = false;
	public static final int ALL_BUTTONS = 0;
	public static final int PATIENT_DATA_BUTTONS = 1;
	public static final int STATUS_RESULT_BUTTONS = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent, default text and result bundle are read before super.onCreate, so they are
		// in place if the base creation builds the header.
		_intent = getIntent();
		_noResultsFoundText = getString(R.string.no_results_found);
		_newLabOrMedicalCenterResults = (NewLabOrMedicalCenterResults) _intent
				.getSerializableExtra(MESSAGE_ARG);

		super.onCreate(savedInstanceState);

		// Only the height is kept, as the bottom bound for centring the comment.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		_screenHeight = dm.heightPixels;
	}

	@Override
	protected boolean setUserDetailsIfNecessary() {
		return true;
	};
	
	@Override
	protected boolean needsStaticData() {
		return true;
	};

	@Override
	public int getSecondaryTitleId() {
		return R.string.lab_results_secondary_title;
	}

	@Override
	public int getIconId() {
		return R.drawable.labs_icon;
	}

	@Override
	public void onItemClicked() {
		ListView lv = (ListView) findViewById(getListId()); 
		lv.clearChoices();
		
		// The selected position is one more than the index into _currentlyUsedIndices, so 1 is
		// subtracted; for example, selected position 3 reads _currentlyUsedIndices[2] and then the
		// full-list entry it names.
		final LabTestResultBase result = (LabTestResultBase) _results._resultsList.get(_currentlyUsedIndices[_results.getSelectedItemPosition() - 1]);

		if (result.hasHistory()) {
			// The history request is keyed by the entry's testNumber alone.
			LabTestResultHistoryServletConnector ltrhsc = new LabTestResultHistoryServletConnector();
			ltrhsc.inpResultCode = result.testNumber;
			final ListResults lr = ListResults.createNewInstance();

			lr.prepareNewSearch(this, ltrhsc, new ListResults.ConnectionFinishedListener() {
				public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk) {
					// The next activity receives the new ListResults instance id, which is how it
					// finds the fetched history.
					startActivity(new Intent(LabTestResultScreen.this, getNextActivity()), lr.getInstanceId());
				}
			}, Integer.MAX_VALUE).startSearch(this);
		} else {
			// Entries without history only reset the clicked state, so no screen opens.
			super.setItemClicked(false);
		}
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
		// The renderer is chosen by the entry's runtime type; an entry of any other type leaves
		// the row unchanged.
		LabTestResultBase ltrb = (LabTestResultBase)_results._resultsList.get(_currentlyUsedIndices[position]);

		if (ltrb instanceof LabTestResult) {
			new LabTestResultItem((LabTestResult)ltrb).setItem(viewHolder, this, position);
		} else if (ltrb instanceof LabTestResultComment) {
			new LabTestResultCommentItem().setItem(viewHolder, this, position);
		} else if (ltrb instanceof LabFetalTest) {
			new LabFetalTestItem((LabFetalTest) ltrb).setItem(viewHolder, this, position);
		}
	}

	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType) {
		// Always returns the LabTestResultItem holder; getConvertView builds its own holders for
		// fetal-test and comment rows.
		return LabTestResultItem.getViewHolder(this, viewGroup);
	}

	@Override
	protected int getEmptyItemLayout() {
		return 0;
	}

	@Override
	protected int getActualNumOfItemsInList() {
		// Counts only the entries of the active filter, not the whole result list.
		return _currentlyUsedIndices.length;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.lab_test_result_item;
	}

	@Override
	protected void getMoreData() {
	}

	@Override
	protected int getMaxNumberOfItems() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected int setInitialNumOfItems() {
		return 0;
	}

	@Override
	public boolean itemIsClickable(int position) {
		LabTestResultBase ltrb = (LabTestResultBase)_results._resultsList.get(_currentlyUsedIndices[position]);
		// Comment entries are never clickable; every other entry is clickable only when it has
		// history.
		return !(ltrb instanceof LabTestResultComment) && ltrb.hasHistory();
	}

	@Override
	protected View getHeader() {
		return getLayoutInflater().inflate(R.layout.lab_test_results_top, null);
	}

	@Override
	protected void setHeaderComponents() {
		// Fills the header, builds both index arrays, wires the filter buttons and the comment
		// centring, then clicks the all-results button to choose the first filter.
		setHeaderData();

		final Button allResultsButton = (Button) _headerView.findViewById(getAllResultsButtonId());
		final Button exceptionalResultsButton = (Button) _headerView.findViewById(getExceptionalResultsButton());

		List<Integer> allResultsIndicesList = new ArrayList<Integer>();
		List<Integer> exceptionalResultsIndicesList = new ArrayList<Integer>();
		// Example: for the list [normal result, comment, exceptional result], the all-results
		// array becomes [0, 2] and the exceptional array becomes [2].
		for (int i = 0; i < _results._resultsList.size(); i++) {
			if (!(_results._resultsList.get(i) instanceof LabTestResultComment )) {
				allResultsIndicesList.add(i);
			}
			// An entry that is not a LabTestResult fails the cast, and catching the
			// ClassCastException leaves it out of the exceptional array.
			try {
				LabTestResult ltr;
				ltr = (LabTestResult)_results._resultsList.get(i);
				if (ltr.isExceptional()) {
					exceptionalResultsIndicesList.add(i);
				}
			}
			catch (ClassCastException e)
			{

			}
		}

		_allResultsIndices = allResultsIndicesList.toArray(new Integer[allResultsIndicesList.size()]);
		_exceptionalResultsIndices = exceptionalResultsIndicesList.toArray(new Integer[exceptionalResultsIndicesList.size()]);

		allResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchResultsType(allResultsButton, exceptionalResultsButton, true);
			}
		});

		exceptionalResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchResultsType(allResultsButton, exceptionalResultsButton, false);
			}
		});

		String noResultsComment = _intent.getStringExtra(NO_RESULTS_COMMENT);

		_commentTV = (TextView) _headerView.findViewById(getNoResultsCommentId());
		// length() is called directly on the extra, so it must be present; an empty string keeps
		// the default text and leaves _commentExists false.
		if (noResultsComment.length() > 0) {
			_noResultsFoundText = noResultsComment;
			_commentTV.setText(_noResultsFoundText);
			_commentExists = true;
		}
		
		// Runs on every layout of either registered view. It caches the bottom edge of the buttons
		// container on screen and the comment's measured height, then applies the padding once per
		// filter switch, and only while the shown list is empty.
		ViewTreeObserver.OnGlobalLayoutListener ogl = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (_commentTVTopCoord <= 0) {
					RelativeLayout buttonsContainer = (RelativeLayout) _headerView.findViewById(R.id.buttons_container);
					int[] coords = new int[2];    
					buttonsContainer.getLocationOnScreen(coords);
					_commentTVTopCoord = coords[1] + buttonsContainer.getHeight();
				}
				
				if (_commentTVHeight <= 0) {
					_commentTVHeight = _commentTV.getMeasuredHeight();
				}
				
				if (_commentTVTopCoord > 0 && _commentTVHeight > 0 && _commentTVPadding < 0 && _currentlyUsedIndices.length == 0) { // is that enough info to calculate the appropriate top margin?
					screenDisplayed = true;
					
					// Centres the comment between the bottom of the buttons and the bottom of the
					// screen; for example, with a 1920 screen, a top of 600 and a height of 80,
					// the padding is 1320/2 - 40 = 620.
					_commentTVPadding = ((_screenHeight - _commentTVTopCoord) / 2) - (_commentTVHeight / 2);
					_commentTV.setPadding(0, _commentTVPadding, 0, 0);
				}		
			}
		};
		
		RelativeLayout buttonsContainer = (RelativeLayout) _headerView.findViewById(R.id.buttons_container);
		buttonsContainer.getViewTreeObserver().addOnGlobalLayoutListener(ogl);
		// The listener is registered on both views, so it also runs when only the comment is laid
		// out again after a filter switch.
		_commentTV.getViewTreeObserver().addOnGlobalLayoutListener(ogl);

		// The click runs switchResultsType(true), which sets _currentlyUsedIndices and updates the
		// adapter; row callbacks index that array and need it to be set first.
		allResultsButton.performClick();
	}

	/**
	 * The patient id comes from the member currently selected in StaticDataManager, and the doctor
	 * name comes from the separate doctorFullName extra; the other fields come from the result
	 * bundle.
	 */
	protected void setHeaderData() {
		TextViewElement patientNameTVE = (TextViewElement) _headerView
				.findViewById(R.id.lab_test_results_patient_name);
		TextViewElement patientIdTVE = (TextViewElement) _headerView
				.findViewById(R.id.lab_test_results_patient_id);
		TextViewElement doctorNameTVE = (TextViewElement) _headerView
				.findViewById(R.id.lab_test_results_doctor);
		TextViewElement dateTVE = (TextViewElement) _headerView
				.findViewById(R.id.lab_test_results_date);
		TextViewElement phoneTVE = (TextViewElement) _headerView
				.findViewById(R.id.lab_test_results_phone);
		TextViewElement licenseTVE = (TextViewElement) _headerView
				.findViewById(R.id.lab_test_results_license);
		TextViewElement stickerNumTVE = (TextViewElement) _headerView
				.findViewById(R.id.lab_test_results_sticker_num);
		patientNameTVE.setText(_newLabOrMedicalCenterResults.patientName);

		StaticDataManager sdm = StaticDataManager.getInstance();

		NewLabOrMedicalCenterResults labData = (NewLabOrMedicalCenterResults) _intent
				.getExtras().get(LabTestResultScreen.MESSAGE_ARG);

		patientNameTVE.setText(labData.patientName);
		patientIdTVE.setText(sdm.currentlySelectedMemberInfo.id);

		doctorNameTVE.setText(_intent.getStringExtra("doctorFullName"));
		dateTVE.setText(_newLabOrMedicalCenterResults.date);
		phoneTVE.setText(_newLabOrMedicalCenterResults.patientPhone);

		licenseTVE.setText(_newLabOrMedicalCenterResults.doctorLicense);
		stickerNumTVE.setText(_newLabOrMedicalCenterResults.labelCode);
	}

	private void switchResultsType(Button allResultsButton, Button exceptionalResultsButton, boolean isAllResultsSelected) {
		// Clearing the cached height and padding, and removing the old padding, lets the layout
		// listener re-centre the comment for the newly chosen list.
		_commentTVHeight = -1;
		_commentTVPadding = -1;
		_commentTV.setPadding(0, 0, 0, 0);

		allResultsButton.setSelected(isAllResultsSelected);
		exceptionalResultsButton.setSelected(!isAllResultsSelected);
		
		if (isAllResultsSelected) {
			_currentlyUsedIndices = _allResultsIndices;
			_commentTV.setText(_noResultsFoundText);
		}
		else {
			_currentlyUsedIndices = _exceptionalResultsIndices;
			// An empty exceptional list gets its own message; otherwise the default or
			// server-supplied text stays.
			_commentTV.setText(_currentlyUsedIndices.length == 0 ? getString(R.string.no_exceptional_lab_results) : _noResultsFoundText);
		}

		// The comment is shown when the chosen list is empty, and always when the intent supplied
		// a comment of its own.
		if (_currentlyUsedIndices.length == 0 || _commentExists) {
			_commentTV.setVisibility(View.VISIBLE);
		}
		else {
			_commentTV.setVisibility(View.GONE);
		}

		super.updateAdapter();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks the screen as no longer displayed, undoing the flag set while centring.
		screenDisplayed = false;
	}

	@Override
	public void updateListAdapterIfNecessaryFromServer() {

	}

	@Override
	protected boolean shouldSetBorder() {
		return false;
	}

	@Override
	protected Drawable getDivider() {
		return null;
	}

	@Override
	protected View getConvertView(View convertView, ViewGroup parent,
			int viewType, int position) {

		// The recycled view passed in is not reused: fetal-test and comment rows are inflated
		// here, and result rows come from the base method with null, so each entry type gets its
		// own layout and holder.
		LayoutInflater li = getLayoutInflater();

		LabTestResultBase ltrb = (LabTestResultBase) _results._resultsList
				.get(_currentlyUsedIndices[position]);
		if (ltrb instanceof LabFetalTest) {
			convertView = li.inflate(R.layout.lab_fetal_test_result, null);
			LabFetalTestItem lfti = new LabFetalTestItem((LabFetalTest) ltrb);
			_viewHolder = lfti.getViewHolder(this, convertView);
			convertView.setTag(_viewHolder);
		} else if (ltrb instanceof LabTestResult) {
			convertView = super.getConvertView(null, parent, viewType, position);
		} else if (ltrb instanceof LabTestResultComment) {
			// Comment entries render as an empty layout with a holder that has no fields, which
			// setRecordData's comment item fills.
			convertView = li.inflate(R.layout.empty, null);
			_viewHolder = new ViewHolder() {};
			convertView.setTag(_viewHolder);
		}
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

	/**
	 * These protected hooks let a subclass point to other header ids or open a different history
	 * screen.
	 */
	protected int getAllResultsButtonId() {
		return R.id.all_results_button;
	}

	protected int getExceptionalResultsButton() {
		return R.id.exceptional_results_button;
	}

	protected int getNoResultsCommentId() {
		return R.id.no_results_comment;
	}

	protected Class<?> getNextActivity() {
		return LabTestResultHistoryScreen.class;
	}
}
