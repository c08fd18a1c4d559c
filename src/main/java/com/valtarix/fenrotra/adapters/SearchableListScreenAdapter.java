/*
 * Base for searchable list screens whose rows are Retrievable records, capped at 49 items.
 * createViewHolder looks up four text views in searchable_list_item, and setRecordData fills them
 * with the record's name, type, address and either its phone or its distance. The choice between
 * phone and distance is read from the static LocationSelector.locationType each time a row is
 * bound.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.LocationSelector;

public abstract class SearchableListScreenAdapter extends MeuhedetListAdapter
{
	@Override
	protected SearchableListScreenAdapter_SaveData getSaveData() {
		// Returns a fresh save-data object on each call; the nested class declares no fields of
		// its own.
		return new SearchableListScreenAdapter_SaveData();
	}

	protected static class SearchableListScreenAdapter_SaveData
		extends MeuhedetListAdapter_SaveData
	{
		
	}
	//------------Constructor------------//

	public SearchableListScreenAdapter(Activity ctx) 
	{
		super(ctx);
	}
	
	public SearchableListScreenAdapter(Activity ctx, ListAdapterParams params) 
	{
		super(ctx, params);

	}
	
	//------------Overriden methods------------//
	
	@Override
	protected int getMaxNumberOfItems() {
		return 49;
	}
	
	@Override
	protected void setRecordData(int item_position, ViewGroup parent, ViewHolder viewHolder) 
	{
		// The cast assumes every result at this position is a Retrievable.
		Retrievable record = (Retrievable) _results._resultsList.get(item_position);
		SearchableListViewHolder vh = (SearchableListViewHolder) viewHolder;
		
		vh.name.setText(record.name);
		vh.type.setText(record.type);
		vh.address.setText(record.getAddress());
		// Location type 1 shows the phone, any other shows the distance
		if (LocationSelector.locationType == LocationSelector.MANUAL_SELECTION){
			vh.phoneOrDistance.setText(record.phone);
		}
		else{
			vh.phoneOrDistance.setText(record.distance);
		}
		
	}

	@Override
	protected int getEmptyItemLayout() {
		return R.layout.empty_list_view_row;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.searchable_list_item;
	}

	@Override
	protected ViewHolder createViewHolder(View convertView, int item_type) {
		SearchableListViewHolder vh = new SearchableListViewHolder();
		vh.name = (TextView) convertView.findViewById(R.id.searchable_list_item_name);
		// The type text goes into the view with the service-areas id.
		vh.type = (TextView) convertView.findViewById(R.id.searchable_list_item_service_areas);
		vh.address = (TextView) convertView.findViewById(R.id.searchable_list_item_address);
		vh.phoneOrDistance = (TextView) convertView.findViewById(R.id.searchable_list_item_phone_or_distance);
		
		return vh;
	}
	
	private class SearchableListViewHolder extends ViewHolder
	{
		TextView name;
		TextView type;
		TextView address;
		TextView phoneOrDistance;
	}
	
}
