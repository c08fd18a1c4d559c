/*
 * Specializes the location selector for pharmacies. The second-level dialog lists pharmacies
 * filtered by the region field's text and searches them with full-text search. A chosen pharmacy
 * name is turned back into its record by finding its position in the static name list, then
 * reading the pharmacy array at that same position. Both lookups assume the name list and the
 * pharmacy array are kept in the same order.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.valtarix.fenrotra.MevutachimStaticDataManager;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.StaticDataManager;

import java.util.List;

/**
 * Specific implementation of LocationSelector for pharmacies
 */
public class PharmacySelector extends LocationSelector {

    public PharmacySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getSpecificElementDialogHeader(Context ctx) {
        return ctx.getString(R.string.pharmacy_type_header);
    }

    @Override
    protected List<String> getSpecificElementDialogData(Context ctx, StaticDataManager sdm) {
        // Casts the manager to the pharmacy-aware subtype, so that subtype must be the instance
        // passed in; the region field's current text is the area filter.
        return ((MevutachimStaticDataManager) sdm).filterPharmacyByArea(ctx, ((MevutachimStaticDataManager) sdm).pharmacies, _regionTextFieldElement.getEditTextText());
    }

    @Override
    protected int getCitySearchType() {
        return ComboBoxDialog.SEARCH_TYPE_FULL;
    }

    @Override
    public String getCity(Context ctx) {
        int i = 0;
        String ret = null;

        String selectedPharmacy = _cityTextFieldElement.getEditTextText();

        // While the field still shows its empty-header text, no pharmacy is chosen and null is
        // returned.
        if (!_cityTextFieldElement._emptyHeaderText.equals(selectedPharmacy)) {
            StaticDataManager sdm = StaticDataManager.getInstance();
            while (!selectedPharmacy.equals(sdm.pharmaciesNames.get(i))) {
                i++;
            }

            ret = ((MevutachimStaticDataManager) StaticDataManager.getInstance()).pharmacies[i].city;
        }

        return ret;
    }

    public String getPharmacyId(Context ctx) {
        // The selected name comes from the base class; null or "" means nothing was chosen, and
        // null is returned.
        String selectedPharmacy = super.getPharmacy(ctx);

        //Get from Static data
        String ret = null;

        if (selectedPharmacy != null && !selectedPharmacy.equals("")) {
            int i = 0;
            // If no name matches, the loop halts on the last index, so the last pharmacy's id is
            // returned.
            while (!selectedPharmacy.equals(StaticDataManager.getInstance().pharmaciesNames.get(i)) && i < StaticDataManager.getInstance().pharmaciesNames.size() - 1) {
                i++;
            }
            ret = ((MevutachimStaticDataManager) StaticDataManager.getInstance()).pharmacies[i].id;
        }

        return ret;

    }

    @Override
    protected boolean shouldUseLastSearchSelection() {

        return false;
    }

    @Override
    protected int flipperDisplay(ViewFlipper vf) {
        // Child 1 of the flipper is shown for pharmacies, and the pharmacy default-contents string
        // id is returned.
        vf.setDisplayedChild(1);
        return R.string.pharmacy_contents_default;
    }
}
