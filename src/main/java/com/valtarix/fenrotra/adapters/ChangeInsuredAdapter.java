/*
 * Backs the change-insured list: row 0 is _userInfo itself and the following rows are its
 * relatives, all read live from the StaticDataManager singleton. The currently selected member is
 * marked with an icon and bold text.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.lib.R;

public class ChangeInsuredAdapter extends ArrayAdapter<RelativeInfo> {

	final StaticDataManager sdm = StaticDataManager.getInstance();
	final Activity act;

	public ChangeInsuredAdapter(Activity activity) {
		// Resource id 0 and no items are given because getView inflates its own layout and
		// getCount and getItem read the manager directly.
		super(activity, 0);
		act = activity;
		
	}

	@Override
	public int getCount() {
		// Adds one row for the user, so two relatives give three rows.
		return sdm._userInfo.relatives.size() + 1;
	}

	@Override
	public RelativeInfo getItem(int position) {
		// Position 2 maps to relatives.get(1), because position 0 is the user.
		return position == 0 ? sdm._userInfo : sdm._userInfo.relatives.get(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectMemberFieldDrawDownViewHolder vh;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.change_insured_dialog_list_item, null);
			vh = createViewHolder(convertView);
			convertView.setTag(vh);
		}
		else {
			vh = (SelectMemberFieldDrawDownViewHolder) convertView.getTag();
		}

		String memberName = getItem(position).name;
		vh.memberName.setText(memberName);

		// Selection is matched by name, so every row whose name equals the selected member's is
		// marked.
		if (memberName.equals(sdm.currentlySelectedMemberInfo.name)) {
			vh.selectedIndicator.setVisibility(View.VISIBLE);
			vh.memberName.setTypeface(null, Typeface.BOLD);
		}
		else {
			// INVISIBLE keeps the icon's space in the layout.
			vh.selectedIndicator.setVisibility(View.INVISIBLE);
			vh.memberName.setTypeface(null, Typeface.NORMAL);
		}
		
		return convertView;
	}

	private SelectMemberFieldDrawDownViewHolder createViewHolder(View convertView) {
		SelectMemberFieldDrawDownViewHolder vh = new SelectMemberFieldDrawDownViewHolder();
		vh.selectedIndicator = (ImageView)convertView.findViewById(R.id.is_selected_icon);
		vh.memberName = (TextView)convertView.findViewById(R.id.member_name);
		return vh;
	}

	private class SelectMemberFieldDrawDownViewHolder {
		private ImageView selectedIndicator;
		private TextView memberName;
	}
}
