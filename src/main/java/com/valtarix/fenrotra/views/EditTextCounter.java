/*
 * Multi-line text input with a clear button and an optional character counter. The constructor
 * reads the max length, hint and line count from XML attributes. When a max length is given, it
 * caps input with a length filter and updates the counter label on every change, switching its
 * color once the limit is reached. getEditText exposes the inner field to callers.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;

public class EditTextCounter extends RelativeLayout{

	final EditText editText;
	
	public EditTextCounter(final Context context, AttributeSet attrs) {
		super(context, attrs);
		final View view = LayoutInflater.from(context).inflate(R.layout.advance_edit_text, this, true);

		//get needed parameters
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.counterEditTextAttributes,0 ,0);
        // -1 is the no-limit marker: with it, no filter or text watcher is installed and the
        // counter keeps its layout visibility.
        final int maxLength = attributesArray.getInt(R.styleable.counterEditTextAttributes_max_length, -1); 
        String hint = attributesArray.getString(R.styleable.counterEditTextAttributes_hint_text); 
        int linesNum = attributesArray.getInt(R.styleable.counterEditTextAttributes_lines_number, 4); //default lines number is 4
        attributesArray.recycle();
        
        final TextView counterText = (TextView)view.findViewById(R.id.counter_text);
        editText = (EditText)view.findViewById(R.id.message_edit_text);
        editText.setHint(hint);
        editText.setLines(linesNum); 
        
        Button cancelButton = (Button)view.findViewById(R.id.edit_text_cancel_icon);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing through setText also fires the text watcher when one is installed, so
				// the counter resets to 0/max.
				editText.setText("");
				
			}
		});
                
        if(maxLength != -1){
        	editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});        	
        	counterText.setVisibility(View.VISIBLE);
        	editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
				}

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
										
					// The length filter keeps the text at no more than maxLength, so the >= test
					// is met only at equality; e.g. with max 140, 140 characters shows 140/140 in
					// the limit color.
					counterText.setText((String.valueOf(s.length()) + "/" + maxLength));
					if(s.length() >= maxLength){
						counterText.setTextColor(getContext().getResources().getColor(R.color.counter_edit_text_max_length_color));
					}else{
						counterText.setTextColor(getContext().getResources().getColor(R.color.text_blue_color));
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {										
				}
			});
        }

	}
	
	public EditText getEditText(){
		return editText;
	}
}
