/*
 * A vaccination record that also renders itself as a list row using the view-holder pattern.
 * getView inflates the row layout once and stores a holder of its four text views as the view's
 * tag; on reuse it only rebinds data. The layout and holder factories are static, so they can be
 * called without an instance. setRecordData copies the fields onto the holder and shows the
 * baby-clinic flag as a localized yes or no.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtarix.fenrotra.ListScreen;
import com.valtarix.fenrotra.lib.R;

/** Represents a {@code vaccination} object. */
public class Vaccination extends SerializableEntity implements ListEntryInterface
{
    /**
     * A boxed Boolean that setRecordData unboxes, so it must be non-null before a row is bound.
     */
    public Boolean babyClinic;
    public String description;
    public String expirationDate;
    public String vaccineDate;
    public String vaccineId;

    private static final long serialVersionUID = 7359403816440151407L;

    @Override
    public void log( int level )
    {
        Log.d( this.getClass().getName(), "vaccine Id=" + vaccineId );
        Log.d( this.getClass().getName(), "description=" + description );
        Log.d( this.getClass().getName(), "vaccine Date=" + vaccineDate );
        Log.d( this.getClass().getName(), "expiration Date=" + expirationDate );
        Log.d( this.getClass().getName(), "in baby Clinic=" + babyClinic );
    }

    @Override
    public View getView( View convertView, Context context, int position )
    {
        VaccinationsViewHolder viewHolder;
        // First let's verify the convertView is not null
        if( convertView == null )
        {
            // This a new view we inflate the new layout
            LayoutInflater inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // With a null parent the inflater does not apply the row root's layout params.
            convertView = inflater.inflate( getItemLayout(), null );

            // Set up the ViewHolder
            viewHolder = ( VaccinationsViewHolder )createViewHolder( convertView );
            // The tag lets a recycled row skip the findViewById lookups in the else branch.
            convertView.setTag( viewHolder );
        }
        else
        {
            // Every recycled view must have come from this layout, or the cast fails.
            viewHolder = ( VaccinationsViewHolder )convertView.getTag();
        }

        setRecordData( viewHolder, context );
        return convertView;
    }

    public static int getItemLayout()
    {
        return R.layout.vaccinations_list_item;
    }

    public static ListScreen.ViewHolder createViewHolder( View convertView )
    {
        VaccinationsViewHolder viewHolder = new VaccinationsViewHolder();
        // Each id must exist in vaccinations_list_item; otherwise findViewById returns null and
        // setText later throws.
        viewHolder.descField = ( TextView )convertView.findViewById( R.id.vaccination_description );
        viewHolder.dateField = ( TextView )convertView.findViewById( R.id.vaccination_date );
        viewHolder.codeField = ( TextView )convertView.findViewById( R.id.vaccination_code );
        viewHolder.babyClinicField = ( TextView )convertView.findViewById( R.id.vaccination_baby_clinic );
        return viewHolder;
    }

    public void setRecordData( ListScreen.ViewHolder viewHolder, Context context )
    {
        // The holder must be one made by createViewHolder.
        VaccinationsViewHolder vvh = ( VaccinationsViewHolder )viewHolder;
        vvh.descField.setText( description );
        vvh.dateField.setText( vaccineDate );
        vvh.codeField.setText( vaccineId );

        // Both branches read string resources, so the text follows the device locale.
        String s = babyClinic ? context.getResources().getString( R.string.yes ) : context.getResources().getString( R.string.no );
        vvh.babyClinicField.setText( s );
    }

    /**
     * Caches the row's four text views, so binding needs no lookups.
     */
    public static class VaccinationsViewHolder extends ListScreen.ViewHolder
    {
        public TextView babyClinicField;
        public TextView codeField;
        public TextView dateField;
        public TextView descField;
    }

}
