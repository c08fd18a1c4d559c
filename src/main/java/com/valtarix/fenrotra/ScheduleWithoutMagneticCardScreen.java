/*
 * Shows the currently selected member's name and id next to a temporary code's message and code
 * value. onCreate reads a TempCode from the launching intent and fills the views. refreshScreen
 * fetches a new code through a connector that reports back to connectionFinished, which fills the
 * same views when its status check passes. setDetails runs its view updates through runOnUiThread,
 * so it updates the views on the UI thread whichever thread calls it.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.TempCodeServletConnector;
import com.valtarix.fenrotra.entities.TempCode;
import com.valtarix.fenrotra.interfaces.UpdateScreenWithCurrentInsured;
import com.valtarix.fenrotra.utilities.Utilities;

public class ScheduleWithoutMagneticCardScreen extends ContentScreen implements ConnectionListener, UpdateScreenWithCurrentInsured {


	public static final String CODE_KEY = "confirmation code key"; 
	
	protected static class ScheduleWithoutMagneticCardSearchScreen_SaveData extends ContentScreen_SaveData
	{	
	}
	
	@Override
	protected ScheduleWithoutMagneticCardSearchScreen_SaveData getSaveData() {
		return new ScheduleWithoutMagneticCardSearchScreen_SaveData();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Bundle bundle = this.getIntent().getBundleExtra("data");
		// The code is stored in the "data" bundle under the string key "0", which is the text form
		// of Integer 0.
		TempCode tc = (TempCode) bundle.getSerializable(Integer.toString(0));
		super.setSecondaryTitleText(R.string.schedule_without_magnetic_card_screen_secondary_title_text);
		super.setSecondaryTitleIcon(R.drawable.schedule_without_magnetic_card_icon);
		// The layout must be installed before setDetails runs, because setDetails finds its
		// TextViews by id on the activity.
		ViewGroup mainContent = (ViewGroup)getLayoutInflater().inflate(R.layout.schedule_without_magnetic_card_screen, null);
		super.replaceScrollViewWithContentWithBorder(mainContent);
		
		setDetails(tc);
		
	}
	
	@Override
	protected boolean needsStaticData() {
		return true;
	}

	@Override
	public void connectionFinished(
			ServletConnector srcServletConnector, 
			boolean success, 
			Object data) {
	
		MeuhedetServletConnector msc = (MeuhedetServletConnector) srcServletConnector;

		// Details are refreshed only when checkStatusAndShowError returns false, and only on that
		// path is the payload cast to TempCode.
		if (!msc.checkStatusAndShowError())
		{
			setDetails( (TempCode) data);
		}
	}

	@Override
	protected boolean canChangeUser() {
		return true;
	}

	@Override
	public void changeUser(boolean needsStaticData) {}

	@Override
	public void refreshScreen() {
		
		// A new connector is built on every refresh and registers this screen as its listener, so
		// the result arrives through connectionFinished.
		TempCodeServletConnector tcsc = new TempCodeServletConnector();
		tcsc.addListener(this);
		tcsc.connect();
		
	}

	private void setDetails(TempCode tc)
	{
		runOnUiThread(new Runnable()
		{
			public void run() 
			{
				TextView nameTV = (TextView) findViewById( R.id.schedule_without_magnetic_card_screen_name );
				TextView idTV = (TextView) findViewById( R.id.schedule_without_magnetic_card_screen_id );
				TextView descriptionTV = (TextView) findViewById( R.id.schedule_without_magnetic_card_screen_description );
				TextView confirmationNumberTV = (TextView) findViewById( R.id.schedule_without_magnetic_card_screen_confirmation_number );
				
				StaticDataManager sd = StaticDataManager.getInstance();
				
				// Name and id come from the shared StaticDataManager's selected member rather than
				// from the TempCode. They therefore show whichever member is selected when the
				// runnable runs.
				nameTV.setText( sd.currentlySelectedMemberInfo.name );
				idTV.setText( sd.currentlySelectedMemberInfo.id );
				descriptionTV.setText( tc.tempCodeMessage );
				confirmationNumberTV.setText( tc.tempCode );
				
				Utilities.rightAlignText(descriptionTV);
			}
		});
		
	}
	
}
