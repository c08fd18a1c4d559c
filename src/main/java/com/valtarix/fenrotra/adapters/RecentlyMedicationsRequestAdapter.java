/*
 * Supplies a list adapter with no behaviour of its own. Every override returns null or zero or has
 * an empty body, so it provides no connector, layouts, view holders, save data, row binding or
 * click handling.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;

public class RecentlyMedicationsRequestAdapter extends MeuhedetListAdapter
{
	
	@Override
	protected MeuhedetListAdapter_SaveData getSaveData() {
		return null;
	}
	//------------Constructor------------//
	
	public RecentlyMedicationsRequestAdapter(Activity ctx)
	{
		super(ctx, 0);
	}
	
	
	//------------Overriden methods------------//
	
	@Override
	protected SessionBasedServletConnector getConnector (){
		return null;
	}
	
	@Override
	protected int getEmptyItemLayout()
	{
		return 0;
	}

	@Override
	protected int getItemLayout() {
		return 0;
	}

	@Override
	protected ViewHolder createViewHolder(View convertView, int item_type) {
		return null;
	}

	@Override
	protected void setRecordData(int item_position, ViewGroup parent, ViewHolder viewHolder) 
	{
		
	}

	@Override
	public void onItemClicked() 
	{

	}

}
