/*
 * Lists purchased medicines fetched by a PurchasedMedicinesServletConnector for the request type
 * taken from PurchasedMedicinesListAdapterParams. Row layout, view-holder creation and binding are
 * all delegated to PurchasedMedicine, with the stored activity passed in as the context for
 * binding. Clicking a row opens either a swipeable or a plain purchase-details screen, depending
 * on a StaticDataManager flag. The item cap depends on the request type.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.fenrotra.MedicinePurchaseDetailsScreen;
import com.valtarix.fenrotra.MedicinePurchaseSwipeableDetailsScreen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.PurchasedMedicinesServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.PurchasedMedicine;
import com.valtarix.fenrotra.lib.R;

public class PurchasedMedicinesListAdapter extends MeuhedetListAdapter {

	/**
	 * Declares no fields or overrides of its own.
	 */
	protected static class PurchasedMedicinesListAdapter_SaveData 
		extends MeuhedetListAdapter.MeuhedetListAdapter_SaveData
	{
		
	}
	
	@Override
	protected PurchasedMedicinesListAdapter_SaveData getSaveData() {
		
		return new PurchasedMedicinesListAdapter_SaveData();
	}
	
	//------------Constants------------//
	
	@SuppressWarnings("unused")
	private static final String TAG = "PurchasedMedicinesListAdapter";

	
	public static class PurchasedMedicinesListAdapterParams extends ListAdapterParams{
		private static final long serialVersionUID = -125845514634158323L;
		/**
		 * Default used when the no-argument constructor is chosen; the other constructor replaces
		 * it.
		 */
		public String requestType = "DetailsMedications";
		public PurchasedMedicinesListAdapterParams(){
			super();
		}
		public PurchasedMedicinesListAdapterParams(String _requestType){
			super();
			requestType = _requestType;
		}
	}
	
	protected String _type;
	protected Context _ctx;


	//------------Constructor------------//
	
	public PurchasedMedicinesListAdapter(Activity ctx)
	{
		// _type and _ctx stay null on this path; only the params constructor sets them.
		super(ctx);
	}
	
	public PurchasedMedicinesListAdapter(Activity ctx, PurchasedMedicinesListAdapterParams params)
	{
		super(ctx, params);
		_type = params.requestType;
		_ctx = ctx;
	}
	
			
	//------------Overriden methods------------//

	@Override
	protected SessionBasedServletConnector getConnector() {
		// Builds a new connector on each call from the stored request type and the inherited
		// progress-dialog flag.
		return new PurchasedMedicinesServletConnector(
				new PurchasedMedicinesServletConnector.PurchasedMedicinesServletConnectorParams(
						_type), 
						_showProgressDialog);

	}

	@Override
	protected int getEmptyItemLayout() {
		return R.layout.recent_visits_list_empty_item;
	}

	@Override
	protected int getItemLayout() {
		return PurchasedMedicine.getItemLayout();
	}

	@Override
	protected ViewHolder createViewHolder(View convertView, int item_type) {
		return PurchasedMedicine.createViewHolder(convertView);
	}

	@Override
	protected void setRecordData(int item_position, ViewGroup parent, ViewHolder viewHolder) {
		PurchasedMedicine record = (PurchasedMedicine) _results._resultsList.get(item_position);
		// The record fills the holder's views itself, using the activity stored in _ctx, and then
		// sets the row's clickable state.
		record.setRecordData(viewHolder, _ctx);
		record.setViewClickable(viewHolder);
	}

	@Override
	public void onItemClicked() {
		// The StaticDataManager flag chooses between the swipeable details screen and the plain
		// one; both are started through base helpers with the stored activity.
		if (StaticDataManager.getInstance().isMevutachimApplication()) {
			super.startNextSwipeableActivity(_ctx, MedicinePurchaseSwipeableDetailsScreen.class);
		}
		else {
			super.startNextActivity(_ctx, MedicinePurchaseDetailsScreen.class);
		}
	}
	
	@Override
	protected boolean itemIsClickable(int item_position) {

		return true;
	}
	
	@Override
	protected int getMaxNumberOfItems() {

		// With _type "SummaryMedications" the cap is Integer.MAX_VALUE, in effect unlimited; any
		// other type, including the default "DetailsMedications", caps at 27.
		if (_type.equals("SummaryMedications")) {
			return Integer.MAX_VALUE;
		} else {
			return 27;
		}
	}

	@Override
	protected boolean isClickable(int item_position) {
		
		return true;
	}
}
