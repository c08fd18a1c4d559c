/*
 * Base details screen that uses the basic_details_screen layout and fills its shared parts through
 * setCommonComponentsData. It then sets the header, type text and availability prompt from three
 * abstract methods whose int results go to the matching views. Subclasses supply those values, and
 * the save data adds nothing to the parent's.
 */
package com.valtarix.fenrotra;

import android.widget.TextView;

import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.views.SearchAvailabilityElement;
import com.valtarix.fenrotra.views.SearchDetailsElement;
import com.valtarix.fenrotra.views.TextViewElement;

public abstract class BasicDetailsScreen extends SearchableDetailsScreen
{

    @SuppressWarnings("unused")
    protected static class BasicDetailsScreen_SaveData extends SearchableDetailsScreen_SaveData
    {
    }

    @Override
    protected BasicDetailsScreen_SaveData getSaveData()
    {
        return new BasicDetailsScreen_SaveData();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.basic_details_screen;
    }

    /**
     * Common data is set first with the three container ids; the header, type and prompt are then
     * written into views found inside those containers.
     */
    @Override
    public void setSelectedItemDetails(Searchable selectedItem)
    {
        super.setCommonComponentsData(selectedItem, R.id.basic_details_element, R.id.basic_availability_element, R.id.basic_notes_container);

        SearchDetailsElement bde = (SearchDetailsElement)findViewById(R.id.basic_details_element);

        TextView tv = (TextView)bde.findViewById(R.id.details_header);
        tv.setText(getBasicDetailsHeaderText());

        TextViewElement dtv = (TextViewElement)bde.findViewById(R.id.details_type);
        dtv.setDescription(getBasicDetailsTypeText(selectedItem));

        SearchAvailabilityElement ae = (SearchAvailabilityElement)findViewById(R.id.basic_availability_element);
        ae.setTextViewText(this, getBasicDetailsAvailabilityPrompt(), R.id.availability_prompt);
    }
    /**
     * Passed to TextView.setText(int), so it must be a string resource id.
     */
    protected abstract int getBasicDetailsHeaderText();

    protected abstract int getBasicDetailsTypeText(Searchable selectedItem);

    protected abstract int getBasicDetailsAvailabilityPrompt();

}
