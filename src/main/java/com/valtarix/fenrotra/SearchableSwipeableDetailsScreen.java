/*
 * Hosts swipeable detail pages for Searchable items, together with the fragment that fills each
 * page. Each fragment inflates its subclass's content layout into the scroller of the shared
 * searchable_details_screen root. It wires the contact, favorites, dial and map buttons, then
 * hands the content to setSelectedItemDetails. On each resume a page re-checks contacts and
 * storage permission to enable or disable its buttons, and refreshes whether the item is already a
 * contact. The activity requires contacts, location and storage access, and whenever one is newly
 * granted it calls notifyDataSetChanged on the adapter so the pages are rebuilt. A login made from
 * one page's favorites button makes every other page refresh its favorites text.
 */
package com.valtarix.fenrotra;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.DialButtonElement;
import com.valtarix.fenrotra.views.FavoritesButtonElement;
import com.valtarix.fenrotra.views.MapButtonElement;
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;
import com.valtarix.fenrotra.views.SearchAvailabilityElement;
import com.valtarix.fenrotra.views.SearchDetailsElement;
import com.valtarix.fenrotra.views.SearchNotesElement;

import java.util.Iterator;

/**
 * base details screen for swiping between searchable items
 */
public abstract class SearchableSwipeableDetailsScreen extends SwipeableDetailsScreen {
    private final static String TAG = "SwipeableDetailsScreen";

    @Override
    protected SearchableSwipeableDetailsScreen_SaveData getSaveData() {
        return new SearchableSwipeableDetailsScreen_SaveData();
    }

    @Override
    public abstract int getSecondaryTitleId();

    @Override
    public abstract int getIconId();

    @Override
    protected boolean needsStaticData() {
        return true;
    }

