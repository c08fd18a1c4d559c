/*
 * Builds the first step of the online request wizard by inflating its layout, labelling the step
 * and filling a list of available doctors through an adapter. The wizard activity holds one
 * FullOnlineRequest that all steps share. The adapter's list results instance id is stored in that
 * request, so when this view is built again the stored id is handed back to the adapter.
 */
package com.valtarix.fenrotra.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.fenrotra.OnlineRequestWizardScreen;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.adapters.AvailableDoctorsOnlineAdapter;
import com.valtarix.fenrotra.adapters.MeuhedetListAdapter;
import com.valtarix.fenrotra.entities.FullOnlineRequest;

public class AvailableDoctorsOnlineFragment extends Fragment {
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.available_doctors_list_screen, container, false);
        FullOnlineRequest data = ((OnlineRequestWizardScreen) getActivity()).getData();
        TextView textWizard = (TextView) view.findViewById(R.id.first_wizard);
        textWizard.setText(getString(R.string.online_request_wizard_step_one));
        ListView lv = (ListView) view.findViewById(R.id.list_view);
        MeuhedetListAdapter adapter;
        // -1 means no id has been stored yet, so the adapter is built without one; any other value
        // is passed in for the adapter to reuse.
        if (data != null && data.listResultsInstanceId == -1)
        {
        	adapter = new AvailableDoctorsOnlineAdapter(getActivity());
        }
        else
        {
        	adapter = new AvailableDoctorsOnlineAdapter(getActivity(),data.listResultsInstanceId);
        }
        // Passing true together with the list view makes the adapter load its rows into lv; there
        // is no search filter, so null is passed.
        adapter.displayData(null, lv, true);
        // Writes back the id the adapter ended with. On the next onCreateView this value is no
        // longer -1, so the else branch runs with it.
        data.listResultsInstanceId = adapter.getListResultsInstanceId();
        return view;
    }
}
