/*
 * Records network changes in StaticDataManager.isConnected and, when a connection appears while no
 * static data is loaded, starts a new session through ConnectionInitiator.
 */
package com.valtarix.fenrotra.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtarix.fenrotra.StaticDataManager;

public class ConnectivityReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context ctx, Intent intent) {



        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        StaticDataManager sdm = StaticDataManager.getInstance();
        // No active network and an inactive one are both recorded as disconnected.
        if (activeNetwork == null) {

            sdm.isConnected = false;

        }
        else {
            if (activeNetwork.isConnected()) {


                sdm.isConnected = true;

                if ((!sdm.hasData())){
                    // Return type 0 makes this a non-recovery start; each connected broadcast
                    // while data is still missing starts another initiator.
                    new ConnectionInitiator(ctx, 0);

                }



            }

            else {

                sdm.isConnected = false;


            }
        }
    }


}
