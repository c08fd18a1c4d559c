/*
 * Text field preset for e-mail entry: it sets the e-mail keyboard input type and records
 * TYPE_EMAIL in the parent's _inputType.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

public class EmailFieldElement extends TextFieldElement{

	public EmailFieldElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		_inputType = TYPE_EMAIL;
	}
}
