/*
 * Base screen for showing one Searchable item, passed in the intent extras under "selected_item".
 * onCreate installs a shared frame, places the subclass layout inside its scroller, shows the
 * item's name, and then hands the item to the subclass. Subclasses usually call
 * setCommonComponentsData, which fills the availability and notes sections and wires the dial,
 * schedule and contact header buttons. The exists flag holds whether ContactsManagement finds the
 * item under getContactIndex and getContactKey. It is refreshed on resume and after each
 * contact-button click, and it drives the contact button's background. The contacts permission
 * state enables or disables that button.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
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
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;
import com.valtarix.fenrotra.views.SearchAvailabilityElement;
import com.valtarix.fenrotra.views.SearchDetailsElement;
import com.valtarix.fenrotra.views.SearchNotesElement;

public abstract class SearchableDetailsScreen extends ContentScreen
{
	protected static class SearchableDetailsScreen_SaveData extends ContentScreen_SaveData
	{
	}

	@Override
	protected SearchableDetailsScreen_SaveData getSaveData()
	{
		return new SearchableDetailsScreen_SaveData();
	}

	protected Searchable selectedItem;

	protected ButtonElement _contactButton;
	protected FavoritesButtonElement _favoritesButton;
	protected ButtonElement _mapButton;
	/**
	 * Last result of the contact lookup. It is not refreshed while contacts access is not
	 * permitted, so it then keeps its earlier value, which starts as false.
	 */
	boolean exists = false;

	public abstract int getSecondaryTitleId();

	public abstract int getIconId();

	public abstract void setSelectedItemDetails(Searchable selectedItem);

	public abstract int getLayoutId();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		selectedItem = (Searchable) getIntent().getExtras().getSerializable("selected_item");

		super.setSecondaryTitleText(getSecondaryTitleId());
		super.setSecondaryTitleIcon(getIconId());

		// Order matters here: the frame is inflated, the button fields are taken from it, the
		// subclass layout goes into its scroller, and the whole frame is installed into
		// content_container.
		ViewGroup root = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.searchable_details_screen, null);
		ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(getLayoutId(), null);
		_contactButton = (ButtonElement) root.findViewById(R.id.contacts_button);
		_favoritesButton = (FavoritesButtonElement) root.findViewById(R.id.favorites_button);

		ScrollView scroller = (ScrollView) root.findViewById(R.id.details_screen_scroller);
		scroller.addView(contentView);
		super.replaceScrollViewWithContentWithBorder(root, R.id.content_container);

		// Both calls come after the content is installed, because they look up views inside it.
		changeDetailsDescription(selectedItem);
		setSelectedItemDetails(selectedItem);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The lookup runs only when access is permitted; otherwise the button is disabled and its
		// background uses the previous exists value.
		if(isContactsAccessPermitted(false))
		{
			checkContactExists();
			_contactButton.setEnabled(true);
		}
		else
		{
			_contactButton.setEnabled(false);
		}
		
		_contactButton.changeBackground(exists);
		// The favorites button is rebound to the item on every resume.
		_favoritesButton.setAssociatedService(selectedItem);
	}


	public void checkContactExists()
	{
		exists = ContactsManagement.getInstance(SearchableDetailsScreen.this).doesContactExistInDB(getContactIndex(),getContactKey(),SearchableDetailsScreen.this);
	}
	
	@Override
	protected void clearListResults()
	{
	}

	protected String getContactIndex()
	{
		return selectedItem.index;
	}

	protected void changeDetailsDescription(Searchable item)
	{
		setDetails(item.name);
	}

	/**
	 * This overload also fills the general-details element with the item and this screen's icon,
	 * then delegates to the three-argument version.
	 */
	protected void setCommonComponentsData(Searchable selectedItem,
			int generalDetailsComponentId, int availabilityDetailsComponentId,
			int notesComponentId)
	{
		SearchDetailsElement sde = (SearchDetailsElement) findViewById(generalDetailsComponentId);
		sde.setData(selectedItem, getIconId());
		setCommonComponentsData(selectedItem, availabilityDetailsComponentId,
				notesComponentId);
	}

	protected void setCommonComponentsData(Searchable selectedItem,
			int availabilityDetailsComponentId, int notesComponentId)
	{

		SearchAvailabilityElement sae = (SearchAvailabilityElement) findViewById(availabilityDetailsComponentId);
		// A missing availability element is skipped, and an existing one is hidden when its
		// setData returns false.
		if (sae != null && !sae.setData(selectedItem, getLayoutInflater()))
		{
			sae.setVisibility(View.GONE);
		}

		SearchNotesElement sne = (SearchNotesElement) findViewById(notesComponentId);
		// The notes element follows the same rule, using the item's remarks.
		if (sne != null
				&& !sne.setRemarks(selectedItem.remarks, getLayoutInflater()))
		{
			sne.setVisibility(View.GONE);
		}

		setHeaderButtons(selectedItem);
	}

	protected void setHeaderButtons(Searchable selectedItem)
	{
		setDialListener(selectedItem);
		ScheduleAppointmentButtonElement sabe = (ScheduleAppointmentButtonElement) findViewById(R.id.schedule_appointment_button);
		setScheduleAppointmentListener(selectedItem, sabe);
		setContactsManagementListener(selectedItem);
	}

	protected void setDialListener(Searchable selectedItem)
	{
		DialButtonElement dialButton = (DialButtonElement) findViewById(R.id.dial_button);
		dialButton.setOnClickListener(this, selectedItem.phone, true);
	}

	/**
	 * By default the schedule button is hidden and the favorites button gets layout weight 2 to
	 * take the freed space; subclasses can override this method to keep scheduling.
	 */
	protected void setScheduleAppointmentListener(Searchable selectedItem,
			ScheduleAppointmentButtonElement sabe)
	{
		sabe.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _favoritesButton.getLayoutParams();
		lp.weight = 2;
		_favoritesButton.setLayoutParams(lp);
	}

	protected void setContactsManagementListener(final Searchable selectedItem)
	{
		
		_contactButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ContactsManagement cm = ContactsManagement
						.getInstance(SearchableDetailsScreen.this);
				// The click re-queries the contact store instead of using the cached flag, deletes
				// the contact if it is present and adds it otherwise, then checks again so the
				// background matches the result.
				exists = cm.doesContactExistInDB(getContactIndex(),
						getContactKey(), SearchableDetailsScreen.this);
				if (exists)
				{
					cm.deleteContact(getContactIndex(), getContactKey(), getContext());
				}
				else
				{
					cm.addContact(selectedItem, 
							getContactName(selectedItem), getContactKey(),
							getContactIndex(), SearchableDetailsScreen.this);
				}
				checkContactExists();
				_contactButton.changeBackground(exists);
			}
		});
	}

	/**
	 * When cond is false the button is disabled through setEnabled(this, false) and the listener
	 * is never attached.
	 */
	protected void setButtonListener(boolean cond, int buttonId,
			View.OnClickListener listener)
	{
		ButtonElement button = (ButtonElement) findViewById(buttonId);
		if (!cond)
		{
			button.setEnabled(this, false);			
		}
		else
		{
			button.setOnClickListener(listener);
		}
	}

	@Override
	protected boolean needsStaticData()
	{
		return true;
	}

	protected String getContactKey()
	{
		// Subclasses may override this method; the existence check, the add and the delete all use
		// this key together with getContactIndex.
		return "";
	}
	
	protected String getContactName(Searchable contact)
	{
		// For example, name "Clinic" with type "Lab" gives "Clinic (Lab) " with a trailing space.
		// A null type gives just the name, and a null name gives the type alone.
		return contact.name != null?(contact.name + (contact.type != null? (" ("+contact.type+") ") :"" )):(contact.type);
	}

	public void setDetails(String details)
	{
		TextView detailsView = (TextView) _specificScreenRoot.findViewById(R.id.details_tab);
		// A null or empty value hides the details tab.
		if (details != null && details.length()>0)
		{
			detailsView.setText(details);
			detailsView.setVisibility(View.VISIBLE);
			Utilities.rightAlignText(detailsView);

		}else{
			detailsView.setVisibility(View.GONE);
		}
	}	
	
	@Override
	protected void contactsPermissionGranted(int permissionStatus) {
		super.contactsPermissionGranted(permissionStatus);
		switch (permissionStatus) {
		// The two granted statuses enable the contact button; any other value disables it.
		case Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
		// Both granted statuses enable the contact button.
		case Screen.PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED:
			_contactButton.setEnabled(true);
			
			break;

		default:
			_contactButton.setEnabled(false);
			break;
		}
	}
	
	@Override
	public boolean requiresContactsAccess() {
		return true;
	}

}
