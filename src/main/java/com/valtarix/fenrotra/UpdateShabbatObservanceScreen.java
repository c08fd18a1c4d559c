/*
 * Shows the stored Shabbat observance preference in a checkbox and saves it on confirm. onResume
 * reloads the box from PreferencesAccessor, and the confirm button writes the checked state back,
 * sets MenuScreenActivity.refreshListOnReturn and finishes. The screen makes no server calls, so
 * connectionFinished does nothing.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.views.CheckBoxElement;

public class UpdateShabbatObservanceScreen extends ContentScreen implements ConnectionListener {

	@Override
	protected UpdateShabbatObservanceScreen_SaveData getSaveData() {
		return new UpdateShabbatObservanceScreen_SaveData();
	}

	private CheckBoxElement _cb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setSecondaryTitleText(R.string.shabbat_observance_secondary_title_text);
		super.setSecondaryTitleIcon(R.drawable.shabbat_observance_icon);
		super.replaceScrollViewWithContentWithBorder(R.layout.update_shabbat_observance_screen);
		_cb = (CheckBoxElement) findViewById(R.id.shabbat_observance_screen_check_box);

		_cb.setTextBold(true);

		findViewById(R.id.shabbat_observance_screen_confirm_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PreferencesAccessor.getInstance().setShabbatObservance(_cb.isChecked());
				// Set after saving so the menu list is refreshed when the user returns to it.
				MenuScreenActivity.refreshListOnReturn = true;
				finish();
			}
		});
		
		// When the swapped language direction preference is on, the description is aligned right.
		if (PreferencesAccessor.getInstance().getSwapLanguageDirection()) {
			TextView descriptionTextView = (TextView) findViewById(R.id.shabbat_observance_screen_description);
			descriptionTextView.setGravity(Gravity.RIGHT);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume means an unconfirmed tick is replaced by the stored value when
		// the screen returns.
		_cb.setChecked(PreferencesAccessor.getInstance().getShabbatObservance());
	}

	@Override
	protected boolean needsStaticData() {
		return false;
	}

	@Override
	public void connectionFinished(ServletConnector connector, boolean success, Object data) {
	}
	
	@Override
	protected boolean canChangeUser() {
		return true;
	}
	
	protected static class UpdateShabbatObservanceScreen_SaveData extends ContentScreen_SaveData {

	}

}
