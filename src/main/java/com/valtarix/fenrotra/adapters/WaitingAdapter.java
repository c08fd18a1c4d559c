/*
 * Lists the user's waiting-list entries fetched with request type "2" and lets each one be
 * cancelled. Every row's cancel button opens a two-button MessageDialog. Confirming sends a
 * request of type "4" carrying the entry's index and dates. If that request succeeds, the list is
 * loaded again through updateListAdapterIfNecessaryFromServer with a new type "2" connector. Rows
 * themselves are never clickable.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.connectivity.WaitingListServletConnector;
import com.valtarix.fenrotra.entities.Waiting;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.TextViewElement;

public class WaitingAdapter extends MeuhedetListAdapter
{

	public WaitingAdapter(Activity ctx)
	{
		super(ctx);
	}

	public WaitingAdapter(Activity ctx, ListAdapterParams params)
	{
		super(ctx, params);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// DataLoading
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected MeuhedetListAdapter_SaveData getSaveData()
	{
		// Returns null instead of a save-data object; the adapter has no fields of its own beyond
		// constants.
		return null;
	}

	@Override
	protected SessionBasedServletConnector getConnector()
	{
		// An empty Waiting with request type "2" asks the server for the full waiting list.
		return new WaitingListServletConnector(new Waiting(), REQ_TYPE_DISPLAY_WAITING_LIST);
	}

	@Override
	protected int getEmptyItemLayout()
	{
		// Reuses the recent-visits empty-row layout for an empty waiting list.
		return R.layout.recent_visits_list_empty_item;
	}

	@Override
	protected int getItemLayout()
	{
		return R.layout.waiting_list_item;
	}

	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType)
	{
		WaitingViewHolder viewHolder = new WaitingViewHolder();

		viewHolder.doctorTVE = (TextViewElement) viewGroup.findViewById(R.id.waiting_list_doctor);
		viewHolder.typeTVE = (TextViewElement) viewGroup.findViewById(R.id.waiting_list_service_type);
		viewHolder.fromDateTVE = (TextViewElement) viewGroup.findViewById(R.id.waiting_list_start_date);
		viewHolder.toDateTVE = (TextViewElement) viewGroup.findViewById(R.id.waiting_list_end_date);
		viewHolder.addressTVE = (TextViewElement) viewGroup.findViewById(R.id.waiting_list_address);
		viewHolder.cancelButton = (ButtonElement) viewGroup.findViewById(R.id.waiting_list_cancel_button);

		return viewHolder;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder)
	{
		final WaitingViewHolder waitingHolder = (WaitingViewHolder) viewHolder;
		final Waiting waiting = (Waiting) _results._resultsList.get(position);

		waitingHolder.doctorTVE.setText(waiting.name);
		waitingHolder.typeTVE.setText(waiting.type);
		waitingHolder.fromDateTVE.setText(waiting.startDate);
		waitingHolder.toDateTVE.setText(waiting.endDate);
		waitingHolder.addressTVE.setText(waiting.getAddress());

		// The listener is attached on every bind, so it always captures the Waiting record for the
		// current position.
		waitingHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String messageText = getContext().getString(R.string.waiting_dialog_remove_item_text);
				// Button labels in order: cancel first, then confirmation.
				int [] dialogTypes = { R.string.cancel, R.string.confirmation };

				final MessageDialog md = MessageDialog.createMessageDialog(getContext(), messageText, R.string.waiting_dialog_remove_item_dialog_text, dialogTypes);
	        	// The listener at index 1 performs the cancellation; the one at index 0 below only
	        	// closes the dialog.
	        	md.setButtonListener(1, new View.OnClickListener()
				{
	        		@Override
					public void onClick(View v)
					{
	        			md.closeDialog();
	        			
	        			// Only index, startDate and endDate are copied into the cancel request;
	        			// the other fields of the new Waiting keep their defaults.
	        			Waiting wait = new Waiting();
						wait.index = waiting.index;
						wait.startDate = waiting.startDate;
						wait.endDate = waiting.endDate;

						WaitingListServletConnector wl = new WaitingListServletConnector(wait, REQ_TYPE_CANCEL_FROM_WAITING_LIST);

						wl.addListener(new ConnectionListener() {
							@Override
							public void connectionFinished(ServletConnector connector, boolean success, Object data)
							{
								// On failure the list is left as it is, and no message is shown.
								if (success)
								{
									WaitingListServletConnector wl = new WaitingListServletConnector(new Waiting(), REQ_TYPE_DISPLAY_WAITING_LIST);
									// A fresh display connector is built because the one that sent
									// the cancel request carries type "4".
									updateListAdapterIfNecessaryFromServer(wl, true, (Activity) getContext());
								}
							}
						});
						wl.connect();
	        		}
	        	});
	        	md.setButtonListener(0, new View.OnClickListener()
	        	{
	        		@Override
					public void onClick(View v)
					{
	        			md.closeDialog();
	        		}
	        	});
			}
		});
	}

	@Override
	protected boolean itemIsClickable(int position)
	{
		// Together with isClickable below, this makes every row non-interactive; only the cancel
		// button reacts.
		return false;
	}

	@Override
	protected boolean isClickable(int position)
	{
		return false;
	}

	@Override
	public void onItemClicked()
	{
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Types
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static class WaitingViewHolder extends ViewHolder
	{
		public TextViewElement doctorTVE;
		public TextViewElement typeTVE;
		public TextViewElement fromDateTVE;
		public TextViewElement toDateTVE;
		public TextViewElement addressTVE;
		public ButtonElement cancelButton;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private final String REQ_TYPE_CANCEL_FROM_WAITING_LIST = "4";
	/**
	 * Request type codes sent to WaitingListServletConnector: "2" fetches the list and "4" cancels
	 * one entry.
	 */
	private final String REQ_TYPE_DISPLAY_WAITING_LIST = "2";
}
