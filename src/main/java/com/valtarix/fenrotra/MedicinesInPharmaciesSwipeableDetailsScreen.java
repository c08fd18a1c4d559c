/*
 * Shows search results one pharmacy per swipeable page, together with the stock status of each
 * medicine the user chose. onCreate reads the selected names and count from the extras set by the
 * search screen. Each page's fragment reads these back through getActivity() and casts it to this
 * class, so the fragment works only under this activity. The fragment binds the pharmacy name and
 * address from its Inventory item. It then lists one row per selected medicine, with the status at
 * the same index in the inventory's statCounts, followed by blank filler rows.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Inventory;
import com.valtarix.fenrotra.views.ButtonElement;

import java.util.ArrayList;

public class MedicinesInPharmaciesSwipeableDetailsScreen extends SwipeableDetailsScreen
{

	private ArrayList<String> _selectedMedicinesNames;
	private int _selectedMedicinesCount;
	
	/**
	 * Status codes expected in Inventory.statCounts; getStatusString turns each into a display
	 * string.
	 */
	public static final String STATUS_TYPE_A = "A";
	public static final String STATUS_TYPE_B = "B";
	public static final String STATUS_TYPE_C = "C";
	public static final String STATUS_TYPE_L = "L";

	/**
	 * The list always shows at least this many rows, padding with empty rows.
	 */
	public static final int MIN_NUM_OF_DISPLAYED_ITEMS = 8;
	
	public ArrayList<String> getSelectedMedicinesNames()
	{
		return _selectedMedicinesNames;
	}

	public int getSelectedMedicinesCount()
	{
		return _selectedMedicinesCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		super.setSecondaryTitleText(getSecondaryTitleId());
		super.setSecondaryTitleIcon(R.drawable.stock_icon);
		super.setUserDetails();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();		
		_selectedMedicinesNames = bundle.getStringArrayList("selectedMedicinesNames");
		bundle.getStringArrayList("selectedMedicinesIds");
		// Count of valid leading names; it can be less than the list size, since the sender passes
		// full arrays.
		_selectedMedicinesCount = bundle.getInt("selectedMedicinesCount");
	}
	
	@Override
	protected boolean needsStaticData() {
		return true;
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.medicines_in_pharmacies_details_screen_secondary_title_text;
	}

	@Override
	public int getIconId() {
		return 0;
	}
	
	
	
	@Override
	protected SwipeableDetailsScreen.SwipeableFragmentAdapter getPagerAdapter(ViewPager pager)
	{
		// The adapter builds a new MedicinesInPharmaciesSwipeableFragment for each page.
		return new MedicinesInPharmaciesSwipeableFragmentAdapter( getFragmentManager(), pager);
	}
	
	
	
	
	protected class MedicinesInPharmaciesSwipeableFragmentAdapter extends SwipeableDetailsScreen.SwipeableFragmentAdapter {
		
		/**
		 * Class constructor
		 * 
		 */
		public MedicinesInPharmaciesSwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager) {
			super(fragmentManager, pager);
		}

		@Override
		public SwipeableDetailsScreen.SwipeableFragment getFragment()
		{
			return new MedicinesInPharmaciesSwipeableFragment();
		}
	}

	
	
	
	public static class MedicinesInPharmaciesSwipeableFragment extends SwipeableDetailsScreen.SwipeableFragment
	{
		@Override
		protected void fillView(final LayoutInflater inflater, View view)
		{
			// filling pharmacy data
			final Inventory inv = (Inventory) _selectedItem;
			TextView tv = (TextView) view.findViewById(R.id.medicines_in_pharmacies_details_screen_pharmacy_name);
			tv.setText(inv.pharmacyDesc);
			TextView addressTv = (TextView) view.findViewById(R.id.medicines_in_pharmacies_details_screen_pharmacy_address);
			addressTv.setText(inv.address);
			
			// handling pharmacyDetails button
			ButtonElement pharmacyDetailsButton = (ButtonElement) view.findViewById(R.id.pharmacy_details_button);
			pharmacyDetailsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			
			// loading selected medicines
			ListView lv = (ListView) view.findViewById(R.id.medicines_in_pharmacies_details_screen_list_view);
			lv.setAdapter(new BaseAdapter()
			{	
				@Override
				public int getViewTypeCount()
				{
					// Type 0 is a medicine row and type 1 is a filler row. Declaring two types
					// makes ListView recycle each row only into a position of the same type.
					return 2;
				}
				
				@Override
				public int getItemViewType(int pos)
				{
					// Positions below the selected count show medicines, and the rest are fillers.
					return pos < ( (MedicinesInPharmaciesSwipeableDetailsScreen) getActivity()).getSelectedMedicinesCount() ? 0 : 1;
				}
				
				@Override
				public int getCount()
				{
					// Example: 3 selected gives 8 rows, 5 of them fillers; 10 selected gives 10
					// rows.
					return Math.max( ( (MedicinesInPharmaciesSwipeableDetailsScreen) getActivity()).getSelectedMedicinesCount() , MIN_NUM_OF_DISPLAYED_ITEMS);
				}

				@Override
				public Object getItem(int pos)
				{
					return null;
				}

				@Override
				public long getItemId(int pos)
				{
					return 0;
				}

				@Override
				public View getView(int pos, View row, ViewGroup parent)
				{
					int type = getItemViewType(pos);
					if (type == 0) {
						MedicinesInPharmaciesDetailsViewHolder svh;
						// Check if an existing view is being reused, otherwise inflate the view
						if (row == null) {
							row = inflater.inflate(R.layout.medicines_in_pharmacies_details_screen_list_item, parent, false);
							// configure view holder
							svh = createViewHolder(row, type);
							row.setTag(svh);
						}
						else
						{
							// view holder pattern
							svh = (MedicinesInPharmaciesDetailsViewHolder) row.getTag();
						}
						svh._medicineNameTV.setText(((MedicinesInPharmaciesSwipeableDetailsScreen) getActivity()).getSelectedMedicinesNames().get(pos));
						// Pairs the name at pos with the status at pos, so statCounts must follow
						// the order of the selected medicines.
						svh._medicineStatusTV.setText(getStatusString(inv.statCounts.get(pos)));
					}
					else if (type == 1) {
						// A recycled filler row needs no binding, since it carries no data.
						if (row == null) {
							row = inflater.inflate(R.layout.medicines_in_pharmacies_details_screen_empty_list_item, parent, false);
						}
					}
					row.setClickable(true);
					row.setFocusable(true);
					
					return row;
				}
				
				// Maps the one-letter status code to its string resource through a switch on the
				// STATUS_TYPE constants.
				private String getStatusString(String statusType)
				{
					int statusStringId = -1;
					
					switch (statusType)
					{
					case STATUS_TYPE_A :
						statusStringId = R.string.medicines_in_pharmacies_details_screen_status_A;
						break;
						
					case STATUS_TYPE_B :
						statusStringId = R.string.medicines_in_pharmacies_details_screen_status_B;
						break;
					
					case STATUS_TYPE_C :
						statusStringId = R.string.medicines_in_pharmacies_details_screen_status_C;
						break;
					
					case STATUS_TYPE_L :
						statusStringId = R.string.medicines_in_pharmacies_details_screen_status_L;
						break;

					default :
						break;
					}
					
					return getActivity().getString(statusStringId);
				}

				// Caches the two text views once per inflated row so recycled rows skip
				// findViewById.
				protected MedicinesInPharmaciesDetailsViewHolder createViewHolder(View viewGroup, int viewType) {
					
					MedicinesInPharmaciesDetailsViewHolder mipdvh = new MedicinesInPharmaciesDetailsViewHolder();			

					mipdvh._medicineNameTV = (TextView) viewGroup.findViewById(R.id.medicines_in_pharmacies_details_screen_list_item_name);
					mipdvh._medicineStatusTV = (TextView) viewGroup.findViewById(R.id.medicines_in_pharmacies_details_screen_list_item_status);
					
					return mipdvh;
				}			
			});
		}

		@Override
		protected int getLayoutId()
		{
			return R.layout.medicines_in_pharmacies_details_screen;
		}
	}
	
	private static class MedicinesInPharmaciesDetailsViewHolder extends ListScreen.ViewHolder {
		private TextView _medicineNameTV;
		private TextView _medicineStatusTV;
	}
}
