/*
 * Shows a sickness-certificate request form with up to three options, each made of a checkbox, a
 * reason field and a from/to date range, and hands the checked options back as a list. The screen
 * variant comes from the "type" argument. It sets the checkbox labels and visibility, and later
 * picks the request code each option gets in setCertificateData. Reason fields are edited in an
 * EditTextFragment dialog, whose result comes back through onActivityResult under request code 1,
 * 2 or 3. The update button checks the ticked options in order against the "maxsDaysRequest" and
 * "retroactiveRequest" arguments. Only when no error occurs does it pass the list to
 * updateListener and go back.
 */
package com.valtarix.fenrotra.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.entities.SicknessCertificateRequest;
import com.valtarix.fenrotra.utilities.AnimationUtils;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.CheckBoxElement;
import com.valtarix.fenrotra.views.DatesRangeView;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.ArrayList;

public class SicknessCertificateFragment extends BaseFragment {

    /**
     * Request codes written to SicknessCertificateRequest.type by setCertificateData. They are
     * separate from the screen variants below: CHILD_SCHOOL_REQUEST_TYPE and AGE_18_TYPE are both
     * 4 but mean different things.
     */
    public static final int DEFAULT_REQUEST_TYPE=1;
    public static final int CHILD_SCHOOL_REQUEST_TYPE = 4;
    public static final int CHILD_REQUEST_TYPE = 5;
    public static final int PREGNANCY_REQUEST_TYPE = 12;
    /**
     * Screen variants read from the CERTIFICATE_TYPE_TEXT argument. onCreateView throws
     * IllegalArgumentException for any other value, including the 0 that getInt returns when the
     * argument is absent.
     */
    static final int DEFAULT_TYPE = 1;
    static final int CHILD_TYPE = 2;
    static final int FEMALE_TYPE = 3;
    static final int AGE_18_TYPE = 4;
    static final String CERTIFICATE_TYPE_TEXT = "type";
    /**
     * These are fields rather than locals because onActivityResult writes the dialog result into
     * them after onCreateView has returned.
     */
    EditText firstET,secondET,thirdET;
    /**
     * Length of every expand and collapse of the option containers. It is read once in onCreate,
     * so it is set before onCreateView attaches the listeners that use it.
     */
    int duration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        duration = getResources().getInteger(R.integer.default_animation_duration_edit_text);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.doctor_certificate_request_screen,container,false);
        int expandTo;
        // Target height for an expanded option container: screens with density above 2 get 450,
        // all others 250. For example, density 3.0 gives 450, while exactly 2.0 gives 250 because
        // the test is strictly greater.
        expandTo = getResources().getDisplayMetrics().density>2?450:250;

        TextView secondWizard = (TextView)view.findViewById(R.id.second_wizard);
        secondWizard.setText(getString(R.string.online_request_wizard_step_two));


        final CheckBoxElement firstCB = (CheckBoxElement)view.findViewById(R.id.check_box_first_option);

        final CheckBoxElement secondCB = (CheckBoxElement)view.findViewById(R.id.check_box_second_option);
        final CheckBoxElement thirdCB = (CheckBoxElement)view.findViewById(R.id.check_box_third_option);
        firstET = (EditText)view.findViewById(R.id.first_edit_text);
        secondET = (EditText)view.findViewById(R.id.second_edit_text);
        thirdET = (EditText)view.findViewById(R.id.third_edit_text);
        DatesRangeView firstDateView = (DatesRangeView)view.findViewById(R.id.first_dates_container);
        // Each DatesRangeView holds its own from/to fields with the same ids. They are therefore
        // looked up inside each container; a lookup from the root view would find only the first
        // match.
        final EditText firstDateFrom = (EditText)firstDateView.findViewById(R.id.date_selector_from_date);
        final EditText firstDateTo = (EditText)firstDateView.findViewById(R.id.date_selector_to_date);
        DatesRangeView secondDateView = (DatesRangeView)view.findViewById(R.id.second_dates_container);
        final EditText secondDateFrom = (EditText)secondDateView.findViewById(R.id.date_selector_from_date);
        final EditText secondDateTo = (EditText)secondDateView.findViewById(R.id.date_selector_to_date);
        DatesRangeView thirdDateView = (DatesRangeView)view.findViewById(R.id.third_dates_container);
        final EditText thirdDateFrom = (EditText)thirdDateView.findViewById(R.id.date_selector_from_date);
        final EditText thirdDateTo = (EditText)thirdDateView.findViewById(R.id.date_selector_to_date);

        
        // Tapping a reason field opens an EditTextFragment with the field's hint and current text.
        // Request code 1 ties the result back to firstET in onActivityResult. The second and third
        // handlers differ only in their field and code (2 and 3).
        firstET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTargetFragment(SicknessCertificateFragment.this,1);
                Bundle bundle = new Bundle();
                bundle.putString("hintText",firstET.getHint().toString());
                bundle.putString("dataText",firstET.getText().toString());
                editTextFragment.setArguments(bundle);
                editTextFragment.show(getFragmentManager(),"");
            }
        });

        secondET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTargetFragment(SicknessCertificateFragment.this,2);
                Bundle bundle = new Bundle();
                bundle.putString("hintText",secondET.getHint().toString());
                bundle.putString("dataText",secondET.getText().toString());
                editTextFragment.setArguments(bundle);
                editTextFragment.show(getFragmentManager(),"");
            }
        });

        thirdET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTargetFragment(SicknessCertificateFragment.this,3);
                Bundle bundle = new Bundle();
                bundle.putString("hintText", thirdET.getHint().toString());
                bundle.putString("dataText", thirdET.getText().toString());
                editTextFragment.setArguments(bundle);
                editTextFragment.show(getFragmentManager(),"");
            }
        });

        // Read once and captured by the update handler, so the same variant sets the labels here
        // and the request codes in setCertificateData.
        final int type = getArguments().getInt(CERTIFICATE_TYPE_TEXT);

        // The first checkbox is labelled in every variant. The second and third are made visible
        // only in the variants that need them; otherwise they keep the visibility the layout gives
        // them.
        switch (type){
            case DEFAULT_TYPE:
                firstCB.setText(getString(R.string.certificate_disease_default_text));
                break;

            case CHILD_TYPE:
                firstCB.setText(getString(R.string.child_certificate_disease_text));
                secondCB.setText(getString(R.string.school_certificate_text));
                secondCB.setVisibility(View.VISIBLE);
                break;

            case FEMALE_TYPE:
                firstCB.setText(getString(R.string.certificate_disease_default_text));
                secondCB.setText(getString(R.string.pregnancy_certificate_text));
                secondCB.setVisibility(View.VISIBLE);
                // The pregnancy option has no date range. This is why the update handler accepts
                // the second option in this variant with reason text alone.
                secondDateView.setVisibility(View.GONE);
                break;

            case AGE_18_TYPE:
                firstCB.setText(getString(R.string.certificate_disease_default_text));
                secondCB.setText(getString(R.string.child_certificate_disease_text));
                thirdCB.setText(getString(R.string.school_certificate_text));
                secondCB.setVisibility(View.VISIBLE);
                thirdCB.setVisibility(View.VISIBLE);
                break;

            default:
                throw new IllegalArgumentException();
        }

        // Copied into a final local so the anonymous listeners below can capture it.
        final int expandedHeight = expandTo;
        // Checking an option expands its container and unchecks each other option whose reason
        // text is empty; unchecking collapses the container to 0. For example, checking the first
        // option while secondET holds text and thirdET is empty leaves the second checked and
        // unchecks the third. The second and third listeners apply the same rule to their own
        // containers.
        firstCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The container is looked up on every change through the captured root view, not
                // once ahead of time.
                RelativeLayout mAnimateContainer = (RelativeLayout)view.findViewById(R.id.animate_container);

                if(isChecked){
                    AnimationUtils.expand(mAnimateContainer, duration,expandedHeight);
                    if(secondET.getText().length() == 0){
                        secondCB.setChecked(false);
                    }

                    if(thirdET.getText().length() == 0){
                        thirdCB.setChecked(false);
                    }
                    }else{
                    AnimationUtils.collapse(mAnimateContainer, duration,0);
                    }
                }
        });

        secondCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RelativeLayout mAnimateContainer = (RelativeLayout)view.findViewById(R.id.second_animate_container);

                if(isChecked){
                AnimationUtils.expand(mAnimateContainer, duration,expandedHeight);

                if(firstET.getText().length() == 0){
                    firstCB.setChecked(false);
                }
                    if(thirdET.getText().length() == 0){
                        thirdCB.setChecked(false);
                    }
                }else{
                    AnimationUtils.collapse(mAnimateContainer, duration,0);
                }
            }
        });


        thirdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RelativeLayout mAnimateContainer = (RelativeLayout)view.findViewById(R.id.third_animate_container);
                if(isChecked){
                    AnimationUtils.expand(mAnimateContainer, duration,expandedHeight);
                    if(firstET.getText().length() == 0){
                firstCB.setChecked(false);
                    }
                    if(secondET.getText().length() == 0){
                        secondCB.setChecked(false);
                    }
                }else{
                    AnimationUtils.collapse(mAnimateContainer, duration,0);
                }
            }
        });

        // Prefills the form from a previous result. Index 0, 1 and 2 go to the first, second and
        // third option, and any later index also lands on the third. Null entries leave their
        // option untouched, which matches the null slots the update handler writes for unchecked
        // options.
        ArrayList<SicknessCertificateRequest> hasData = (ArrayList)getArguments().getSerializable("hasData");
        if(hasData!=null) {
            for (int i = 0; i < hasData.size(); i++) {
                EditText currentReason= i==0?firstET:i==1?secondET:thirdET;
                EditText currentFromDate= i==0?firstDateFrom:i==1?secondDateFrom:thirdDateFrom;
                EditText currentToDate= i==0?firstDateTo:i==1?secondDateTo:thirdDateTo;
                CheckBoxElement currentCb = i==0?firstCB:i==1?secondCB:thirdCB;
                SicknessCertificateRequest request = hasData.get(i);
                if(request!=null){
                    currentReason.setText(request.reason);
                    currentFromDate.setText(request.fromDate);
                    currentToDate.setText(request.toDate);
                    currentCb.setChecked(true);
                }
            }
        }

        ButtonElement clearBut  = (ButtonElement)view.findViewById(R.id.clear_button);
        // Empties all nine text fields and unchecks all three options. Nothing is sent to
        // updateListener and the screen stays open.
        clearBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstDateFrom.setText("");
                secondDateFrom.setText("");
                thirdDateFrom.setText("");
                firstDateTo.setText("");
                secondDateTo.setText("");
                thirdDateTo.setText("");
                firstET.setText("");
                secondET.setText("");
                thirdET.setText("");
                firstCB.setChecked(false);
                secondCB.setChecked(false);
                thirdCB.setChecked(false);
            }
        });

        ButtonElement updateBut  = (ButtonElement)view.findViewById(R.id.update_button);
        // Checks the options strictly in the order first, second, third. The first error shows a
        // dialog and sets hasError, which skips every later option and stops the list from being
        // delivered.
        updateBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slots 0 to 2 line up with the three options. An unchecked first option still
                // takes slot 0 as null, so later options keep their positions.
                ArrayList<SicknessCertificateRequest> sicknessCertificateRequestsArrayList = new ArrayList<SicknessCertificateRequest>();

                boolean hasError = false;
                // Becomes true once any option passes its checks and is added. It travels in the
                // bundle alongside the list.
                boolean executeUpdateData = false;
                // Limits supplied by the caller; a missing key reads as 0.
                int maxDays=getArguments().getInt("maxsDaysRequest");
                int retroactiveDays=getArguments().getInt("retroactiveRequest");

                if(firstCB.isChecked()){
                    // An option is complete only when its reason, from date and to date are all
                    // non-empty. Otherwise the missing-details message names the option by its
                    // checkbox text.
                    if(firstET.length()>0&&firstDateFrom.getText().length()>0&&firstDateTo.getText().length()>0){

                        // Computes the length of the chosen range, and a second value from the
                        // start date with null as the second argument. Both come from
                        // Utilities.differenceBetweenDays.
                        int daysRequiredFirst = Utilities.differenceBetweenDays(firstDateFrom.getText().toString(),firstDateTo.getText().toString());
                        int dateCheckFromTodayFirst = Utilities.differenceBetweenDays(firstDateFrom.getText().toString(),null);

                        String errorString=null;

                        // A range result of -1 skips both limit checks. The max-days check runs
                        // first and the retroactive check runs only if it passes, so at most one
                        // message is built. For example, maxDays 3 and a 5-day range give the
                        // max-days text with XXX replaced by 3.
                        if(daysRequiredFirst!=-1){
                            if(maxDays<daysRequiredFirst){
                                errorString= getString(R.string.error_max_days_certificate_request);
                                errorString = errorString.replace("XXX",String.valueOf(maxDays));
                                hasError=true;
                            }else if(retroactiveDays<dateCheckFromTodayFirst){
                                errorString= getString(R.string.error_retroactive_days_certificate_request);
                                errorString = errorString.replace("XXX",String.valueOf(retroactiveDays));
                                hasError=true;
                            }
                        }
                        if(errorString!=null){
                            MessageDialog.createMessageDialog(getActivity(),new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            },errorString,-1);
                            }else {
                             SicknessCertificateRequest firstRequest = setCertificateData(firstET, firstDateFrom, firstDateTo, type, 1);
                            // Slot 0 is free here because this is the first insertion into the new
                            // list.
                            sicknessCertificateRequestsArrayList.add(0, firstRequest);
                            executeUpdateData = true;
                        }
                    }else{
                        hasError = true;
                        String errorString = new StringBuilder(getString(R.string.error_missing_details_error)).append(" ").append(firstCB.getText()).toString();
                        MessageDialog.createMessageDialog(getActivity(),new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        },errorString,-1);
                    }
                } else{
                    sicknessCertificateRequestsArrayList.add(0,null);
                }
                // Runs only when the first option raised no error. At that point the list holds
                // exactly one element, either null or the first request, so add(1, ...) is in
                // range.
                if(secondCB.isChecked()&&!hasError){
                    // In FEMALE_TYPE the second option's dates are hidden, so a non-empty reason
                    // is enough. The day checks below still run on whatever the date fields hold,
                    // and only a -1 range result skips the limits.
                    if((type==FEMALE_TYPE&&secondET.length()>0)||(secondET.length()>0&&secondDateFrom.getText().length()>0&&secondDateTo.getText().length()>0)) {
                        int daysRequiredSecond = Utilities.differenceBetweenDays(secondDateFrom.getText().toString(),secondDateTo.getText().toString());
                        int dateCheckFromTodaySecond = Utilities.differenceBetweenDays(secondDateFrom.getText().toString(),null);
                        String errorString=null;

                        if(daysRequiredSecond!=-1){
                            if(maxDays<daysRequiredSecond){
                                errorString= getString(R.string.error_max_days_certificate_request);
                                errorString = errorString.replace("XXX",String.valueOf(maxDays));
                                hasError=true;
                            }else if(retroactiveDays<dateCheckFromTodaySecond){
                                errorString= getString(R.string.error_retroactive_days_certificate_request);
                                errorString = errorString.replace("XXX",String.valueOf(retroactiveDays));
                                hasError=true;
                            }
                        }
                        if(errorString!=null){
                            MessageDialog.createMessageDialog(getActivity(),new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            },errorString,-1);
                        }else {
                            SicknessCertificateRequest secondRequest = setCertificateData(secondET, secondDateFrom, secondDateTo, type, 2);
                            sicknessCertificateRequestsArrayList.add(1, secondRequest);
                            executeUpdateData=true;
                        }
                    }else{
                        hasError=true;
                        String errorString = new StringBuilder(getString(R.string.error_missing_details_error)).append(" ").append(secondCB.getText()).toString();
                        MessageDialog.createMessageDialog(getActivity(),new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        },errorString,-1);
                    }
                }else{
                    // executeUpdateData can only have been set true by the first option, so when
                    // the first is unchecked it is already false here.
                    if(!firstCB.isChecked()){
                        executeUpdateData = false;
                    }

                }
                // Same checks as the second option, run only after both earlier options passed or
                // were unchecked.
                if(thirdCB.isChecked()&&!hasError){
                    if((type==FEMALE_TYPE&&thirdET.length()>0)||(thirdET.length()>0&&thirdDateFrom.getText().length()>0&&thirdDateTo.getText().length()>0)) {
                        int daysRequiredThird = Utilities.differenceBetweenDays(thirdDateFrom.getText().toString(),thirdDateTo.getText().toString());
                        int dateCheckFromTodayThird = Utilities.differenceBetweenDays(thirdDateFrom.getText().toString(),null);
                        String errorString=null;

                        if(daysRequiredThird!=-1){
                            if(maxDays<daysRequiredThird){
                                errorString= getString(R.string.error_max_days_certificate_request);
                                errorString = errorString.replace("XXX",String.valueOf(maxDays));
                                hasError=true;
                            }else if(retroactiveDays<dateCheckFromTodayThird){
                                errorString= getString(R.string.error_retroactive_days_certificate_request);
                                errorString = errorString.replace("XXX",String.valueOf(retroactiveDays));
                                hasError=true;
                            }
                        }
                        if(errorString!=null){
                            MessageDialog.createMessageDialog(getActivity(),new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            },errorString,-1);
                        }else {
                            SicknessCertificateRequest thirdRequest = setCertificateData(thirdET, thirdDateFrom, thirdDateTo, type, 3);
                            // keep the slot of an unchecked second option empty
                            while (sicknessCertificateRequestsArrayList.size() < 2) {
                                sicknessCertificateRequestsArrayList.add(null);
                            }
                            // After padding, the list always has size 2, whether or not the second
                            // option was added, so the third request lands at index 2. For
                            // example, with the first checked and the second unchecked, [first]
                            // becomes [first, null, third].
                            sicknessCertificateRequestsArrayList.add(2, thirdRequest);
                            executeUpdateData=true;
                        }
                    }else{
                        hasError=true;
                        String errorString = new StringBuilder(getString(R.string.error_missing_details_error)).append(" ").append(thirdCB.getText()).toString();
                        MessageDialog.createMessageDialog(getActivity(),new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        },errorString,-1);
                    }
                }else{
                    // Likewise false here unless an earlier option was added.
                    if(!firstCB.isChecked()&&!secondCB.isChecked()){
                        executeUpdateData = false;
                    }
                }

                // Only without an error is the list delivered and the fragment left through
                // onBackPressed. On an error the user stays on the form with the dialog showing.
                if(!hasError){

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UPDATE_DATA,sicknessCertificateRequestsArrayList);
                    bundle.putBoolean(EXECUTE_UPDATE_DATA,executeUpdateData);
                    updateListener.update(SICKNESS_CERTIFICATE_FRAGMENT_TYPE, bundle);
                    getActivity().onBackPressed();

                }
            }
        });


        return view;
    }

    /**
     * Copies the dialog's "dataIntentText" extra into the reason field chosen by request code 1, 2
     * or 3. The result code is not examined, and any other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 1:
                firstET.setText(data.getStringExtra("dataIntentText"));
                break;

            case 2:
                secondET.setText(data.getStringExtra("dataIntentText"));
                break;

            case 3:
                thirdET.setText(data.getStringExtra("dataIntentText"));
                break;
        }
    }



    /**
     * Builds one request from an option's three fields. Its type code is chosen from the screen
     * variant and the option position itemNum, which runs from 1 to 3.
     */
    private SicknessCertificateRequest setCertificateData(EditText certificateET,EditText dateFromET,EditText dateToET,int type,int itemNum){
        SicknessCertificateRequest sicknessCertificateRequest  = new SicknessCertificateRequest();

        // For example, CHILD_TYPE maps option 1 to CHILD_REQUEST_TYPE (5) and option 2 to
        // CHILD_SCHOOL_REQUEST_TYPE (4). AGE_18_TYPE maps options 1, 2 and 3 to 1, 5 and 4, and
        // FEMALE_TYPE maps options 1 and 2 to 1 and 12.
        switch(type){
            case DEFAULT_TYPE:
                sicknessCertificateRequest.type=DEFAULT_REQUEST_TYPE;
                break;

            case CHILD_TYPE:
                sicknessCertificateRequest.type = itemNum==1?CHILD_REQUEST_TYPE:CHILD_SCHOOL_REQUEST_TYPE;
                break;

            case FEMALE_TYPE:
                sicknessCertificateRequest.type=itemNum==1?DEFAULT_REQUEST_TYPE:PREGNANCY_REQUEST_TYPE;
                break;

            case AGE_18_TYPE:
                sicknessCertificateRequest.type = itemNum==1?DEFAULT_REQUEST_TYPE:itemNum==2?CHILD_REQUEST_TYPE:CHILD_SCHOOL_REQUEST_TYPE;
                break;

            // Not reached from the update handler, because onCreateView throws for any type
            // outside the four cases before that handler is attached.
            default:
                sicknessCertificateRequest.type=DEFAULT_REQUEST_TYPE;
                break;
        }

        // Dates are stored as the text shown in the fields, without parsing.
        sicknessCertificateRequest.reason = certificateET.getText().toString();
        sicknessCertificateRequest.fromDate = dateFromET.getText().toString();
        sicknessCertificateRequest.toDate = dateToET.getText().toString();

        return sicknessCertificateRequest;
    }
}
