/*
 * Lists doctors available for online requests, each row a FullOnlineRequest loaded by a connector
 * created with action code "1". Rows are drawn by availability: available doctors appear at full
 * opacity with green text and an arrow and are clickable, while the others are dimmed and not
 * clickable. Clicking an available doctor packs its details and the connector's day limits into a
 * Bundle. It then swaps in a MainPageOnlineRequestFragment and pushes the change onto the back
 * stack.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.AvailableDoctorsOnlineServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.fragments.MainPageOnlineRequestFragment;

public class AvailableDoctorsOnlineAdapter extends MeuhedetListAdapter {


    /**
     * Bundle keys under which onItemClicked passes the day limits to the fragment.
     */
    public static final String MAX_DAYS_REQUEST = "maxsDaysRequest";
    public static final String RETROACTIVE_REQUEST = "retroactiveRequest";
    /**
     * Tag of the fragment added on click, usable to find it in the FragmentManager.
     */
    public static final String FRAGMENT_MAIN_TAG = "MainPageOnlineRequestFragment";
    /**
     * Action code that getConnector sends when loading the list.
     */
    public static final String ACTION_CODE_GET_DATA = "1";
    public static final String ACTION_CODE_CHECK_PILOT = "2";

    public AvailableDoctorsOnlineAdapter(Activity context) {
        super(context,null);
    }

    public AvailableDoctorsOnlineAdapter(Activity context, int listResultsInstanceId) {
        super(context, listResultsInstanceId);
    }

    @Override
    protected MeuhedetListAdapter_SaveData getSaveData() {
        return null;
    }

    @Override
    protected SessionBasedServletConnector getConnector() {
        return new AvailableDoctorsOnlineServletConnector(ACTION_CODE_GET_DATA);
    }

    @Override
    protected int getEmptyItemLayout() {
        return R.layout.empty_list_view_row;
    }


    @Override
    protected int getItemLayout() {
        return R.layout.available_docotr_list_item;
    }

    @Override
    protected ViewHolder createViewHolder(View v, int type) {
        // Views are found once per row view and cached in the holder, so setRecordData only sets
        // values.
        AvailableDoctorsViewHolder viewHolder = new AvailableDoctorsViewHolder();
        viewHolder.doctorNameTV = (TextView)v.findViewById(R.id.doctor_name_available_doctors);
        viewHolder.availableTV = (TextView)v.findViewById(R.id.available_message);
        viewHolder.residencyTV = (TextView)v.findViewById(R.id.residency_available_doctors);
        viewHolder.doctorIcon = (ImageView)v.findViewById(R.id.doctor_image);
        viewHolder.arrIcon = (ImageView)v.findViewById(R.id.available_doctors_item_orange_arr);
        return viewHolder;
    }

    @Override
    protected void setRecordData(int position, ViewGroup v, ViewHolder vh) {
        AvailableDoctorsViewHolder viewHolder = (AvailableDoctorsViewHolder)vh;
        FullOnlineRequest doctorData = (FullOnlineRequest)(_results._resultsList.get(position));
        viewHolder.doctorNameTV.setText(doctorData.doctorName);
        viewHolder.residencyTV.setText(doctorData.doctorResidency);
        viewHolder.availableTV.setText(doctorData.availableMessage);

        // Picks the male or female doctor picture from isMaleGender.
        if(doctorData.isMaleGender){
            viewHolder.doctorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.doctor_man_image));
        }
        else{
            viewHolder.doctorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.doctor_women_image));
        }

        // Each branch sets text color, icon, arrow visibility and row alpha, so a reused row view
        // keeps nothing from the doctor it showed before.
        if(doctorData.isAvailable){
            viewHolder.availableTV.setVisibility(View.VISIBLE);
            viewHolder.availableTV.setTextColor(getContext().getResources().getColor(R.color.green_online_request_text_color));
            viewHolder.availableTV.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.available_doctor_icon, 0);
            v.setAlpha(1);
            viewHolder.arrIcon.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.availableTV.setVisibility(View.VISIBLE);
            viewHolder.availableTV.setTextColor(getContext().getResources().getColor(R.color.not_available_doctor_text_color));
            viewHolder.availableTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.not_available_doctor_icon, 0);
            viewHolder.arrIcon.setVisibility(View.GONE);
            // An alpha of 0.35 dims the whole row for an unavailable doctor.
            v.setAlpha(0.35f);
        }
    }

    @Override
    protected boolean isClickable(int position) {
        // Only available doctors can be clicked, matching the arrow that setRecordData shows only
        // for them.
        return ((FullOnlineRequest)(_results._resultsList.get(position))).isAvailable;
    }

    @Override
    public void onItemClicked() {
        MainPageOnlineRequestFragment frag = new MainPageOnlineRequestFragment();
        Bundle bundle = new Bundle();
        // _selectedItemPosition indexes the clicked row in the loaded results.
        FullOnlineRequest item = (FullOnlineRequest)_results._resultsList.get(_selectedItemPosition);
        bundle.putString("doctorName",item.doctorName);
        bundle.putString("doctorResidency", item.doctorResidency);
        bundle.putBoolean("gender", item.isMaleGender);
        bundle.putString("doctorAD", item.doctorAD);
        bundle.putString("sla", item.sla);
        // With no connector both limits fall back to Integer.MAX_VALUE; otherwise they come from
        // the values the connector holds.
        bundle.putInt(RETROACTIVE_REQUEST, connector !=null ? ((AvailableDoctorsOnlineServletConnector)connector).getRetroactiveDays() : Integer.MAX_VALUE);
        bundle.putInt(MAX_DAYS_REQUEST, connector !=null ? ((AvailableDoctorsOnlineServletConnector)connector).getMaxDaysToRequest() : Integer.MAX_VALUE);
        frag.setArguments(bundle);
        FragmentManager fm = ((Activity)getContext()).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Enter slides in from the left and pop-exit slides out to the right; exit and pop-enter
        // have no animation.
        ft.setCustomAnimations(R.animator.slide_in_left_fragment, 0, 0, R.animator.slide_out_right_fragment);
        ft.replace(R.id.place_holder_fragment_replace_layout, frag, FRAGMENT_MAIN_TAG);
        // Adding to the back stack lets Back pop the fragment and reveal the placeholder's
        // previous content.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Caches a row's views; createViewHolder fills the fields.
     */
    private class AvailableDoctorsViewHolder extends ViewHolder {
        TextView doctorNameTV;
        TextView availableTV;
        TextView residencyTV;
        ImageView arrIcon;
        ImageView doctorIcon;
    }
}
