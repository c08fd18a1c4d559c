/*
 * Shows online requests in a list. Each search uses an online-requests connector with the
 * constructor's search type, every row is clickable, and the footer threshold is never reached.
 * setRecordData colors the status text by status code and picks a message line from the notes or
 * from the request's first medication, certificate or reference. A tap replaces the tab host's
 * content with a RequestDetailsFragment holding the tapped request and retitles the ContentScreen.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.ContentScreen;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.OnlineRequestsServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.fragments.RequestDetailsFragment;

/**
 * This adapter is for showing list of online requests.
 *
 */
public class OnlineRequestAdapter extends MeuhedetListAdapter {
    // Status codes of online requests
    public static final int GIVEN_TREATMENT_CODE = 4;
    /**
     * In setRecordData, codes 4 and 2 get the green color, 5 gets the not-available color, and 1
     * and 3 get orange.
     */
    public static final int NOT_TREATMENT_CODE = 5;
    public static final int IN_DOCTOR_TREATMENT_CODE = 3;
    public static final int TREATMENT_CODE = 2;
    public static final int WAITING_CODE = 1;
    // Key for passing the request between fragments.
    public static final String REQUEST_DATA = "requestData";
    /**
     * Passed to every connector built by getConnector.
     */
    String searchType;

    public OnlineRequestAdapter(Activity context, String searchType) {
        super(context, null);
        this.searchType = searchType;
    }

    @Override
    protected MeuhedetListAdapter_SaveData getSaveData() {
        return null;
    }

    @Override
    protected SessionBasedServletConnector getConnector() {
        // Builds a new connector on each call, so each search and each refresh starts from a fresh
        // connector.
        return new OnlineRequestsServletConnector(OnlineRequestsServletConnector.REQ_REQUEST_TYPE_GET_VALUE, searchType,OnlineRequestsServletConnector.REQ_ACTION_CODE_GET_VALUE);
    }

    @Override
    protected int getEmptyItemLayout() {
        return R.layout.empty_list_view_row;
    }


    @Override
    protected int getItemLayout() {
        return R.layout.online_request_item;
    }

    @Override
    protected int getMaxNumberOfItems() {
        // No list size can exceed Integer.MAX_VALUE, so the base class never sets
        // _moreResultsButtonDisplayed and the footer is not shown.
        return Integer.MAX_VALUE;
    }


    @Override
    protected ViewHolder createViewHolder(View row, int viewType) {
        // Looks up the four text views once per inflated row; setRecordData reads them back
        // through the holder.
        OnlineRequestViewHolder holder;
        holder = new OnlineRequestViewHolder();
        holder.doctorNameTV = (TextView) row.findViewById(R.id.online_request_doctor_name);
        holder.createDateTV = (TextView) row.findViewById(R.id.online_request_create_date);
        holder.handheldTv = (TextView) row.findViewById(R.id.online_request_is_handheld);
        holder.messageTV = (TextView) row.findViewById(R.id.online_request_message);
        return holder;
    }

    @Override
    protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder) {
        OnlineRequestViewHolder holder = (OnlineRequestViewHolder) viewHolder;
        // Get entity and set values.
        FullOnlineRequest fullRequest = (FullOnlineRequest) _results._resultsList.get(position);

        holder.handheldTv.setText(fullRequest.requestStatusDescription);

        // Codes outside 1 to 5 leave the text color unchanged.
        switch (fullRequest.requestStatus) {
            case GIVEN_TREATMENT_CODE:
                // 4
            case TREATMENT_CODE:
                // 2 - Green color.
                holder.handheldTv.setTextColor(getContext().getResources().getColor(R.color.green_online_request_text_color));
                break;
            case NOT_TREATMENT_CODE:
                // 5
                holder.handheldTv.setTextColor(getContext().getResources().getColor(R.color.not_available_doctor_text_color));
                break;
            case WAITING_CODE:
                // 1
            case IN_DOCTOR_TREATMENT_CODE:
                // 3 - Orange color.
                holder.handheldTv.setTextColor(getContext().getResources().getColor(R.color.text_orange_color));
                break;
        }

        // Given or in-treatment requests (4 and 2) show the notes. Other requests show a summary
        // that prefers medications, then certificates, then reference text.
        if (fullRequest.requestStatus == GIVEN_TREATMENT_CODE || fullRequest.requestStatus == TREATMENT_CODE) {
            holder.messageTV.setText(fullRequest.notesMessage);
        } else {
            if ((fullRequest.recentlyUsingMedications != null && fullRequest.recentlyUsingMedications.size() > 0) || (fullRequest.medicationsAdvanceRequestText != null && fullRequest.medicationsAdvanceRequestText.length() > 0)) {
                // Prefers the first recently used medicine's description and falls back to the
                // advance request text. For example, an empty medicine list with advance text "X"
                // shows the medications header followed by "X".
                holder.messageTV.setText(getContext().getString(R.string.header_medications_details_request_text) + (fullRequest.recentlyUsingMedications != null && fullRequest.recentlyUsingMedications.size() > 0 ? fullRequest.recentlyUsingMedications.get(0).medicineDescription : fullRequest.medicationsAdvanceRequestText));
            } else if(fullRequest.certificates != null && fullRequest.certificates.size() > 0) {
                holder.messageTV.setText(getContext().getString(R.string.header_certificates_details_request_text) + fullRequest.certificates.get(0).reason);
            } else if(fullRequest.referenceRequestText != null && fullRequest.referenceRequestText.length() > 0) {
                holder.messageTV.setText(getContext().getString(R.string.header_references_details_request_text) + fullRequest.referenceRequestText);
            } else {
                // Clearing the text keeps a recycled row from showing the previous request's
                // message.
                holder.messageTV.setText("");
            }
        }
        holder.createDateTV.setText(fullRequest.createDate);
        holder.doctorNameTV.setText(fullRequest.doctorName);
    }

    @Override
    protected boolean isClickable(int position) {
        // Every row gets the clickable background and is routed through the ListView's item click
        // listener.
        return true;
    }

    @Override
    public void onItemClicked() {

        // The base class's row click handler sets _selectedItem just before this call.
        FullOnlineRequest request = (FullOnlineRequest) _selectedItem;
        // Create RequestDetailsFragment and pass to it the Clicked request item.
        RequestDetailsFragment detailsFragment = new RequestDetailsFragment();
        FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle data = new Bundle();
        data.putSerializable(REQUEST_DATA, request);
        detailsFragment.setArguments(data);
        // The entering fragment slides in from the left and, when popped, slides out to the right;
        // the other two transitions are none.
        transaction.setCustomAnimations(R.animator.slide_in_left_fragment, 0, 0, R.animator.slide_out_right_fragment);
        transaction.replace(android.R.id.tabhost, detailsFragment);
        // Adding to the back stack lets Back bring the list back.
        transaction.addToBackStack(null);
        transaction.commit();

        // Change main content title to be "details request".
        ((ContentScreen) getContext()).setSecondaryTitleText(R.string.details_request_text);
    }

    /**
     * Holds a row's text views; handheldTv shows the status description.
     */
    private class OnlineRequestViewHolder extends ViewHolder {
        TextView doctorNameTV;
        TextView createDateTV;
        TextView messageTV;
        TextView handheldTv;


    }
}
