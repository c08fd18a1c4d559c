/*
 * Last step of the online request wizard, showing the request being built so the user can check it
 * before sending. The request object comes from the hosting OnlineRequestWizardScreen, which
 * therefore must be the activity. The fragment shows the doctor's name and a gender-based picture,
 * then getUserOnlineRequest reveals and fills the sections that were chosen. The send button posts
 * the request as a create through OnlineRequestsServletConnector with the activity as listener,
 * and the previous button goes back through the activity's back handling.
 */
package com.valtarix.fenrotra.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.OnlineRequestWizardScreen;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.connectivity.OnlineRequestsServletConnector;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.entities.RecentlyMedicationRequest;
import com.valtarix.fenrotra.entities.SicknessCertificateRequest;
import com.valtarix.fenrotra.views.ButtonElement;

public class RequestSummaryFragment extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The activity holds the request data for the whole wizard, and the cast fails if this
        // fragment is hosted anywhere else. It is declared final so the send listener can capture
        // it.
        final FullOnlineRequest data = ((OnlineRequestWizardScreen)getActivity()).getData();

        View view = inflater.inflate(R.layout.request_summary_layout,container,false);

        TextView textWizard = (TextView)view.findViewById(R.id.fourth_wizard);
        textWizard.setText(getString(R.string.online_request_wizard_step_four));

        TextView doctorName = (TextView)view.findViewById(R.id.doctor_name_main_page_request);
        doctorName.setText(data.doctorName);

        ImageView doctorImage = (ImageView)view.findViewById(R.id.doctor_image_main_page_request);

        // isMaleGender picks between the two doctor drawables; false gets the women image.
        if(data.isMaleGender)
        {
            doctorImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.doctor_man_image));
        }
        else
        {
            doctorImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.doctor_women_image));
        }

        getUserOnlineRequest(data,view);

        ButtonElement sendData = (ButtonElement) view.findViewById(R.id.send_request);
        // The label TextView lives inside ButtonElement; the envelope icon is put on its
        // right-hand side, 5 pixels from the text.
        TextView buttonText = (TextView) sendData.findViewById(R.id.button_element_text);
        buttonText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.envelope), null);
        buttonText.setCompoundDrawablePadding(5);

        sendData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new connector is built on every tap, with the create request type and action
                // code, so the data is sent as a new request.
                OnlineRequestsServletConnector request = new OnlineRequestsServletConnector(data, OnlineRequestsServletConnector.REQ_REQUEST_TYPE_CREATE_VALUE, OnlineRequestsServletConnector.REQ_ACTION_CODE_CREATE_VALUE);

                // The listener must be registered before connect so the activity receives the
                // result callbacks.
                request.addListener((OnlineRequestWizardScreen) getActivity());
                request.connect();
            }
        });

        ButtonElement cancelButton = (ButtonElement) view.findViewById(R.id.previous_button);

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Delegates to the activity's back handling, which decides where the user goes.
                getActivity().onBackPressed();
            }
        });
        return view;
    }


    /**
     * Renders the chosen sections from the same index flags: 0 certificate, 1 medications, 2
     * reference. Views are only made visible, never hidden, so a section that was not chosen keeps
     * the layout's visibility.
     */
    private void getUserOnlineRequest(FullOnlineRequest data, View view)
    {
        TextView headerMedications = (TextView) view.findViewById(R.id.header_medications);
        TextView medicationsList = (TextView) view.findViewById(R.id.medications_list);
        TextView advancedText = (TextView) view.findViewById(R.id.advanced_text);

        TextView headerCertificate = (TextView) view.findViewById(R.id.header_certificate);
        TextView certificateText = (TextView) view.findViewById(R.id.certificate_text);

        TextView headerReferenceText = (TextView) view.findViewById(R.id.header_reference_text);
        TextView referenceText = (TextView) view.findViewById(R.id.reference_text);



        // The header and list appear on the first medication marked as requesting, and hasChecked
        // stops the repeat. With two requesting medications A and B the list reads A, newline, B,
        // newline.
        if(data.hasRequestArray.get(1))        // Medications
        {
            boolean hasChecked = false;
            if(data.recentlyUsingMedications != null && data.recentlyUsingMedications.size() > 0)
            {
                SpannableStringBuilder summary = new SpannableStringBuilder();

                for(RecentlyMedicationRequest medication : data.recentlyUsingMedications)
                {
                    if(medication.medicineIsRequesting)
                    {
                        if(!hasChecked)
                        {
                            headerMedications.setVisibility(View.VISIBLE);
                            medicationsList.setVisibility(View.VISIBLE);
                            hasChecked = true;
                        }

                        summary.append(medication.medicineDescription).append("\n");
                    }
                }
                medicationsList.setText(summary.toString());
            }

            // Free text alone also reveals the medications header, even if no listed medication is
            // requesting.
            if(data.medicationsAdvanceRequestText != null && data.medicationsAdvanceRequestText.length() > 0)
            {
                headerMedications.setVisibility(View.VISIBLE);
                advancedText.setVisibility(View.VISIBLE);
                advancedText.setText(data.medicationsAdvanceRequestText);
            }
        }

        if(data.hasRequestArray.get(0))            // Certificate
        {
            headerCertificate.setVisibility(View.VISIBLE);
            certificateText.setVisibility(View.VISIBLE);
            SpannableStringBuilder summary = new SpannableStringBuilder();

            // Null entries are skipped, but the list itself must not be null once the certificate
            // flag is set.
            for(SicknessCertificateRequest certificate : data.certificates)
            {
                String type = "";

                if(certificate != null)
                {
                    switch (certificate.type)
                    {
                        case SicknessCertificateFragment.DEFAULT_REQUEST_TYPE:
                            type =  getString(R.string.certificate_disease_default_text);
                            break;

                        case SicknessCertificateFragment.CHILD_SCHOOL_REQUEST_TYPE:
                            type = getString(R.string.school_certificate_text);
                            break;

                        case SicknessCertificateFragment.CHILD_REQUEST_TYPE:
                            type = getString(R.string.child_certificate_disease_text);
                            break;

                        case SicknessCertificateFragment.PREGNANCY_REQUEST_TYPE:
                            type = getString(R.string.pregnancy_certificate_text);
                            break;

                        // An unknown type gives an empty label line.
                        default:
                            break;
                    }
                    summary.append(type).append("\n");

                    SpannableString reasonUnderLines = new SpannableString(getString(R.string.reason_request_text));
                    UnderlineSpan styleSpan = new UnderlineSpan();
                    reasonUnderLines.setSpan(styleSpan, 0, reasonUnderLines.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    // Appending the SpannableString keeps its underline inside the builder.
                    summary.append(reasonUnderLines).append(" ").append(certificate.reason).append("\n");

                    // Pregnancy certificates carry no date range
                    if(certificate.type != SicknessCertificateFragment.PREGNANCY_REQUEST_TYPE)
                    {
                        SpannableString startDateUnderLines = new SpannableString(getString(R.string.starting_date_prompt));
                        UnderlineSpan styleSpan1 = new UnderlineSpan();
                        startDateUnderLines.setSpan(styleSpan1, 0, startDateUnderLines.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        // The prompt is followed directly by the date with no space, unlike the
                        // reason label above.
                        summary.append(startDateUnderLines).append(certificate.fromDate).append("\n");

                        SpannableString endDateUnderLines = new SpannableString(getString(R.string.end_date_prompt));
                        UnderlineSpan styleSpan2 = new UnderlineSpan();
                        endDateUnderLines.setSpan(styleSpan2, 0, endDateUnderLines.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        summary.append(endDateUnderLines).append(certificate.toDate).append("\n");
                    }
                }
            }
            // Setting the builder itself keeps the underlines; the medications list above goes
            // through toString because it carries none.
            certificateText.setText(summary);
        }
        if(data.hasRequestArray.get(2))          // Reference
        {
            headerReferenceText.setVisibility(View.VISIBLE);
            referenceText.setVisibility(View.VISIBLE);
            // The reference text ends with an added line break.
            referenceText.setText(data.referenceRequestText + "\n");
        }
    }
}
