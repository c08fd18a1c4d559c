package com.valtarix.fenrotra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

public class NumericFieldElement extends TextFieldElement {
    
    public NumericFieldElement(Context context, AttributeSet attrs) {
	super(context, attrs);
	setInputType(EditorInfo.TYPE_CLASS_NUMBER);
	// The parent's _inputType field marks this field as numeric.
	_inputType = TYPE_NUMERIC;
    }

}