    /**
     * Exposed so that a fragment can walk its sibling pages when a favorites login happens.
     */
    public SwipeableFragmentAdapter getAdapter() {
        return _adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void contactsPermissionGranted(int granted) {
        // Every page is rebuilt, but only when newly granted, so the buttons reflect the new
        // permission.
        super.contactsPermissionGranted(granted);
        // refresh the pages once the permission was granted
        if (granted == Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void locationPermissionGranted(int granted) {
        super.locationPermissionGranted(granted);
        // As with contacts, only a newly granted status rebuilds the pages; a status that was
        // already granted causes no refresh.
        if (granted == Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void externalStoragePermissionGranted(int granted) {
        super.externalStoragePermissionGranted(granted);
        // Same rule for storage, which decides whether each page's map button is enabled.
        if (granted == Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean requiresContactsAccess() {
        return true;
    }

    @Override
    public boolean requiresLocationAccess() {
        return true;
    }

    @Override
    public boolean requiresExternalStorageAccess() {
        return true;
    }

    public abstract static class SearchableSwipeableFragment extends SwipeableFragment {

        protected ButtonElement _contactButton;
        protected FavoritesButtonElement _favoritesButton;
        protected ScheduleAppointmentButtonElement _scheduleAppointmentButton;
        protected DialButtonElement _dialButton;
        protected MapButtonElement _mapButton;

        public SearchableSwipeableFragment() {
        }

        @Override
        public void onResume() {
            super.onResume();
            // This check passes false, while checkContactExists passes true. When it fails, the
            // button is disabled and _exists keeps whatever value it held before.
            if (isContactsAccessPermitted(false)) {
                checkContactExists();
                _contactButton.setEnabled(true);
                _contactButton.setTextEnabled(true);
            } else {
                _contactButton.setEnabled(false);
                _contactButton.setTextEnabled(false);
            }

            // The background is set in both branches, so without permission it shows the _exists
            // value from fillView or from an earlier resume.
            _contactButton.changeBackground(_exists);


            // The map button is refreshed only when storage access is permitted; otherwise it is
            // just disabled.
            if (isExternalStorageAccessPermitted(false)) {
                _mapButton.setEnabled(true);
                _mapButton.setTextEnabled(true);
                _mapButton.refresh();
            } else {
                _mapButton.setTextEnabled(false);
                _mapButton.setEnabled(false);
            }

            // The favorites button is rebound to the current item on every resume, and
            // setInitialText refreshes its label.
            _favoritesButton.setAssociatedService((Searchable) _selectedItem);
            _favoritesButton.setInitialText();

            // after a login, refresh the favorites button of all other pages
            _favoritesButton.setFavouritesLoginPerformedInterface(new FavoritesButtonElement.FavouritesLoginPerformedInterface() {
                @Override
                public void performedLogin() {
                    // The cast assumes that every fragment in the adapter is a
                    // SearchableSwipeableFragment; any other fragment type would make the loop
                    // throw.
                    Iterator<Fragment> entries = ((SearchableSwipeableDetailsScreen) getActivity()).getAdapter().getFragmentListIterator();
                    while (entries.hasNext()) {
                        SearchableSwipeableDetailsScreen.SearchableSwipeableFragment ssf = (SearchableSwipeableDetailsScreen.SearchableSwipeableFragment) entries.next();
                        // The page that performed the login is skipped, and each other page's
                        // label update is posted to the UI thread.
                        if (ssf != SearchableSwipeableFragment.this) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ssf._favoritesButton.setInitialText();
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * _exists is updated only when access is permitted; otherwise it keeps its earlier value.
         */
        public void checkContactExists() {
            if (((Screen) getActivity()).isContactsAccessPermitted(true)) {
                ContactsManagement contacts = ContactsManagement.getInstance(getActivity());
                _exists = contacts.doesContactExistInDB(getContactIndex(), getContactKey(), getActivity());
            }
        }

        protected abstract int getLayoutId();

        @Override
        protected int getRootLayoutId() {
            return R.layout.searchable_details_screen;
        }

        @Override
        protected boolean shouldAddBorderToRootView() {
            return false;
        }

        @Override
        protected void fillView(LayoutInflater inflater, View view) {
            view.setVisibility(View.VISIBLE);
            // The layout is inflated without a parent and is added to the scroller further down,
            // so the layout_ attributes on its root are not applied.
            ViewGroup contentView = (ViewGroup) inflater.inflate(getLayoutId(), null);

            _contactButton = (ButtonElement) view.findViewById(R.id.contacts_button);
            _favoritesButton = (FavoritesButtonElement) view.findViewById(R.id.favorites_button);
            _scheduleAppointmentButton = (ScheduleAppointmentButtonElement) view.findViewById(R.id.schedule_appointment_button);
            _dialButton = (DialButtonElement) view.findViewById(R.id.dial_button);
            // Unlike the other buttons, which come from the root view, the map button is looked up
            // in the subclass's content view, so that layout must contain details_map_button.
            _mapButton = (MapButtonElement) contentView.findViewById(R.id.details_map_button);

            if (isContactsAccessPermitted(false)) {
                _exists = ContactsManagement.getInstance(getActivity()).doesContactExistInDB(getContactIndex(), getContactKey(), getActivity());
            }

            _contactButton.changeBackground(_exists);

            _favoritesButton.setAssociatedService((Searchable) _selectedItem);

            _scheduleAppointmentButton.setBlindText();
            _dialButton.setBlindText();

            // This must run after _favoritesButton is assigned, because
            // setScheduleAppointmentListener changes its layout params.
            setHeaderButtons(view, (Searchable) _selectedItem);

            changeDetailsDescription((Searchable) _selectedItem, view);


            ScrollView scroller = (ScrollView) view.findViewById(R.id.details_screen_scroller);
            // The inflated content becomes the scroller's child, and only after that are the
            // border and margins applied to the surrounding containers.
            scroller.addView(contentView);
            ((ContentScreen) getActivity()).setBorder(view.findViewById(R.id.content_container));
            ((ContentScreen) getActivity()).setMargins(view.findViewById(R.id.content_container));
            ((ContentScreen) getActivity()).setMargins(view.findViewById(R.id.details_tab), 21, 0, 21, 0);

            // The subclass fills the item-specific views last, once the header, buttons and layout
            // are in place.
            setSelectedItemDetails(contentView, (Searchable) _selectedItem);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }
        public abstract void setSelectedItemDetails(ViewGroup contentView, Searchable item);

        protected void setCommonComponentsData(ViewGroup vg, Searchable selectedItem,
                                               int generalDetailsComponentId, int availabilityDetailsComponentId, int notesComponentId) {
            SearchDetailsElement sde = (SearchDetailsElement) vg.findViewById(generalDetailsComponentId);
            // Fills the general details element with the item and the activity's icon, then
            // delegates to the overload for the optional parts.
            sde.setData(selectedItem, ((SearchableSwipeableDetailsScreen) getActivity()).getIconId());

            setCommonComponentsData(vg, selectedItem, availabilityDetailsComponentId, notesComponentId);
        }

        /**
         * Both components are optional: an id that is not found gives null and is skipped, and
         * each element is hidden with GONE when its setter returns false.
         */
        protected void setCommonComponentsData(ViewGroup vg, Searchable selectedItem,
                                               int availabilityDetailsComponentId, int notesComponentId) {
            SearchAvailabilityElement sae = (SearchAvailabilityElement) vg.findViewById(availabilityDetailsComponentId);
            if (sae != null) {
                if (!sae.setData(selectedItem, getActivity().getLayoutInflater())) {
                    sae.setVisibility(View.GONE);
                }
            }

            SearchNotesElement sne = (SearchNotesElement) vg.findViewById(notesComponentId);
            if (sne != null) {
                if (!sne.setRemarks(selectedItem.remarks, getActivity().getLayoutInflater())) {
                    sne.setVisibility(View.GONE);
                }
            }

        }

        protected void changeDetailsDescription(Searchable item, View contentView) {
            setDetails(item.name, contentView);
        }

        protected void setDetails(String details, View contentView) {
            TextView detailsView = (TextView) contentView.findViewById(R.id.details_tab);
            // A null or empty string hides the tab; otherwise the text is shown and right-aligned.
            if (details != null && details.length() > 0) {
                detailsView.setText(details);
                detailsView.setVisibility(View.VISIBLE);
                Utilities.rightAlignText(detailsView);
            } else {
                detailsView.setVisibility(View.GONE);
            }
        }

        protected void setHeaderButtons(View view, final Searchable selectedItem) {
            setDialListener(view, selectedItem);

            ScheduleAppointmentButtonElement sabe = (ScheduleAppointmentButtonElement) view.findViewById(R.id.schedule_appointment_button);
            setScheduleAppointmentListener(selectedItem, sabe);

            setContactsManagementListener(selectedItem);
        }

        protected void setContactsManagementListener(final Searchable selectedItem) {
            _contactButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ContactsManagement contacts = ContactsManagement.getInstance(getActivity());
                    // The stored state is queried again on each click before deciding, so the
                    // button toggles against the current contacts database rather than the cached
                    // _exists.
                    _exists = contacts.doesContactExistInDB(getContactIndex(), getContactKey(), getActivity());

                    if (_exists) { // already in db
                        contacts.deleteContact(getContactIndex(), getContactKey(), getActivity());
                    } else { // not yet in db
                        contacts.addContact(selectedItem,
                                getContactName(selectedItem), getContactKey(), getContactIndex(), getActivity());
                    }
                    // Querying again after the add or delete makes the background match the state
                    // actually stored, even if the operation did not take effect.
                    _exists = contacts.doesContactExistInDB(getContactIndex(), getContactKey(), getActivity());
                    _contactButton.changeBackground(_exists);
                }
            });
        }

        protected void setDialListener(View view, final Searchable selectedItem) {
            DialButtonElement dialButton = (DialButtonElement) view.findViewById(R.id.dial_button);
            // The number dialed is the item's phone field.
            dialButton.setOnClickListener(getActivity(), selectedItem.phone, true);
        }

        protected void setScheduleAppointmentListener(final Searchable selectedItem, ScheduleAppointmentButtonElement sabe) {
            // The appointment button is always hidden here, and the favorites button's weight is
            // raised to 2.0 in its LinearLayout row.
            sabe.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _favoritesButton.getLayoutParams();
            lp.weight = 2.0f;
            _favoritesButton.setLayoutParams(lp);
        }

        protected String getContactName(Searchable contact) {
            // With name "Clinic" and type "Dental" this gives "Clinic(Dental)", with no space. A
            // null type gives just "Clinic", and a null name gives just the type.
            return contact.name != null ? contact.name + (contact.type != null ? "(" + contact.type + ")" : "") : contact.type;
        }

        protected String getContactIndex() {
            // The index comes from the fragment's current _selectedItem, not from the item passed
            // to the click listener.
            return ((Searchable) _selectedItem).index;
        }

        protected String getContactKey() {
            // The key is always an empty string here; it is passed with the index to every
            // ContactsManagement call.
            return "";
        }
    }




    protected static class SearchableSwipeableDetailsScreen_SaveData extends SwipeableDetailsScreen.SwipeableDetailsScreen_SaveData
    {

    }
}
