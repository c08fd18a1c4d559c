/*
 * Handles the favorites action-bar item. A user already logged in with a login type other than
 * short login gets the favorites refreshed from the server, and then the favorites screen opens.
 * Anyone else first sees a full login dialog with this object as its callback, and
 * afterSuccessfulLogin then opens the requested screen.
 */
package com.valtarix.fenrotra.entities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.valtarix.fenrotra.FavoritesScreen;
import com.valtarix.fenrotra.MevutachimApplication;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.FavoritesManagementServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.views.LoginDialog;

import java.util.Map;

public class MevutachimActionBarButtons extends ActionBarButtons implements LoginDialogInterface
{

  @Override
  public void getAction(MenuItem item, final Activity act)
  {
    int id = item.getItemId();
    StaticDataManager sdm = StaticDataManager.getInstance();
    // Menu items with any other id are ignored.
    if (id == R.id.favorites_menu_option)
    {
      // When logged in with a login type other than SHORT_LOGIN, favorites are refreshed before opening the
      // screen. Otherwise login comes first.
      if(sdm._logInPerformedSuccessfully && sdm._loginTypePerformed != LoginDialog.SHORT_LOGIN)
      {
          // Prepare data for refresh in favorites
          FavoritesManagementServletConnector fmsc = new FavoritesManagementServletConnector(true);
          // Selects the retrieve-favorites operation before connect() runs.
          fmsc.inpAction = FavoritesManagementServletConnector.ACTION_RETRIEVE_FAVORITES;
          
          fmsc.addListener(new ConnectionListener() {
              @Override
              public void connectionFinished(ServletConnector connector, boolean success, Object additionalData)
              {
                  // The screen opens when the request finishes, whether or not it succeeded.
                  // REORDER_TO_FRONT brings an existing favorites screen forward instead of
                  // stacking a new one.
                  act.startActivity(new Intent(act, FavoritesScreen.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
              }
          });
          fmsc.connect();
      }
      else
      {
        MevutachimApplication app = (MevutachimApplication) act.getApplication();
        // FavoritesScreen is passed as the activity to open after login, and it reaches
        // afterSuccessfulLogin below.
        app.createLoginDialog(act, 
            LoginDialog.FULL_LOGIN_WITHOUT_FOOTER, 
            FavoritesScreen.class, 
            null, //not using the arguments for favorites
            this);
      }
    }
  }

  @Override
  public boolean afterSuccessfulLogin(Context i_Context, boolean wasAlreadyLoggedIn, Class<?> nextActivity, Map<String, ?> args)
  {    
    // Opens the activity given to the login dialog, which is FavoritesScreen for this class, and
    // always returns false.
    i_Context.startActivity(new Intent(i_Context, nextActivity).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    return false;
  }
}
