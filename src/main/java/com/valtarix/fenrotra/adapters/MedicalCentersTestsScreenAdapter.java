/*
 * Binds medical-center test records held in the inherited result list to list rows.
 * createViewHolder looks up one row's views into a holder, and setRecordData fills that holder
 * from the record at a position. The adapter never fetches further pages: the item limit is
 * unbounded and getMoreData does nothing, so the list shows only what is already loaded. getData
 * hands the loaded records out as a Serializable array.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.entities.MedicalCenterTest;
import com.valtarix.fenrotra.lib.R;

import java.io.Serializable;

public abstract class MedicalCentersTestsScreenAdapter extends SearchableListScreenAdapter {

    /**
     * Adds no fields; it only gives this adapter its own save-data type, which getSaveData returns
     * as a new instance.
     */
    protected static class MedicalCentersTestsScreenAdapter_SaveData extends SearchableListScreenAdapter.SearchableListScreenAdapter_SaveData {
    }

    ;

    @Override
    protected MedicalCentersTestsScreenAdapter_SaveData getSaveData() {
        return new MedicalCentersTestsScreenAdapter_SaveData();
    }

    public MedicalCentersTestsScreenAdapter(Activity context) {
        super(context);
    }

    public MedicalCentersTestsScreenAdapter(Activity context, ListAdapterParams params) {
        super(context, params);
    }

    @Override
    protected int getMaxNumberOfItems() {
        // No cap on the item count; with the empty getMoreData below, the list holds only the
        // results already present.
        return Integer.MAX_VALUE;
    }

    @Override
    protected void getMoreData() {
    }

    @Override
    protected ViewHolder createViewHolder(View viewGroup, int viewType) {
        // Looks up each row's views once and keeps them in the holder that setRecordData later
        // casts back to this type.
        MedicalCentersTestsViewHolder vh = new MedicalCentersTestsViewHolder();

        vh.date = (TextView) viewGroup.findViewById(R.id.medical_centers_tests_row_date);
        vh.medicalCenterName = (TextView) viewGroup.findViewById(R.id.medical_centers_tests_row_medical_center);
        vh.testDesc = (TextView) viewGroup.findViewById(R.id.medical_centers_tests_row_test_description);
        vh.referringDoctor = (TextView) viewGroup.findViewById(R.id.medical_centers_tests_row_referring_doctor);
        vh.arrowIcon = (ImageView) viewGroup.findViewById(R.id.medical_centers_tests_row_arrow_icon);
        return vh;
    }

    ;

    @Override
    protected int getItemLayout() {
        return R.layout.medical_centers_tests_row;
    }

    @Override
    protected int getEmptyItemLayout() {
        return R.layout.medical_centers_tests_empty_row;
    }

    /**
     * True only when date, label, center type and center name are all non-null; testDesc and the
     * doctor names are not checked here.
     */
    protected boolean necessaryDetailsAvailable(MedicalCenterTest mct) {
        boolean dateAvailable = (mct.date != null);
        boolean labelAvailable = (mct.label != null);
        boolean medicalCenterTypeAvailable = (mct.medicalCenterType != null);
        boolean medicalCenterNameAvailable = (mct.medicalCenterName != null);
        return dateAvailable && labelAvailable && medicalCenterTypeAvailable && medicalCenterNameAvailable;
    }

    @Override
    protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder) {
        MedicalCentersTestsViewHolder vh = (MedicalCentersTestsViewHolder) viewHolder;
        // The cast assumes every element of the result list is a MedicalCenterTest.
        MedicalCenterTest mct = (MedicalCenterTest) _results._resultsList.get(position);

        vh.date.setText(mct.date);
        vh.medicalCenterName.setText(mct.medicalCenterName);
        vh.testDesc.setText(mct.testDesc);

        // Both names are needed; the text shows the last name first, so last name "B" and first
        // name "A" give "B A".
        if (mct.doctorFirstName != null && mct.doctorLastName != null) {
            vh.referringDoctor.setText(mct.doctorLastName + " " + mct.doctorFirstName);
            vh.arrowIcon.setVisibility(View.VISIBLE);
        }
        else {
            // Cleared explicitly so text set earlier on the same holder does not stay visible.
            vh.referringDoctor.setText("");
            vh.arrowIcon.setVisibility(View.INVISIBLE);
        }

        // This runs last, so the arrow's final visibility depends only on
        // necessaryDetailsAvailable, whatever the doctor branch set.
        if (!necessaryDetailsAvailable(mct)) {
            vh.arrowIcon.setVisibility(View.INVISIBLE);
        }
        else {
            vh.arrowIcon.setVisibility(View.VISIBLE);
        }

    }

    public Serializable[] getData() {
        // The zero-length array makes toArray allocate one of the list's size; a non-Serializable
        // element would throw ArrayStoreException.
        return _results._resultsList.toArray(new Serializable[0]);
    }


    private class MedicalCentersTestsViewHolder extends ViewHolder {
        TextView date;
        TextView medicalCenterName;
        TextView testDesc;
        TextView referringDoctor;
        ImageView arrowIcon;
    }
}
