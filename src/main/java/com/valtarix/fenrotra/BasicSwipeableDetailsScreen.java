/*
 * Swipeable form of the basic details screen. Its adapter names each page after the Doctor at that
 * position in the shared ListResults. Each fragment fills basic_details_screen with common data,
 * then sets the header, type text and availability prompt from three abstract methods. Subclasses
 * provide the fragment and those three values.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.views.SearchAvailabilityElement;
import com.valtarix.fenrotra.views.SearchDetailsElement;
import com.valtarix.fenrotra.views.TextViewElement;

public abstract class BasicSwipeableDetailsScreen  extends SearchableSwipeableDetailsScreen
{
    protected abstract class BasicSwipeableFragmentAdapter extends SwipeableFragmentAdapter
    {
        public BasicSwipeableFragmentAdapter(FragmentManager fm, ViewPager vp)
        {
            super(fm, vp);
        }

        /**
         * Looks up the ListResults by _listResultsInstanceId on each call; the result at that
         * position must be a Doctor for the cast to succeed.
         */
        @Override
        public CharSequence getName(int position)
        {
            ListResults lr = ListResults.getInstance(_listResultsInstanceId);
            return ((Doctor)lr._resultsList.get(position)).name;
        }

        /**
         * Redeclared abstract so each concrete screen must create its own page fragment.
         */
        @Override
        public abstract SwipeableFragment getFragment();
    }

    public static abstract class BasicSwipeableFragment extends SearchableSwipeableFragment
    {
        @Override
        protected int getLayoutId()
        {
            return R.layout.basic_details_screen;
        }

        protected abstract int getBasicDetailsHeaderText();

        protected abstract int getBasicDetailsTypeText(Searchable selectedItem);

        protected abstract int getBasicDetailsAvailabilityPrompt();

        /**
         * Follows the same steps as BasicDetailsScreen.setSelectedItemDetails, but searches views
         * inside the page's ViewGroup so each page fills only its own views. The fragment's
         * activity is passed for the prompt.
         */
        @Override
        public void setSelectedItemDetails(ViewGroup vg, Searchable selectedItem)
        {
            super.setCommonComponentsData(vg, selectedItem, R.id.basic_details_element, R.id.basic_availability_element, R.id.basic_notes_container);

            SearchDetailsElement bde = (SearchDetailsElement)vg.findViewById(R.id.basic_details_element);

            TextView tv = (TextView)bde.findViewById(R.id.details_header);
            // The header value goes to setText(int), so it must be a string resource id.
            tv.setText(getBasicDetailsHeaderText());

            TextViewElement dtv = (TextViewElement)bde.findViewById(R.id.details_type);
            dtv.setDescription(getBasicDetailsTypeText(selectedItem));

            SearchAvailabilityElement ae = (SearchAvailabilityElement)vg.findViewById(R.id.basic_availability_element);
            ae.setTextViewText(getActivity(), getBasicDetailsAvailabilityPrompt(), R.id.availability_prompt);
        }
    }
}
