/*
 * Holds a member's name, address, phone numbers, email and a list of mailing preferences. The city
 * object and the preferences list are created in the constructor and are final, so callers fill
 * them rather than replace them. log writes the member's own fields and then has each Mailing log
 * itself at the same level.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MemberDetails extends SerializableEntity
{
  public String             firstName;
  public String             lastName;
  public String             street;
  public String             house;
  public final City           city;
  public String             postalCode;
  public String             phone;
  public String             additionalPhone;
  public String             smsPhone;
  public String             email;
  public final List<Mailing>  mailingsPreferences;

  private static final long serialVersionUID = 3242487132393388613L;

  public MemberDetails()
  {
    super();
    mailingsPreferences = new ArrayList<Mailing>();
    city = new City();
  }

  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "firstName = " + firstName);
    Log.d(getClass().getName(), "lastName = " + lastName);
    Log.d(getClass().getName(), "street = " + street);
    Log.d(getClass().getName(), "house = " + house);
    // city is never null, so its name and code are read without a check; both lines use the label
    // city.
    Log.d(getClass().getName(), "city = " + city.getCityName());
    Log.d(getClass().getName(), "city = " + city.getCode());
    Log.d(getClass().getName(), "postalCode = " + postalCode);
    // The phone field is logged under the label homePhone.
    Log.d(getClass().getName(), "homePhone = " + phone);
    Log.d(getClass().getName(), "additionalPhone = " + additionalPhone);
    Log.d(getClass().getName(), "smsPhone = " + smsPhone);
    Log.d(getClass().getName(), "email = " + email);

    for (Mailing mailingPreferences : this.mailingsPreferences)
    {
      mailingPreferences.log(logLevel);
    }
  }
}
