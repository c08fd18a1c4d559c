/*
 * Holds the login-type codes, one shared static dialog reference and static helpers that compare
 * the login type recorded in StaticDataManager against those codes. closeCurrentDialog dismisses
 * the shared dialog only while it is showing, then closes the currently displayed message dialog.
 */
package com.valtarix.fenrotra.views;

import android.app.Dialog;

import com.valtarix.fenrotra.StaticDataManager;

public abstract class LoginDialog
{
  public static final int NO_LOGIN = 0;
  public static final int SHORT_LOGIN = 1;
  public static final int FULL_LOGIN_WITH_FOOTER = 2;
  public static final int FULL_LOGIN_WITHOUT_FOOTER = 3;
  public static final int BACKGROUND_LOGIN = 4;
  public static final int SMS_LOGIN = 5;

  public static final String loginTypes[] = {"None", "Short", "Full", "Full", "Background"};

  public static Dialog _loginDialog;

  public static void closeCurrentDialog()
  {
    try
    {
      if (_loginDialog != null && _loginDialog.isShowing())
      {
        _loginDialog.dismiss();
        // Any exception from either close is caught and dropped, so if dismiss throws, this second
        // close does not run.
        MessageDialog.getCurrentlyDisplayedDialog().closeDialog();
      }
    }catch(Exception ex)
    {

    }
  }

  public static boolean isShortLoginPerformed()
  {
    return StaticDataManager.getInstance()._loginTypePerformed == LoginDialog.SHORT_LOGIN;
  }

  public static boolean isFullLoginPerformed()
  {
    // Either full-login variant, with or without footer, counts as a full login.
    return StaticDataManager.getInstance()._loginTypePerformed == LoginDialog.FULL_LOGIN_WITHOUT_FOOTER || StaticDataManager.getInstance()._loginTypePerformed == LoginDialog.FULL_LOGIN_WITH_FOOTER;
  }
}
