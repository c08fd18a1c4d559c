/*
 * Free-text reference request step. The field is prefilled from the "hasData" argument and edited
 * in an EditTextFragment dialog, and Clear empties it. Update reports the text through
 * updateListener, then leaves with a back press.
 */
package com.valtarix.fenrotra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.views.ButtonElement;

public class ReferenceRequestFragment  extends BaseFragment{

    EditText editText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reference_request_layout, container, false);

        TextView textWizard = (TextView) view.findViewById(R.id.second_wizard);
        textWizard.setText(getString(R.string.online_request_wizard_step_two));

        editText = (EditText) view.findViewById(R.id.reference_edit_text);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditTextFragment fragment = new EditTextFragment();
                fragment.setTargetFragment(ReferenceRequestFragment.this, 1);
                Bundle bundle = new Bundle();
                // The dialog's hint comes from a string resource, unlike the medication screen,
                // which passes the field's own hint.
                bundle.putString("hintText", getString(R.string.reference_edit_text_hint));
                bundle.putString("dataText", editText.getText().toString());
                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(),"");

            }
        });

        // Null when the caller had no reference text stored yet; setText shows null as an empty
        // field.
        String referenceRequestText =
                (String) getArguments().getSerializable("hasData");

        editText.setText(referenceRequestText);

        ButtonElement clearButton = (ButtonElement) view.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        ButtonElement updateButton = (ButtonElement) view.findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Update is flagged only for non-empty text, but the text is reported either way.
                // Example: "" gives false and "x" gives true.
                boolean executeUpdate = false;
                String text = editText.getText().toString() ;
                if (text.length() > 0) {
                    executeUpdate = true;
                }


                Bundle data = new Bundle();
                data.putString(UPDATE_DATA,text);
                data.putBoolean(EXECUTE_UPDATE_DATA,executeUpdate);
                updateListener.update(REFERENCE_REQUEST_FRAGMENT_TYPE,data);
                getActivity().onBackPressed();
            }
        });



        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The text returned by the dialog under dataIntentText replaces the field's content.
        editText.setText(data.getStringExtra("dataIntentText"));
    }
}
