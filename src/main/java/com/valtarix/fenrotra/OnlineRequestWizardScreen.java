/*
 * Hosts a step-by-step wizard for sending an online request to a doctor. onCreate creates an empty
 * FullOnlineRequest and puts AvailableDoctorsOnlineFragment into the placeholder container. update
 * then receives partial answers keyed by a type number and stores them in requestData. When a
 * server call ends, connectionFinished shows a StatusDialog with success or failure text, and its
 * dismiss callback opens OnlineRequestsTabScreen and finishes the wizard after a successful send.
 * Back, Up and the home option each ask for confirmation before the wizard is left.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.fragments.AvailableDoctorsOnlineFragment;
import com.valtarix.fenrotra.fragments.BaseFragment;
import com.valtarix.fenrotra.fragments.CustomWebViewFragment;
import com.valtarix.fenrotra.fragments.StatusDialog;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.ArrayList;

public class OnlineRequestWizardScreen extends FragmentContentScreen implements BaseFragment.onAttachImplementation, ConnectionListener, StatusDialog.onDismissDialog {

    /**
     * The request assembled across the wizard's steps and exposed through getData; it is created
     * in onCreate, so it is null before that runs.
     */
    FullOnlineRequest requestData;

    //Bundle doctor keys name
    public static final String DOCTOR_NAME_BUNDLE_TEXT = "doctorName";
    public static final String DOCTOR_RESIDENCY_BUNDLE_TEXT = "doctorResidency";
    public static final String DOCTOR_PREFIX = "ד\"ר";
    public static final String GENDER_BUNDLE_TEXT = "gender";
    public static final String DOCTOR_AD_BUNDLE_TEXT = "doctorAD";
    public static final String DOCTOR_SLA_BUNDLE_TEXT = "sla";
    public static final String RESULT_ID_BUNDLE_TEXT = "resultId";

    @Override
    protected Screen_SaveData getSaveData() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent();
        setSecondaryTitleText(R.string.new_request_online_wizard_secondary_text);
        setUserDetails();
        setSecondaryTitleIcon(R.drawable.online_request_header_icon);
        requestData = new FullOnlineRequest();

        final AvailableDoctorsOnlineFragment fragment = new AvailableDoctorsOnlineFragment();

        final Bundle args = new Bundle();
        // An empty bundle is still attached, so the fragment's getArguments returns this bundle
        // rather than null.
        fragment.setArguments(args);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit: the first page slides in
        // from the left, slides out to the right when popped, and has no exit or pop-enter
        // animation.
        transaction.setCustomAnimations(R.animator.slide_in_left_fragment, 0, 0, R.animator.slide_out_right_fragment);
        // The first page replaces the container without addToBackStack, so Back on this page finds
        // an empty back stack and shows the exit confirmation instead of popping it.
        transaction.replace(R.id.place_holder_fragment_replace_layout, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // When later wizard pages are on the back stack, Back steps back one page; only on the
        // first page does it ask before leaving.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            // Button indexes follow the int array: 0 is confirmation and 1 is cancel.
            final MessageDialog md = MessageDialog.createMessageDialog(this, R.string.show_exit_from_online_wizard, R.string.new_request_online_wizard_secondary_text, new int[]{R.string.confirmation, R.string.cancel_2});
            md.setButtonListener(0, new View.OnClickListener() {
                public void onClick(View v) {
                    // The superclass's onBackPressed is called directly, because calling this
                    // override again would only reopen the dialog.
                    OnlineRequestWizardScreen.super.onBackPressed();
                    md.closeDialog();
                }
            });
            md.setButtonListener(1, new View.OnClickListener() {
                public void onClick(View v) {
                    md.closeDialog();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuItem home = menu.findItem(R.id.home_menu_option);
        final MenuItem info = menu.findItem(R.id.info_menu_option);
        final MenuItem favorites = menu.findItem(R.id.favorites_menu_option);
        if (home != null) {
            home.setVisible(true);
        }
        if (favorites != null) {
            favorites.setVisible(false);
        }
        if (info != null) {
            info.setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        final int itemId = item.getItemId();
        // After confirmation, the Up arrow finishes this activity together with the activities
        // below it in the task that share its affinity, then plays the return animation.
        if (itemId == android.R.id.home) {
            result = true;
            final MessageDialog md = MessageDialog.createMessageDialog(this, R.string.show_exit_from_online_wizard, R.string.new_request_online_wizard_secondary_text, new int[]{R.string.confirmation, R.string.cancel_2});
            md.setButtonListener(0, new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityCompat.finishAffinity(Screen.getContext());
                    ActivityChange.returnFromActivityAnimation(Screen.getContext());
                    md.closeDialog();
                }
            });
            md.setButtonListener(1, new View.OnClickListener() {
                public void onClick(View v) {
                    md.closeDialog();
                }
            });
        } else if (itemId == R.id.home_menu_option) {
            result = true;
            final MessageDialog md = MessageDialog.createMessageDialog(this, R.string.show_exit_from_online_wizard, R.string.new_request_online_wizard_secondary_text, new int[]{R.string.confirmation, R.string.cancel_2});
            md.setButtonListener(0, new View.OnClickListener() {
                public void onClick(View v) {
                    returnToMainScreenActivity(true);
                    md.closeDialog();
                }
            });
            md.setButtonListener(1, new View.OnClickListener() {
                public void onClick(View v) {
                    md.closeDialog();
                }
            });
        } else if (itemId == R.id.info_menu_option) {
            CustomWebViewFragment webViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragmentWidth", false);
            bundle.putSerializable("url", "https://www.clinic.example/views/doctorCondition.html");
            webViewFragment.setArguments(bundle);
            webViewFragment.show(getFragmentManager(), "");
        }
        return result;
    }

    public FullOnlineRequest getData() {
        return requestData;
    }

    @Override
    protected boolean setUserDetailsIfNecessary() {
        return true;
    }

    /**
     * Type 1 stores certificates in slot 0 of hasRequestArray, type 2 stores medications plus
     * their extra text in slot 1, and type 3 stores the reference text in slot 2; any other type
     * is ignored. hasRequestArray must already hold at least three entries, or set throws.
     */
    @Override
    public void update(int type, Bundle data) {
        switch (type) {
            case 1:
                requestData.certificates = (ArrayList) data.getSerializable(BaseFragment.UPDATE_DATA);
                // getBoolean returns false when the bundle lacks the key, so a missing flag marks
                // that step as having no request.
                requestData.hasRequestArray.set(0, data.getBoolean(BaseFragment.EXECUTE_UPDATE_DATA));
                break;
            case 2:
                requestData.recentlyUsingMedications = (ArrayList) data.getSerializable(BaseFragment.UPDATE_DATA);
                requestData.hasRequestArray.set(1, data.getBoolean(BaseFragment.EXECUTE_UPDATE_DATA));
                String text = data.getString(BaseFragment.UPDATE_EXTRA_DATA);
                requestData.medicationsAdvanceRequestText = text;
                break;
            case 3:
                requestData.referenceRequestText = data.getString(BaseFragment.UPDATE_DATA);
                requestData.hasRequestArray.set(2, data.getBoolean(BaseFragment.EXECUTE_UPDATE_DATA));
                break;
        }
    }

    /**
     * The connector is cast to MeuhedetServletConnector, so any other connector type throws. A
     * send counts as successful only when the transport succeeded and isResponseOK is also true.
     */
    @Override
    public void connectionFinished(ServletConnector connector, boolean success, Object extraData) {
        final StatusDialog fragment = new StatusDialog();
        final Bundle args = new Bundle();

        String dialogText;

        if (success && ((MeuhedetServletConnector) connector).isResponseOK()) {
            dialogText = getString(R.string.success_send_request_online_text) + "\nרק בריאות!";
            // The success text is a template: XXX becomes the doctor's name and ZZZ the sla value.
            // Both must be set, since String.replace throws on a null replacement.
            dialogText = dialogText.replace("XXX", requestData.doctorName);
            dialogText = dialogText.replace("ZZZ", requestData.sla);
        } else {
            dialogText = getString(R.string.failure_send_request_online_text);
        }

        args.putString("statusText", dialogText);
        args.putInt("statusImage", R.drawable.doctor_request_online_finish_icon);
        args.putBoolean("statusSuccess", ((MeuhedetServletConnector) connector).isResponseOK());
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), "");
    }

    /**
     * On success, FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing OnlineRequestsTabScreen
     * forward, where it receives onNewIntent, before the wizard finishes. On failure the wizard
     * stays open.
     */
    @Override
    public void dismiss(boolean success) {
        if (success) {
            Intent intent = new Intent(this, OnlineRequestsTabScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            this.finish();
        }
    }
}
