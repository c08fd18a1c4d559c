/*
 * Fetches and shows one medical-center test result for the currently selected member. getConnector
 * copies the screen params and the member's id into the request; the reply, a String array of
 * result lines, arrives through connectionFinished or showData(Object), and both store it and call
 * showData(). That method inflates a fresh layout, fills doctor, date and label from the params,
 * joins the lines and swaps the layout into the scroll view on the UI thread. When isPDF is set,
 * the text is cleared and a button opening a server-built PDF link is shown instead. The save data
 * carries the result lines across activity recreation.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MedicalCenterTestResultsServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.PdfButton;

import java.io.Serializable;

public class MedicalCenterTestResultsScreen extends ContentScreenNew implements ConnectionListener{
	private static final String TAG = "MedicalCenterTestResultsScreen";
	private String[] _selectedMCTData;
	private String pdfUrl;
	private boolean isPdfCallToOpen = false;
	protected boolean comeBackFromForwardActivity = false;
	ViewGroup mainContent;
	
	@Override
	protected MedicalCenterTestResultsScreen_SaveData getSaveData() {
		return new MedicalCenterTestResultsScreen_SaveData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected static class MedicalCenterTestResultsScreen_SaveData extends ContentScreenNew_SaveData{
		private String[] _selectedMCTData;
		
		@Override
		public void preSave(Screen activity) {
			super.preSave(activity);
			// Copies the array reference from the activity; postRestore writes the same reference
			// back.
			_selectedMCTData = ((MedicalCenterTestResultsScreen)activity)._selectedMCTData;
		}

		@Override
		public void postRestore(Screen activity) {
			super.postRestore(activity);
			((MedicalCenterTestResultsScreen)activity)._selectedMCTData = _selectedMCTData;
		}
	}
	
	@Override
	protected void setContents() {
		// The theme is set before setInitialLayout so views created afterwards pick it up.
		setTheme(StaticDataManager.getInstance().isMevutachimApplication() ? R.style.MeuhedetThemeBase :  R.style.DoctorsThemeBase);
		setInitialLayout();
		setContentAnimate();
		setSecondaryTitleText(R.string.medical_center_test_results_screen_secondary_title_text);
		setSecondaryTitleIcon(R.drawable.institute_icon);
		super.setUserDetails();
	}
	
	@Override
	protected ServletConnector getConnector() {
		MedicalCenterTestResultsServletConnector mctrsc = new MedicalCenterTestResultsServletConnector();
		MedicalCenterTestResultsScreenParams mctrParams = (MedicalCenterTestResultsScreenParams)params;
		mctrsc.inpDate = mctrParams.inpDate;
		mctrsc.inpLabel = mctrParams.inpLabel;
		mctrsc.inpMedicalCenterCode = mctrParams.inpMedicalCenterCode;
		mctrsc.inpMedicalCenterType = mctrParams.inpMedicalCenterType;
		
		StaticDataManager sdm = StaticDataManager.getInstance();
		// The patient is identified by the member currently selected in static data, not by
		// anything in the params.
		mctrsc.idType = sdm.currentlySelectedMemberInfo.idType;
		mctrsc.id = sdm.currentlySelectedMemberInfo.id;
		
		return mctrsc;
	}
	
	public static class MedicalCenterTestResultsScreenParams extends ContentScreenNew.ScreenParams implements Serializable{
		private static final long serialVersionUID = 1L;
		public String inpMedicalCenterCode = null;
		public String inpMedicalCenterType = null;
		public String inpLabel = null;
		public String inpDate = null;
		public String referringDoctor;//not being sent to connector
		public String inpDoctorUserLicense = null;
		public String isPDF = null;
	}
	
	@Override
	public void connectionFinished(ServletConnector connector, boolean success, Object data) {
		if (!((MeuhedetServletConnector)connector).checkStatusAndShowError())
		{
			// Stores the reply only when checkStatusAndShowError returns false; otherwise the
			// previous lines are kept and nothing is redrawn.
			_selectedMCTData = (String[]) data;
		    showData();
		}
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}
	
	@Override
	public void showData(Object resultData) {
		_selectedMCTData = (String[]) resultData;
	    showData();		
	}
	
	@Override
	public void showData() {
		MedicalCenterTestResultsScreenParams mctrParams = (MedicalCenterTestResultsScreenParams)params;
		// Each call inflates a new layout, so repeated calls replace the shown content rather than
		// updating it.
		mainContent = (ViewGroup)getLayoutInflater().inflate(R.layout.medical_center_test_results_screen, null);
        super.setData(mainContent, R.id.medical_center_test_results_referring_doctor, mctrParams.referringDoctor);
        super.setData(mainContent, R.id.medical_center_test_results_date, mctrParams.inpDate);
        super.setData(mainContent, R.id.medical_center_test_results_label, mctrParams.inpLabel);
        // Each line gets a trailing newline, so {"A","B"} becomes "A\nB\n"; null data leaves the
        // results text empty.
        StringBuilder resultsData = new StringBuilder("");
		if(_selectedMCTData != null){
			for (String item : _selectedMCTData) {
				resultsData.append(item).append("\n");
			}
		}
        TextView resultsTV =  (TextView) mainContent.findViewById(R.id.medical_center_test_results_results);
        resultsTV.setText(Utilities.concatHebrewOrderChar(resultsData.toString()));
        // The swap is posted to the UI thread because showData can be reached from the connection
        // callback.
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				replaceScrollViewWithContentWithBorder(mainContent);				
			}
		});
    	Utilities.rightAlignText(resultsTV);
    	// Only null versus non-null matters here; any value of isPDF switches to PDF mode.
    	if(mctrParams.isPDF != null){
    		resultsTV.setText("");
    		StaticDataManager sdm = StaticDataManager.getInstance();
    		// The link combines SERVER_URL with the member's id and id type, the user name, doctor
    		// license, _wsid, and the date, type, code and label from the params.
    		pdfUrl = ServletConnector.SERVER_URL + "PDFMedicalCenters?patientIdNumber=" + sdm.currentlySelectedMemberInfo.id 
    				+ "&username=" + sdm._username + "&patientIdType=" + sdm.currentlySelectedMemberInfo.idType + "&doctorLicense=" +sdm.doctorLicense
    				+ "&wsid=" + sdm._wsid + "&date=" + mctrParams.inpDate + "&mcType="+ mctrParams.inpMedicalCenterType + "&mcCode=" + mctrParams.inpMedicalCenterCode 
    				+ "&label=" + mctrParams.inpLabel;   				
    		setPdfButtonVisible();
    	}
    	
	}
	
	private void setPdfButtonVisible(){
	 	PdfButton attButton = (PdfButton)mainContent.findViewById(R.id.pdf_attachment_button);
    	attButton.setVisibility(View.VISIBLE);
    	attButton.setOnClickListener(new View.OnClickListener() {	
    		@Override
    		public void onClick(View v) {
    			// The third argument is a fixed title string passed to the download helper; the
    			// flag is set so the following pause does not mark a return from a forward
    			// activity.
    			Utilities.callPdfFileFromServer(getContext(), pdfUrl, "\u05e1\u05d9\u05db\u05d5\u05dd \u05d1\u05d9\u05e7\u05d5\u05e8");
    			isPdfCallToOpen = true;
    		}
    	});
	}
	 
	@Override
	protected void performAdditionalChoresAfterFetch() {

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// isPdfCallToOpen is only ever set to true, so once a PDF has been opened no later pause
		// sets comeBackFromForwardActivity.
		if(!isPdfCallToOpen){
			comeBackFromForwardActivity = true;
		}
	}
}
