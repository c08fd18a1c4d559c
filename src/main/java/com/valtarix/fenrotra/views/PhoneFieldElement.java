/*
 * A text field preset for phone entry: it sets the phone keyboard, stores the phone type in the
 * inherited input-type field, and exposes the inherited validation flag.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

public class PhoneFieldElement extends TextFieldElement {

    public PhoneFieldElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        _inputType = TYPE_PHONE;
    }

    public Boolean getIsValidatePhoneNumber() {
        return isValidatePhoneNumber;
    }
}
