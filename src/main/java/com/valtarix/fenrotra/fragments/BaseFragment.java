/*
 * Base fragment that ties itself to its host activity on attach. The activity becomes the update
 * listener and, as a Screen, is told whether changing the user is allowed while this fragment is
 * shown; the header drawer is then rebuilt. On pause that flag goes back to null and the drawer is
 * rebuilt again. The host must be a Screen, or the casts throw.
 */
package com.valtarix.fenrotra.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.valtarix.fenrotra.Screen;

public class BaseFragment extends Fragment {

    public static String UPDATE_DATA = "data";
    public static String UPDATE_EXTRA_DATA = "extraData";
    public static String EXECUTE_UPDATE_DATA = "executeExtraData";

    public static int SICKNESS_CERTIFICATE_FRAGMENT_TYPE = 1;
    public static int MEDICATION_REQUEST_FRAGMENT_TYPE = 2;
    public static int REFERENCE_REQUEST_FRAGMENT_TYPE = 3;

    /**
     * Stays null when the host does not implement onAttachImplementation; in that case the cast
     * failure is only logged.
     */
    protected onAttachImplementation updateListener;
    /**
     * Subclasses set this before attach to let the user be changed while they are shown; it is
     * copied into the Screen in onAttachToContext.
     */
    protected boolean changeUser = false;

    public interface onAttachImplementation {
        void update(int fragmentType, Bundle data);
    }

    /**
     * Both onAttach overloads route to onAttachToContext, so the host is wired up on platforms
     * that only call one of them.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachToContext(activity);
    }

    private void onAttachToContext(Context context) {

        try {
            updateListener = (onAttachImplementation) context;
        } catch (ClassCastException e) {
            Log.e(getClass().getName(), " must implement onAttachImplementation");
        }

        ((Screen) context).canChangeUserFromFragment = changeUser;
        ((Screen) context).initializeHeaderDrawerNavigator();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Screen) getActivity()).canChangeUserFromFragment = null;
        ((Screen) getActivity()).initializeHeaderDrawerNavigator();
    }

}
