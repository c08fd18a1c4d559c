/*
 * Lets the user tick medications to renew from a list of recent requests and add a free-text
 * request, then hands both back to the wizard. The arguments supply the recent list, an error
 * message shown when that list is null or empty, and any previously entered free text. Tapping the
 * text field opens an EditTextFragment dialog, whose result comes back through onActivityResult.
 * Clear unticks every medication and empties the text. Update reports the list, the text and
 * whether anything was requested through updateListener, then leaves with a back press.
 */
package com.valtarix.fenrotra.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.entities.RecentlyMedicationRequest;
import com.valtarix.fenrotra.utilities.DividerItemDecoration;
import com.valtarix.fenrotra.views.ButtonElement;

import java.util.ArrayList;

public class MedicationRequestFragment extends BaseFragment {

    EditText advancedEditTextRequest;
    /**
     * Stays null when there is no list to show, which is why Clear checks it before notifying.
     */
    RecyclerView.Adapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medications_request_layout, container, false);

        TextView textWizard = (TextView) view.findViewById(R.id.second_wizard);

        advancedEditTextRequest = (EditText) view.findViewById(R.id.advanced_medications_text);

        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        ButtonElement updateButton = (ButtonElement) view.findViewById(R.id.update_button);

        // The key matches HAS_DATA in MainPageOnlineRequestFragment. The checkboxes and the Clear
        // button change these entries in place, and this same list is what Update reports.
        final ArrayList<RecentlyMedicationRequest> recentlyMedications =
                (ArrayList<RecentlyMedicationRequest>) getArguments().getSerializable("hasData");

        String advancedRequestText = (String) getArguments().getSerializable("hasAdvancedData");

        textWizard.setText(getString(R.string.online_request_wizard_step_two));

        advancedEditTextRequest.setText(advancedRequestText);

        recycleView.setHasFixedSize(true);

        final Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.form_separator);
        recycleView.addItemDecoration(new DividerItemDecoration(dividerDrawable));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout, items are laid out from the end of the view toward its start.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        recycleView.setLayoutManager(mLayoutManager);

        // With no list, or an empty one, no adapter is created and the caller's error message is
        // shown in the empty-state text instead.
        if (recentlyMedications !=null && recentlyMedications.size() > 0 ) {
            adapter = new RecentlyMedicationsRecycleViewAdapter(recentlyMedications);
            recycleView.setAdapter(adapter);
        }
        else
        {
            TextView text  = (TextView)view.findViewById(R.id.empty_text);
            text.setText(getArguments().getString("errorMessage"));
            text.setVisibility(View.VISIBLE);

        }

        advancedEditTextRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditTextFragment fragment = new EditTextFragment();
                // Sets this fragment as the target, with request code 1, so the edited text is
                // expected to come back through onActivityResult below.
                fragment.setTargetFragment(MedicationRequestFragment.this, 1);
                Bundle bundle = new Bundle();
                // The dialog gets the field's own hint and its current text, so editing starts
                // from what is already shown.
                bundle.putString("hintText", advancedEditTextRequest.getHint().toString());
                bundle.putString("dataText", advancedEditTextRequest.getText().toString());
                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(),"");
            }
        });

        ButtonElement clearButton = (ButtonElement) view.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (recentlyMedications != null) {
                    for (RecentlyMedicationRequest medicine : recentlyMedications) {
                        medicine.medicineIsRequesting = false;
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }

                advancedEditTextRequest.setText("");

            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update is flagged when there is free text, or otherwise when at least one
                // medication is ticked. Example: empty text with the second of three medications
                // ticked gives true. The data is reported either way.
                boolean executeUpdate = false;
                if (advancedEditTextRequest!=null && advancedEditTextRequest.getText().length() > 0) {
                    executeUpdate = true;
                }
                else if (recentlyMedications!=null)
                {
                    for (RecentlyMedicationRequest medicine: recentlyMedications) {
                        if (medicine.medicineIsRequesting) {
                            executeUpdate = true;
                            break;
                        }

                    }
                }
                Bundle data = new Bundle();
                data.putSerializable(UPDATE_DATA,recentlyMedications);
                data.putString(UPDATE_EXTRA_DATA,advancedEditTextRequest.getText().toString());
                data.putBoolean(EXECUTE_UPDATE_DATA,executeUpdate);
                // updateListener and the key constants come from BaseFragment, and the listener
                // must be set before Update is pressed.
                updateListener.update(MEDICATION_REQUEST_FRAGMENT_TYPE,data);
                // Leaving through the back stack returns to the request-type list that opened this
                // screen.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replaces the field's content with the text returned under dataIntentText, whatever the
        // request or result code.
        advancedEditTextRequest.setText(data.getStringExtra("dataIntentText"));
    }

    /**
     * Binds each recent medication to a row showing its description and a checkbox that mirrors
     * medicineIsRequesting.
     */
    private class RecentlyMedicationsRecycleViewAdapter extends RecyclerView.Adapter<RecentlyMedicationsRecycleViewAdapter.MedicationRequestViewHolder> {

        ArrayList<RecentlyMedicationRequest> medications;
        public RecentlyMedicationsRecycleViewAdapter(ArrayList<RecentlyMedicationRequest> data)
        {
            medications=data;
        }

        @Override
        public MedicationRequestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recently_medications_request_layout_item,null);
            MedicationRequestViewHolder viewHolder = new MedicationRequestViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MedicationRequestViewHolder holder, final int position) {

            holder.medicationName.setText(medications.get(position).medicineDescription);
            if (medications.get(position).medicineIsRequesting) {
                holder.checkBox.setChecked(true);
            }
            else {
                holder.checkBox.setChecked(false);
            }

            // A tap writes the checkbox's new state straight into the list entry, so Update and
            // Clear work on the user's current choices.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    medications.get(position).medicineIsRequesting = ((CheckBox)v).isChecked();
                }
            });

        }

        /**
         * Returns the number of medications in the list.
         */
        @Override
        public int getItemCount() {
            return medications.size();
        }

        public class MedicationRequestViewHolder extends RecyclerView.ViewHolder {

            protected TextView medicationName;
            CheckBox checkBox;
            public MedicationRequestViewHolder(View view) {
                super(view);
                this.medicationName = (TextView)  view.findViewById(R.id.recently_medication_name);
                this.checkBox = (CheckBox) view.findViewById(R.id.check_box_recently_medication);
            }
        }
    }
}
