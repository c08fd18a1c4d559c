/*
 * Shows prescriptions in an expandable list: each group row shows a doctor, a date and a checkbox,
 * and each child row shows an item description. The per-group checkbox states live in the public
 * checked list, built on the first group bind with one true entry per group and updated by each
 * checkbox listener. Touches on group rows are cancelled by onTouch, so groups do not react to
 * clicks. getConnector fetches the data through a prescriptions-list servlet connector, using the
 * request type from the params, whose default is the not-yet-filled constant.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.connectivity.PrescriptionsListServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.entities.Prescription;

import java.util.ArrayList;

/**
 * Adapter class for 'My Prescriptions' screen, containing the expandable 
 * list view with doctors and prescriptions list.  
 * In this screen, we use the touch listener to prevent group items from 
 * 'click'.
 */
public class MedicinesByPrescriptionScreenAdapter extends
        MeuhedetExpandableListAdapter implements View.OnTouchListener {

    private static final String TAG = "MedicinesByPrescriptionScreenAdapter";

    public static class MedicinesByPrescriptionScreenAdapterParams extends
            ListAdapterParams {

        /**
         * Default kept by the no-argument constructor, which the single-argument adapter
         * constructor uses.
         */
        public String requestType = PrescriptionsListServletConnector.PRESCRIPTIONS_NOT_YET_FILLED;

        public MedicinesByPrescriptionScreenAdapterParams() {

        }

        public MedicinesByPrescriptionScreenAdapterParams(String requestType) {
            this.requestType = requestType;
        }

    }
	
	/**
	 * One entry per group position, null until setGroupRecordData first runs; public, so code
	 * outside the adapter can read or replace it.
	 */
	public ArrayList<Boolean> checked;

    public MedicinesByPrescriptionScreenAdapter(Activity context) {
        super(context, new MedicinesByPrescriptionScreenAdapterParams());
    }

    public MedicinesByPrescriptionScreenAdapter(Activity context,
            MedicinesByPrescriptionScreenAdapterParams params) {
        super(context, params);
    }

    @Override
	protected MeuhedetExpandableListAdapter_SaveData getSaveData() {
		return null;
	}
    
    @Override
    protected int getGroupLayout() {
        return R.layout.medicines_by_prescription_screen_list_group_layout;
    }

    @Override
    protected int getChildLayout() {
        return R.layout.medicines_by_prescription_screen_list_child_layout;
    }
    
    @Override
    protected GroupViewHolder createGroupViewHolder(Context ctx,
            View convertView, int viewType) {
    	
        // Group row views are looked up once into the holder that setGroupRecordData later fills.
        MedicinesByPrescriptionGroupViewHolder gvh = new MedicinesByPrescriptionGroupViewHolder();
        gvh._doctorNameTV = (TextView) convertView
                .findViewById(R.id.medicines_by_prescription_screen_list_group_doctor_name);
        gvh._dateTV = (TextView) convertView
                .findViewById(R.id.medicines_by_prescription_screen_list_group_date);
        gvh._dividerIV = (ImageView) convertView
                .findViewById(R.id.medicines_by_prescription_screen_list_group_divider);
        gvh._checkBox = (CheckBox) convertView
                .findViewById(R.id.medicines_by_prescription_screen_list_group_check_box);
        
        // Make it non-clickable
        convertView.setFocusable(false);
        convertView.setFocusableInTouchMode(false);
        // onTouch below consumes every touch on this group view, which keeps the group from
        // expanding or collapsing on tap.
        convertView.setOnTouchListener(this);

        // Set the group background selector programmatically
        FenrotraApplication.setBackgroundDrawable(convertView, ctx
                .getResources().getDrawable(
                        R.drawable.expandable_list_view_group_selector));
        
        return gvh;
    }

    @Override
    protected ChildViewHolder createChildViewHolder(Context ctx, View convertView,
            int viewType) {
        // Child holder keeps only the description text and the bottom divider used by
        // setChildRecordData.
        MedicinesByPrescriptionChildViewHolder cvh = 
        	new MedicinesByPrescriptionChildViewHolder();
        cvh._descTV = (TextView) convertView
                .findViewById(R.id.medicines_by_prescription_screen_list_child_description);
        cvh._dividerIV = (ImageView) convertView
                .findViewById(R.id.medicines_by_prescription_screen_list_child_divider_bottom);
        return cvh;
    }

    private class MedicinesByPrescriptionGroupViewHolder extends GroupViewHolder {
        private TextView _doctorNameTV;
        private TextView _dateTV;
        private ImageView _dividerIV;
        private CheckBox _checkBox;
    }

    private class MedicinesByPrescriptionChildViewHolder extends ChildViewHolder {
        private TextView _descTV;
        private ImageView _dividerIV;
    }

    @Override
    protected void setGroupRecordData(final Context ctx, int groupPosition,
            GroupViewHolder viewHolder) {
        MedicinesByPrescriptionGroupViewHolder gvh = 
        	(MedicinesByPrescriptionGroupViewHolder) viewHolder;
        // getGroup returns Object; the cast assumes each group entry is a Prescription.
        Prescription prescription = (Prescription) super.getGroup(groupPosition);

        gvh._doctorNameTV.setText(prescription.doctor);
        gvh._dateTV.setText(prescription.date);
        // Only the first group hides its divider, so dividers appear only between consecutive
        // groups.
        if (groupPosition == 0) {
            gvh._dividerIV.setVisibility(View.GONE);
        } else {
            gvh._dividerIV.setVisibility(View.VISIBLE);
        }
        // Built once, while still null, with the group count at that moment; three groups give
        // [true, true, true], so every group starts checked.
        if (checked == null) {
            int size = getGroupCount();
            checked = new ArrayList<Boolean>(size);
            for (int i = 0; i < size; i++) {
                checked.add(i, true);
            }
        }

        // The old listener is removed first because setChecked would otherwise fire it, and on a
        // reused holder that listener writes to the group it was bound to before.
        gvh._checkBox.setOnCheckedChangeListener(null);
        gvh._checkBox.setChecked(checked.get(groupPosition));

        // Boxed copy captured by the listener; checked.set unboxes it back to the int index.
        final Integer gp = groupPosition;

        gvh._checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Stores the user's toggle at this group's position, so a later rebind
                        // restores it via setChecked.
                        checked.set(gp, isChecked);

                    }
                });

    }

    @Override
    protected void setChildRecordData(Context ctx, int groupPosition,
            int childPosition, boolean isLastChild, ChildViewHolder viewHolder) {
        MedicinesByPrescriptionChildViewHolder cvh = 
        	(MedicinesByPrescriptionChildViewHolder) viewHolder;
        Prescription prescription = 
        	(Prescription) super.getChild(groupPosition, childPosition);

        cvh._descTV.setText(prescription.itemDesc);

        // The bottom divider shows only under the last child of the last group; with three groups,
        // group 2's last child shows it and every other child hides it.
        if (groupPosition + 1 == getGroupCount() && isLastChild) {
            cvh._dividerIV.setVisibility(View.VISIBLE);
            Log.d(TAG, "setChildRecordData - Showing bottom divider");
        } else {
            cvh._dividerIV.setVisibility(View.GONE);
            Log.d(TAG, "setChildRecordData - Hiding bottom divider");

        }
    }

    @Override
    protected int getMaxNumberOfItems() {
        // Fixed cap on the number of items this adapter reports.
        return 49;
    }
	
	
	@Override
	public void onItemClicked() {
		
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        // Rewrites the event as ACTION_CANCEL and returns true, consuming it so the group view's
        // own touch handling never sees a press or click.
        event.setAction(MotionEvent.ACTION_CANCEL);
        return true;
    }

    @Override
    protected SearchServletConnector getConnector() {
        // The cast holds because both constructors pass a
        // MedicinesByPrescriptionScreenAdapterParams to the parent as _params.
        PrescriptionsListServletConnector.PrescriptionsListServletConnectorParams params = new PrescriptionsListServletConnector.PrescriptionsListServletConnectorParams(
                ((MedicinesByPrescriptionScreenAdapterParams) _params).requestType);
        return new PrescriptionsListServletConnector(params,
                _showProgressDialog);
    }
}
