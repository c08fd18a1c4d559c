/*
 * Lists family members' permission entries, each row showing id, name, relation, status text and a
 * check box, and sends the user's choices back through a servlet connector. A touch on any check
 * box enables the confirm button and clears _adminCheck, so the next checked change writes
 * newStatus "1" or "2" into that row's MemberPermission. The confirm click packs id, typeId and
 * newStatus of every row into one tagged string and runs the connector as a change request.
 * connectionFinished then reruns the connector as a fetch, copies the result into _data, refreshes
 * the list on the UI thread and shows a success dialog.
 */
package com.valtarix.fenrotra;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MemberPermissionsServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.MemberPermission;
import com.valtarix.fenrotra.views.CheckBoxElement;
import com.valtarix.fenrotra.views.MessageDialog;

public class UpdateFamilyMemberPermissionsScreen extends ButtonUnderneathListScreen implements ConnectionListener, View.OnTouchListener{
	
	/**
	 * Adds no fields of its own; getSaveData returns a new empty instance each time.
	 */
	protected static class UpdateRelativePermissionsScreen_SaveData extends ButtonUnderneathListScreen.ButtonUnderneathListScreen_SaveData
	{
	}
	
	@Override
	protected UpdateRelativePermissionsScreen_SaveData getSaveData() {
		return new UpdateRelativePermissionsScreen_SaveData();
	}

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// The confirm button starts disabled when there is data and is enabled only by a check box
		// touch in onTouch.
		if(_data != null)
		{
			button.setEnabled(false);
			button.setPadding(20, 20, 0, 20);
			
			super.setLoggedInUserDetails();	
		}
	}
	
	// Set while the list fills the check boxes, so their changes are not taken as user input.
	private static boolean _adminCheck = false;
	
	@Override
	protected int getSecondaryTitleText() {
		return R.string.update_member_permissions_screen_secondary_title_text;	
	}

	@Override
	protected int getSecondaryTitleIcon() {
		return R.drawable.update_relative_permissions_icon;
	}

	private class UpdateRelativePermissionsViewHolder extends ViewHolder {
		private TextView _id;
		private TextView _name;
		private TextView _relation;
		private TextView _status;
		private CheckBoxElement _checkBox;
	}

	
	@Override
	protected View getViewInSpecificScreen(final int position, android.view.View convertView, android.view.ViewGroup parent) {
		
		UpdateRelativePermissionsViewHolder urpvh;
		
		if (convertView == null) {
			convertView = _li.inflate(R.layout.update_family_member_permissions_list_item, null);
			urpvh = createViewHolder(convertView);
			convertView.setTag(urpvh);
		} else {
			urpvh = (UpdateRelativePermissionsViewHolder) convertView.getTag();
		}
		
		// Views are recycled, so both listeners are attached again on every bind.
		urpvh._checkBox.setOnTouchListener(this);
		
		// The new listener captures this call's position, so a recycled view writes to the row it
		// currently shows.
		urpvh._checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
		
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
	    	{
				// Binding sets _adminCheck before calling setChecked, so changes made while
				// filling a row are ignored here and newStatus keeps its value.
				if (!_adminCheck) {
				      if (isChecked) {				    	  
				    	  ((MemberPermission)_data[position]).newStatus = "1";
	    	  	      } else {
	    	  	    	  ((MemberPermission)_data[position]).newStatus = "2";	
	    	  	      }
				}
			}
		
		});
		
		MemberPermission memberPermission = (MemberPermission)_data[position];
		
		// Must come before the setChecked calls below, because the listener above is already
		// attached. The flag stays true after binding until onTouch clears it.
		_adminCheck = true;
		
		// Granted and denied can be edited; any other status is locked. A status that is not
		// a number makes parseInt throw.
		switch (Integer.parseInt(memberPermission.status)) {
		
			case MemberPermission.STATUS_PERMISSION_GRANTED:
				urpvh._checkBox.setChecked(true);
				urpvh._checkBox.setEnabled(true);
				break;
			case MemberPermission.STATUS_PERMISSION_DENIED:
				urpvh._checkBox.setChecked(false);
				urpvh._checkBox.setEnabled(true);
				break;
			case MemberPermission.STATUS_OFFLINE:
				urpvh._checkBox.setChecked(false);
				urpvh._checkBox.setEnabled(false);
				break;
			case MemberPermission.STATUS_PERMISSION_GRANTED_BY_DEFAULT:
				urpvh._checkBox.setChecked(true);
				urpvh._checkBox.setEnabled(false);
				break;
			// Any other status code is shown the same way as offline: unchecked and locked.
			default:
				Log.d(this.getClass().getName(), "getViewInSpecificScreen() : Unknown status - setting STATUS_OFFLINE as the default value");
				urpvh._checkBox.setChecked(false);
				urpvh._checkBox.setEnabled(false);
				break;
		}
		
		urpvh._id.setText(memberPermission.id);
		urpvh._name.setText(memberPermission.name);
		urpvh._relation.setText(memberPermission.relation);
		// The status text comes from the original status, not from newStatus, so a toggled box
		// does not change this label until the list is reloaded.
		urpvh._status.setText(memberPermission.getStatusString(this, memberPermission.status));
		
		convertView.setClickable(true);
		convertView.setFocusable(true);
		
		return convertView;
	}

	private UpdateRelativePermissionsViewHolder createViewHolder(android.view.View convertView) {
		
		UpdateRelativePermissionsViewHolder urpvh;
		urpvh = new UpdateRelativePermissionsViewHolder();
		
		urpvh._id = (TextView)convertView.findViewById(R.id.update_member_permissions_list_item_id);
		urpvh._name = (TextView)convertView.findViewById(R.id.update_member_permissions_list_item_name);
		urpvh._relation = (TextView)convertView.findViewById(R.id.update_member_permissions_list_item_relationship);
		urpvh._status = (TextView)convertView.findViewById(R.id.update_member_permissions_list_item_status);
		urpvh._checkBox = (CheckBoxElement)convertView.findViewById(R.id.update_member_permissions_list_item_check_box);
		
		return urpvh;
	}

	int changeCount = 0;
	
	@Override
	protected void onItemClickInSpecificScreen(AdapterView<?> l, View v,
			int position, long id) {
		
	}

	
	@Override
	protected void onClickInSpecificScreen(View v) {
		
		MemberPermissionsServletConnector mpsc = (MemberPermissionsServletConnector)_servletConnector;
		
		// Clearing first keeps only this screen as the listener, so connectionFinished is called
		// once per request.
		mpsc.clearListeners();
		mpsc.inpOperation = MemberPermissionsServletConnector.REQUEST_TYPE_CHANGE_DETAILS;
		
		StringBuilder relativeDetails = new StringBuilder();
	
		// Each row adds id, typeId and status tags, and "<Relative>" goes only between rows. For
		// example, two rows give id, typeId, status, then <Relative>, then the second row's id,
		// typeId, status, while one row gives no separator.
		for (int i=0;i<_data.length;i++) {
			
			MemberPermission mp = (MemberPermission)_data[i];
			
			relativeDetails.append("<id>").append(mp.id).append("</id>");
			relativeDetails.append("<typeId>").append(mp.idType).append("</typeId>");
			relativeDetails.append("<status>").append(mp.newStatus).append("</status>");
			
			if (i < _data.length-1)
				relativeDetails.append("<Relative>");
		}		
	
		// Stays disabled until the next check box touch re-enables it in onTouch.
		button.setEnabled(false);
	
		changeCount = 0;
		
		mpsc.inpRelativeDetails = relativeDetails.toString();

		mpsc.addListener(this);
		mpsc.connect();
		
	}
	
	
	@Override
	protected int getButtonText() {
		return R.string.confirm;
	}

	public void connectionFinished(ServletConnector servletConnector,
			final boolean succeeded, Object data) {
		
		// Check for errors.
		if (((MeuhedetServletConnector)servletConnector).checkStatusAndShowError())
		        return;

		MemberPermissionsServletConnector mpsc = (MemberPermissionsServletConnector)servletConnector;
		
		// After the update (REQUEST_TYPE_CHANGE_DETAILS) succeeds, the same connector is run again as a fetch (REQUEST_TYPE_GET_DETAILS) to
		// reload the list.
		if (MemberPermissionsServletConnector.REQUEST_TYPE_CHANGE_DETAILS.equals(mpsc.inpOperation)) {
			mpsc.inpOperation = MemberPermissionsServletConnector.REQUEST_TYPE_GET_DETAILS;
			mpsc.connect();
		} else {
			
			final MemberPermission[] memberPermissions = (MemberPermission[])data;
			
			// Copies exactly _data.length entries: extra fetched entries are dropped, and a
			// shorter result makes arraycopy throw.
			System.arraycopy(memberPermissions, 0, _data, 0, _data.length);
			
			// The adapter refresh and the dialog are posted to the UI thread, since they change
			// views.
			runOnUiThread(
					new Runnable()
					{
						public void run() 
						{				
							setBorder(contentView);
	
							_adapter.notifyDataSetChanged();
	
				
							// Closing the success dialog disables the button and resets
							// changeCount, so a new change needs another touch.
							DialogInterface.OnDismissListener dl = new DialogInterface.OnDismissListener() {
	        	        		
				    	    	public void onDismiss(DialogInterface dialog) 
				    	    	{
				    	    		button.setEnabled(false);
				    	    		
				    	    		changeCount = 0;
				    	    	}
				    	    };        	        	
				    	    
				    	    MessageDialog.createMessageDialog(UpdateFamilyMemberPermissionsScreen.this, dl, getString(R.string.update_finished_successfully_message), -1, new int[0]);
												
						}
					});
		
		}
		
	}

	@Override
	protected String getNoResultsFoundMessage() {		
		return getString(R.string.no_results_found);
	}
	

	
	/**
	 * Returns false so the check box still receives the touch and toggles. With _adminCheck
	 * cleared, that toggle's onCheckedChanged records newStatus.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		button.setEnabled(true);
		_adminCheck = false;
		return false;
	}
		
	
}
