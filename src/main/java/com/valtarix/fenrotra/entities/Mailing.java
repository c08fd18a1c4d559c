/*
 * One mailing preference: sms, email and mail channels, message type, preference subject, an
 * active flag and a list of sub-subjects. The list is created empty in the constructor and is
 * final, so callers add to it rather than replace it. log writes the scalar fields and then one
 * line per sub-subject.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Mailing extends SerializableEntity
{
  public String             sms;
  public String             email;
  public String             mail;
  public String             messageType;
  public String             preferenceSubject;
  public final List<String> subSubjects;
  public String             isActive;

  private static final long serialVersionUID = 4444458645393323103L;

  public Mailing()
  {
    super();
    subSubjects = new ArrayList<String>();
  }

  @Override
  public void log(int logLevel)
  {
    Log.d(getClass().getName(), "sms = " + sms);
    Log.d(getClass().getName(), "email = " + email);
    Log.d(getClass().getName(), "mail = " + mail);
    Log.d(getClass().getName(), "messageType = " + messageType);
    Log.d(getClass().getName(), "preferenceSubject = " + preferenceSubject);
    Log.d(getClass().getName(), "isActive = " + isActive);

    for (String subSubject : subSubjects)
    {
      Log.d(getClass().getName(), "subSubject = " + subSubject);
    }
  }
}
