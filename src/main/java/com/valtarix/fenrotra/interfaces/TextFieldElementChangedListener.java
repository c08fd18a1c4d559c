/*
 * A listener that is called with a TextFieldElement and the new text it now holds.
 */
package com.valtarix.fenrotra.interfaces;

import com.valtarix.fenrotra.views.TextFieldElement;

public interface TextFieldElementChangedListener {

	
	public void textChanged(TextFieldElement textField,String newText);
	
}
