/*
 * Dialog for editing one text value. It opens with the text from its arguments, or a hint when
 * that text is empty, and forces the soft keyboard up. On update it sends the edited text to its
 * target fragment through onActivityResult. Callers must set a target fragment and request code
 * and must supply EDIT_TEXT_FRAGMENT_DATA_TEXT. Both buttons hide the keyboard before dismissing.
 */
package com.valtarix.fenrotra.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.EditTextCounter;

public class EditTextFragment extends DialogFragment {

    /**
     * Argument key for the starting text; it must be present, since its length is read without a
     * null check.
     */
    static final String EDIT_TEXT_FRAGMENT_DATA_TEXT = "dataText";
    /**
     * Intent extra key under which the edited text is sent back to the target fragment.
     */
    static final String EDIT_TEXT_FRAGMENT_INTENT_DATA_TEXT = "dataIntentText";
    static final String EDIT_TEXT_FRAGMENT_HINT_TEXT= "hintText";
    EditTextCounter editTextCounter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_text_fragmet_layout, container, false);

        // requestFeature is called before the dialog's content is set, as Window requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editTextCounter = (EditTextCounter) view.findViewById(R.id.edit_text);

        String text = getArguments().getString(EDIT_TEXT_FRAGMENT_DATA_TEXT);
        final EditText editText = editTextCounter.getEditText();

        // An empty starting text shows the hint from EDIT_TEXT_FRAGMENT_HINT_TEXT; otherwise the
        // cursor is placed after the existing text.
        if (text.length() > 0) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        } else {
            editText.setHint(getArguments().getString(EDIT_TEXT_FRAGMENT_HINT_TEXT));
        }

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown with SHOW_FORCED so it appears at once; it stays up until the hide
        // calls in the button handlers run.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        ButtonElement cancel = (ButtonElement) view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imm.hideSoftInputFromWindow(editTextCounter.getWindowToken(), 0);
                EditTextFragment.this.dismiss();
            }
        });

        ButtonElement update = (ButtonElement) view.findViewById(R.id.update_button);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent data = new Intent();
                data.putExtra(EDIT_TEXT_FRAGMENT_INTENT_DATA_TEXT, editTextCounter.getEditText().getText().toString());

                // The target is called directly with result code 0 whatever the edit, so it must
                // read the text from the extra; cancel sends no result at all.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, data);

                imm.hideSoftInputFromWindow(editTextCounter.getWindowToken(), 0);
                EditTextFragment.this.dismiss();
            }
        });


        return view;
    }
}
