/*
 * Lists medical centers and, on a tap, fetches the chosen one's details and opens
 * MedicalCenterDetailsScreen. Rows hold Supplier objects when _dataPrefetched is set; otherwise
 * they hold MedicalCenter objects loaded by supplier request "11" with _code. setRecordData and
 * onItemClicked branch on that flag to read the matching fields. A tap sends service request "12"
 * with the supplier code, and connectionFinished handles the reply.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.MedicalCenterDetailsScreen;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MedicalCentersSearchServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.MedicalCenter;
import com.valtarix.fenrotra.entities.Supplier;

public class MedicalCentersAdapter extends MeuhedetListAdapter implements ConnectionListener {

    /**
     * Request types for MedicalCentersSearchServletConnector: "12" is sent on click for one
     * supplier, "11" loads the list.
     */
    public static final String SERVICE_REQUEST_TYPE = "12";
    public static final String SUPPLIER_REQUEST_TYPE = "11";
    private static final long serialVersionUID = -5298212858147707285L;

    private class MedicalInstituteListViewHolder extends ViewHolder {
        TextView nameField;
        TextView locationField;
        TextView cityField;
        TextView phoneField;
    }

    private String _code; // Search code sent with the supplier request

    public MedicalCentersAdapter(Activity context, String codeSearch) {
        super(context,null);
        _code = codeSearch;
    }


    /**
     * This constructor leaves _code null.
     */
    public MedicalCentersAdapter(Activity context, int listResultsInstanceId) {
        super(context, listResultsInstanceId);
    }

    @Override
    protected MeuhedetListAdapter_SaveData getSaveData() {
        return null;
    }

    @Override
    protected SessionBasedServletConnector getConnector() {
        // Returns null when results were prefetched; otherwise builds the supplier-list request
        // with _code.
        return !_dataPrefetched ? new MedicalCentersSearchServletConnector(SUPPLIER_REQUEST_TYPE, _code) : null;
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
    protected ViewHolder createViewHolder(View v, int type) {
        MedicalInstituteListViewHolder viewHolder = new MedicalInstituteListViewHolder();
        viewHolder.nameField = (TextView)v.findViewById(R.id.searchable_list_item_name);
        viewHolder.locationField = (TextView)v.findViewById(R.id.searchable_list_item_service_areas);
        viewHolder.cityField = (TextView)v.findViewById(R.id.searchable_list_item_address);
        viewHolder.phoneField = (TextView)v.findViewById(R.id.searchable_list_item_phone_or_distance);
        return viewHolder;
    }

    @Override
    protected void setRecordData(int position, ViewGroup v, ViewHolder vh) {
        String name;
        String location;
        String city;
        String phone;

        // The flag decides the element type of _results, so the casts below rely on it; a
        // MedicalCenter's name comes from supplierDescription.
        if (_dataPrefetched) {
            Supplier supplierData = ((Supplier)_results._resultsList.get(position));
            name = supplierData.name;
            location = supplierData.location;
            city = supplierData.city;
            phone = supplierData.phone;
        }
        else {
            MedicalCenter serviceData = ((MedicalCenter)_results._resultsList.get(position));
            name = serviceData.supplierDescription;
            location = serviceData.location;
            city = serviceData.city;
            phone = serviceData.phone;
        }

        MedicalInstituteListViewHolder viewHolder = (MedicalInstituteListViewHolder)vh;
        viewHolder.nameField.setText(name);
        viewHolder.locationField.setText(location);
        viewHolder.cityField.setText(city);
        viewHolder.phoneField.setText(phone);
    }

    @Override
    public void onItemClicked() {
        // Suppliers carry their code in code, medical centers in supplierCode.
        String supplierCode = _dataPrefetched ? ((Supplier)_selectedItem).code : ((MedicalCenter)_selectedItem).supplierCode;
        MedicalCentersSearchServletConnector services = new MedicalCentersSearchServletConnector(SERVICE_REQUEST_TYPE,supplierCode);
        // Registering this adapter routes the reply to connectionFinished below.
        services.addListener(this);
        services.connect();
    }

    @Override
    protected boolean isClickable(int position) {
        // Every row accepts taps.
        return true;
    }

    /**
     * Returns Integer.MAX_VALUE, the largest int, as the item limit.
     */
    @Override
    protected int getMaxNumberOfItems() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void connectionFinished(ServletConnector connector, boolean success, Object result) {
        // Proceeds only when checkStatusAndShowError returns false, then uses just the first
        // element of the MedicalCenter array.
        if (!((MeuhedetServletConnector)connector).checkStatusAndShowError()) {
            final MedicalCenter item = ((MedicalCenter[])result)[0];
            // The intent is built from Screen.getContext() but started through the adapter's own
            // context.
            Intent intent = new Intent(Screen.getContext(), MedicalCenterDetailsScreen.class);
            Bundle bundle = new Bundle();
            // The details screen receives the item as a Serializable extra under "selected_item".
            bundle.putSerializable("selected_item", item);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }
}
