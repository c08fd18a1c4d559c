/*
 * Combines a password text field with a show-password checkbox, inflated from one layout into this
 * LinearLayout. The constructor reads the prompt and checkbox options from XML attributes and sets
 * the field up as a password input with a Go action. It ties the checkbox to both the field's show
 * state and the stored show-password preference. The starting state of the checkbox and field
 * comes from that preference, so the choice carries across screens. The other methods pass through
 * to the inner field.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;

import java.text.NumberFormat;

public class PasswordFieldElement extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "PasswordFieldElement";
    public static final String PREFS_NAME = "preferences";
    public static final String SHOW_HIDE_PASSWORD_PREF = "show_hide_password_pref";
    
    private final CheckBoxElement _showPasswordCheckBox;
    private final TextFieldElement _passwordField;
    
    public PasswordFieldElement(Context context, AttributeSet attrs) {
	super(context, attrs);
	long startTime = System.nanoTime();
	TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.textFieldElementAttributes, 0, 0);

	// attachToRoot is true, so the layout's children are added under this view and the returned
	// root is this element itself.
	LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.password_field_element, this, true);
	_passwordField = (TextFieldElement) root.findViewById(R.id.password_field);
	_showPasswordCheckBox = (CheckBoxElement)root.findViewById(R.id.show_password_check_box);
	
	// We use the already made textFieldElement so most of the values are default and will be set on xml
	_passwordField.setIsPassword(true);
	_passwordField.setEditTextEmptyText("");
	_passwordField.setCursorVisible(true);
	_passwordField.setImeAction(EditorInfo.IME_ACTION_GO);
	// The tfe_prompt attribute becomes the field's starting text; a missing attribute gives an
	// empty string rather than null.
	String prompt = attrArr.getString(R.styleable.textFieldElementAttributes_tfe_prompt);
	if (prompt == null)
	    prompt = "";
	_passwordField.setEditTextText(prompt);
	
	attrArr.recycle();

	attrArr = context.obtainStyledAttributes(attrs, R.styleable.checkBoxElementAttributes, 0, 0);
	String checkBoxTxt = attrArr.getString(R.styleable.checkBoxElementAttributes_check_box_prompt);
	if(checkBoxTxt == null)
	    checkBoxTxt = getContext().getResources().getString(R.string.display_password_message);
	// Both attributes default to true. The prompt is moved to the right only when that flag is
	// true, and the larger box is used only when small is set to false.
	boolean promptOnRight = attrArr.getBoolean(R.styleable.checkBoxElementAttributes_prompt_on_right, true);
	
	if(promptOnRight)
	    _showPasswordCheckBox.setPromptOnRight(true);
	
	boolean smallBox = attrArr.getBoolean(R.styleable.checkBoxElementAttributes_small, true);
	if(!smallBox)
	    _showPasswordCheckBox.setSmallBox(false);
	
	attrArr.recycle();
	
	_showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		_passwordField.setPasswordState(isChecked);
	    	// Each toggle updates both the field and the stored preference, so the next password
	    	// element created starts in the same state.
	    	PreferencesAccessor.getInstance().setShowPassword(isChecked);
	    }
	});
	
	// The field's state is set directly as well as through the checkbox, so both start out
	// matching the preference.
	boolean showPassword = PreferencesAccessor.getInstance().getShowPassword();
	_showPasswordCheckBox.setChecked(showPassword);
	_passwordField.setPasswordState(showPassword);
	
	// Integer division turns nanoseconds into whole milliseconds, for example 12,700,000 ns logs
	// as 12.
	Log.d(TAG, "TextFieldElement - " + getClass() + " - Total - Time = " + NumberFormat.getInstance().format((System.nanoTime() - startTime)/ 1000 / 1000) + " milli seconds");

    }
    
    public void setCheckBoxState(boolean isChecked){
	_showPasswordCheckBox.setChecked(isChecked);
    }
    
    public void addPasswordChangedListener(TextWatcher watcher){
	_passwordField.addTextChangedListener(watcher);
    }
    
    public String getPassword(){
	return _passwordField.getEditTextText();
    }
    
    public void setPassword(String password){
	_passwordField.setEditTextText(password);
    }
    
    public boolean checkValidity(){
	// Validation is delegated to the inner field, which is passed the missing-password message
	// resource.
	return _passwordField.checkValidity(R.string.login_dialog_password_missing_prompt);
    }

    @Override
    public void onClick(View v) {
	Log.d(TAG, "Clicked");
	
    }
}
