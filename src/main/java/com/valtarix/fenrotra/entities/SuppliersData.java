/*
 * A lazily created, process-wide holder of the current supplier array, with a search that builds a
 * fresh array of matches.
 */
package com.valtarix.fenrotra.entities;

import java.util.ArrayList;
import java.util.List;

public class SuppliersData
{
    private static SuppliersData instance = null;

    /**
     * Null until setSuppliers runs; getSuppliers hands back this same array.
     */
    private Supplier[] suppliers;

    public static SuppliersData getInstance()
    {
        if( instance == null )
        {
            instance = new SuppliersData();
        }
        return instance;
    }

    public Supplier[] getSuppliers()
    {
        return this.suppliers;
    }

    public void setSuppliers( Supplier[] data )
    {
        this.suppliers = data;
    }
    
    /**
     * Repeats Supplier.matchesFilter inline and needs setSuppliers called first, since looping
     * over null throws. For example, suppliers "Alpha" and "Beta" with filter "Be" yield only
     * Beta, provided no city or location contains "Be".
     */
    public Supplier[] getSuppliersBySearch( String searchByFullType )
    {
        List<Supplier> helper = new ArrayList<Supplier>();
        for( Supplier supplier : this.suppliers  )
        {
            if( supplier.name.contains( searchByFullType )
                || supplier.city.contains( searchByFullType )
                || supplier.location.contains( searchByFullType ) )
            {
                helper.add( supplier );
            }
        }
        // Sized to the match count, so no matches gives an empty array, not null.
        return helper.toArray( new Supplier[helper.size()] );
    }

}
