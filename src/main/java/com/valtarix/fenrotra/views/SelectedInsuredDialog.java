/*
 * A borderless, undimmed popup that lists insured members next to an on-screen point and switches
 * the currently selected member. The caller passes the point as an int array under
 * POSITION_SCREEN_X_Y. A row click stores the chosen member in the shared StaticDataManager,
 * records whether the name changed and dismisses. onDismiss then removes the fragment and tells
 * the hosting Screen activity whether to rebuild its header and switch user.
 */
package com.valtarix.fenrotra.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.adapters.ChangeInsuredAdapter;
import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.lib.R;

@SuppressLint("ValidFragment")
public class SelectedInsuredDialog extends DialogFragment {
	/**
	 * Set only by a row click; it stays false when the dialog closes without a choice or when the
	 * same member is chosen again.
	 */
	boolean changeUser = false;
	boolean initSpinner = true;
	public final static String POSITION_SCREEN_X_Y = "XYLocation";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog df = new Dialog(getActivity());
		df.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		df.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		df.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Expects at least two values, x then y; for example {300, 120} places the window 300 px
		// from the right edge and 145 px from the top, the extra 25 dropping it below the point.
		int[] values = this.getArguments().getIntArray(POSITION_SCREEN_X_Y);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.y = values[1] + 25;
		params.x = values[0];
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		df.getWindow().setAttributes(params);

		df.setContentView(R.layout.change_insured_dialog);
		ListView lv = (ListView) df.findViewById(R.id.list_view);
		lv.setAdapter(new ChangeInsuredAdapter(this.getActivity()));
		initialiseView(lv);
		return df;

	}

	private void initialiseView(final ListView lv) {
		final StaticDataManager sdm = StaticDataManager.getInstance();
		lv.setAdapter(new ChangeInsuredAdapter(this.getActivity()));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tempLastMemberUserName = sdm.currentlySelectedMemberInfo.name;
				sdm.currentlySelectedMemberInfo = ((RelativeInfo) lv.getAdapter().getItem(position));
				((ChangeInsuredAdapter) lv.getAdapter()).notifyDataSetChanged();
				// Members are compared by name, so a different member with the same name counts as
				// no change.
				changeUser = !tempLastMemberUserName.equals(sdm.currentlySelectedMemberInfo.name);
				// Dismissing the dialog triggers onDismiss, so choosing a row runs the same teardown
				// and header refresh as a dismiss.
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.remove(this);
		trans.commit();
		// The host activity must be a Screen, since each cast below assumes it.
		if (changeUser) {
			((Screen) getActivity()).initializeHeaderDrawerNavigator();
			((Screen) getActivity()).changeUser(true);

		}
		((Screen) getActivity()).setIsChangeUser(changeUser);
	}
}
