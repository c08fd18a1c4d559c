/*
 * Shows one online request that has already been submitted. The fragment reads a FullOnlineRequest
 * from its arguments and fills the header views for doctor, status, dates and member name. It then
 * hands the same object and the inflated view to getUserOnlineRequest, which reveals and fills
 * only the sections the request asked for. Status codes from OnlineRequestAdapter decide the
 * status colour and whether a close date is shown. The member name comes from the shared
 * StaticDataManager singleton rather than from the request, and a click on the documents button
 * opens a DocumentsDialog with the request's document list.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.adapters.OnlineRequestAdapter;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.entities.RecentlyMedicationRequest;
import com.valtarix.fenrotra.entities.SicknessCertificateRequest;

public class RequestDetailsFragment extends BaseFragment
{
    public static final String EMPTY_TEXT_GAP = "\t\t";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.request_details_fragment, container, false);

        // The caller must put a FullOnlineRequest under the key requestData; a missing argument
        // bundle or a value of another type fails here before any view is filled. The variable is
        // final so the documents click listener below can capture it.
        final FullOnlineRequest data = (FullOnlineRequest) getArguments().getSerializable("requestData");

        TextView doctorName = (TextView)view.findViewById(R.id.doctor_name);
        TextView dateResponseDoctor = (TextView)view.findViewById(R.id.date_response_doctor);
        TextView statusResponse = (TextView)view.findViewById(R.id.status_text);
        TextView textResponse = (TextView)view.findViewById(R.id.response_text);
        TextView createdDateRequest = (TextView)view.findViewById(R.id.created_date_request);
        LinearLayout documentLayout = (LinearLayout) view.findViewById(R.id.document_container);
        TextView documentNum = (TextView)view.findViewById(R.id.documents_num);
        TextView currentUserName = (TextView)view.findViewById(R.id.current_user_name);
        RelativeLayout documentButtonLayout = (RelativeLayout)view.findViewById(R.id.documents_layout_button);

        doctorName.setText(data.doctorName);
        // The two notes are joined by one line break; Java string concatenation writes a null
        // field as the text null.
        textResponse.setText(data.notesMessage + "\n" + data.notesMessageDescription);

        // Any status outside the three branches keeps the colour the layout sets, while its
        // description is still shown below.
        int status = data.requestStatus;
        // Status 2 and 4 are answered, 5 failed, 1 and 3 still pending
        if(status == OnlineRequestAdapter.TREATMENT_CODE || status == OnlineRequestAdapter.GIVEN_TREATMENT_CODE)
        {
            statusResponse.setTextColor(getResources().getColor(R.color.green_online_request_text_color));
        }
        else if (status == OnlineRequestAdapter.NOT_TREATMENT_CODE)
        {
            statusResponse.setTextColor(getResources().getColor(R.color.not_available_doctor_text_color));
        }
        else if (status == OnlineRequestAdapter.WAITING_CODE || status == OnlineRequestAdapter.IN_DOCTOR_TREATMENT_CODE)
        {
            statusResponse.setTextColor(getResources().getColor(R.color.text_orange_color));
        }
        statusResponse.setText(data.requestStatusDescription);


        // Only answered requests get a close date; for the others the view keeps whatever text the
        // layout gives it.
        if (status == OnlineRequestAdapter.TREATMENT_CODE || status == OnlineRequestAdapter.GIVEN_TREATMENT_CODE)
        {
            dateResponseDoctor.setText(data.closeDate);
        }

        // The name shown is the member currently selected in the app-wide singleton, not a field
        // of the request; with no selection the view is left unchanged.
        StaticDataManager sdm = StaticDataManager.getInstance();
        if (sdm.currentlySelectedMemberInfo != null)
            currentUserName.setText(sdm.currentlySelectedMemberInfo.name);
        createdDateRequest.setText(data.createDate);

        // Must run after inflate, since it looks up its section views inside this view.
        getUserOnlineRequest(data,view);


        // The container is made visible only for a non-empty list, and the count shows its size,
        // so a list of three documents shows 3; otherwise visibility stays as the layout sets it.
        if(data.documentArray != null && data.documentArray.size() > 0)
        {
            documentLayout.setVisibility(View.VISIBLE);
            documentNum.setText(String.valueOf(data.documentArray.size()));
        }

        // The listener is attached whether or not there are documents, so the dialog can receive a
        // null or empty list.
        documentButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DocumentsDialog fragment = new DocumentsDialog();

                Bundle bundle = new Bundle();
                bundle.putSerializable("documentData", data.documentArray);
                fragment.setArguments(bundle);
                // The fragment manager is read at click time, so this fragment must still be
                // attached when the button is tapped.
                fragment.show(getFragmentManager(), "");
            }
        });
        return view;
    }

    /**
     * Fills the request-type sections. Flags in hasRequestArray select them by index (0
     * certificate, 1 medications, 2 reference), so the list needs at least three entries. Section
     * views are only ever made visible here, never hidden, so sections not requested keep the
     * visibility from the layout.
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


        // The header and list appear on the first medication with medicineIsRequesting set, and
        // hasChecked keeps that from repeating. Each requested description becomes its own line:
        // with A not requesting and B and C requesting, the list reads B, newline, C, newline. If
        // none is requesting, the list gets empty text but stays hidden.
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
                // toString turns the builder into plain text; these lines carry no styling, so
                // nothing is lost.
                medicationsList.setText(summary.toString());
            }

            // The free-text request reveals the medications header on its own, so the header shows
            // even when no listed medication was requested.
            if(data.medicationsAdvanceRequestText != null && data.medicationsAdvanceRequestText.length() > 0)
            {
                headerMedications.setVisibility(View.VISIBLE);
                advancedText.setVisibility(View.VISIBLE);
                advancedText.setText(data.medicationsAdvanceRequestText);
            }
        }

        // The certificate list itself is iterated without a null check, so it must exist whenever
        // this flag is set; null entries inside it are skipped.
        if(data.hasRequestArray.get(0))            // Certificate
        {
            headerCertificate.setVisibility(View.VISIBLE);
            certificateText.setVisibility(View.VISIBLE);
            SpannableStringBuilder summary = new SpannableStringBuilder();

            for(SicknessCertificateRequest certificate : data.certificates)
            {
                String type = "";

                if(certificate != null)
                {
                    // A type outside the four known ones leaves the label empty, so the entry
                    // starts with a bare line break.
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

                        default:
                            break;
                    }
                    summary.append(type).append("\n");

                    // The label is underlined over its whole length, and appending the
                    // SpannableString to the builder keeps that span.
                    SpannableString reasonUnderLines = new SpannableString(getString(R.string.reason_request_text));
                    UnderlineSpan styleSpan = new UnderlineSpan();
                    reasonUnderLines.setSpan(styleSpan, 0, reasonUnderLines.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    // The reason label is followed by a space, whereas the date prompts below are
                    // followed directly by the date.
                    summary.append(reasonUnderLines).append(" ").append(certificate.reason).append("\n");

                    // Pregnancy certificates carry no date range
                    if(certificate.type != SicknessCertificateFragment.PREGNANCY_REQUEST_TYPE)
                    {
                        SpannableString startDateUnderLines = new SpannableString(getString(R.string.starting_date_prompt));
                        UnderlineSpan styleSpan1 = new UnderlineSpan();
                        startDateUnderLines.setSpan(styleSpan1, 0, startDateUnderLines.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        summary.append(startDateUnderLines).append(certificate.fromDate).append("\n");

                        SpannableString endDateUnderLines = new SpannableString(getString(R.string.end_date_prompt));
                        UnderlineSpan styleSpan2 = new UnderlineSpan();
                        endDateUnderLines.setSpan(styleSpan2, 0, endDateUnderLines.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        summary.append(endDateUnderLines).append(certificate.toDate).append("\n");
                    }
                }
            }
            // The builder is passed as is, not through toString, so the underlined labels survive.
            // For one non-pregnancy certificate the text is the type label, the reason label and
            // reason, the start prompt and from date, and the end prompt and to date, each on its
            // own line.
            certificateText.setText(summary);
        }
        if(data.hasRequestArray.get(2))          // Reference
        {
            headerReferenceText.setVisibility(View.VISIBLE);
            referenceText.setVisibility(View.VISIBLE);
            // A trailing line break is added after the reference text.
            referenceText.setText(data.referenceRequestText + "\n");
        }
    }
}
