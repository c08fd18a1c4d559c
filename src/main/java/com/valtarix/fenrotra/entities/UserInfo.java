/*
 * A user profile filled from SAX attribute sets: the user's own relative-style fields, plus email
 * and phones, plus a list of relatives. setUserData fills the user through the same private helper
 * used for each relative. setUserDataShortLogin reads differently cased attribute names and skips
 * gender and the contact fields.
 */
package com.valtarix.fenrotra.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserInfo extends RelativeInfo implements Serializable
{
    /**
     * Never reassigned; each addNewRelativeData call appends, so duplicates are kept.
     */
    public final List<RelativeInfo> relatives = new ArrayList<RelativeInfo>();
    public String email;
    public String phone;
    public String phoneSMS;

    private static final long serialVersionUID = 493115569244109623L;

    public void addNewRelativeData( Attributes relativeData )
    {
        RelativeInfo newRelative = new RelativeInfo();
        addNewRelativeData( relativeData, newRelative );
        relatives.add( newRelative );
    }

    /**
     * Attribute names are case-sensitive, and a missing one leaves its field null, as
     * Attributes.getValue returns null for it.
     */
    private void addNewRelativeData( Attributes relativeData, RelativeInfo relative )
    {
        relative.name = relativeData.getValue( "Name" );
        relative.idType = relativeData.getValue( "IDType" );
        relative.id = relativeData.getValue( "ID" );
        relative.birthDate = relativeData.getValue( "BirthDate" );
        relative.gender = relativeData.getValue( "Sex" );
    }

    public void setUserData( Attributes userData )
    {
        addNewRelativeData( userData, this );
        email = userData.getValue( "Email" );
        phone = userData.getValue( "Phone" );
        phoneSMS = userData.getValue( "phoneSMS" );
    }

    public void setUserDataShortLogin( Attributes userData )
    {
        // Assigns the inherited fields directly; gender, email and phones keep whatever values
        // they held before.
        name = userData.getValue( "Name" );
        idType = userData.getValue( "IdType" );
        id = userData.getValue( "Id" );
        birthDate = userData.getValue( "BirthDate" );
    }

}
