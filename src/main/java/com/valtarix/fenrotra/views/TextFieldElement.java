/*
 * A labelled text-entry view: it inflates a prompt TextView and an EditText, configures them from
 * styled XML attributes, and manages a placeholder ("empty header") text. When StaticDataManager
 * reports Hebrew support, the placeholder is shown as a hint; otherwise it is written into the
 * field as gray literal text. The constructor picks one of two text-watcher kinds, and both read
 * and write this view's _isInitialTextDisplayed flag through overridden accessors. Text written
 * through setEditTextText gets a right-to-left mark (U+200F) unless it is a password or numeric
 * field, and getEditTextText strips one mark again. An attached Dialog can replace typing: a tap,
 * or arriving through the keyboard's "next" action, opens it.
 */
package com.valtarix.fenrotra.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.interfaces.IClearComponent;
import com.valtarix.fenrotra.interfaces.IRestorable;
import com.valtarix.fenrotra.interfaces.TextFieldElementChangedListener;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.meuhedet.listeners.FullTextChangedListener;
import com.valtarix.meuhedet.listeners.PartialTextChangedListener;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TYPE_* values are what _inputType holds; TYPE_PHONE enables validation of the text against
 * PHONE_PATTERN from the watchers.
 */
public class TextFieldElement extends LinearLayout implements IClearComponent, IRestorable {
    protected static final int TYPE_NONE = 0;
    protected static final int TYPE_TEXTUAL = 1;
    protected static final int TYPE_NUMERIC = 2;
    protected static final int TYPE_EMAIL = 3;
    protected static final int TYPE_PHONE = 4;
    public static final int IME_ACTION_FINISH = 1;
    public static final int IME_ACTION_NEXT = 2;
    public static final int FULL_TEXT_CHANGED_LISTENER = 1;
    public static final int PARTIAL_TEXT_CHANGED_LISTENER = 2;
    /**
     * Matches the whole string as any run of '#', ',' or '*' followed by any run of digits: "*31"
     * and "" match, but "12*3" does not.
     */
    private static final String PHONE_PATTERN = "^[#,*]*[\\d]*$";
    /**
     * Static, so it is shared by every instance; each constructor resets it, and switchKeyboard
     * records the last type it switched to.
     */
    static int _lastInputType = InputType.TYPE_CLASS_TEXT;
    public String _emptyHeaderText;
    public final int _textChangedListenerType;
    /**
     * True while the placeholder is shown rather than user text; getEditTextTextOrNull,
     * getEditTextTextOrEmpty, setEditTextColors and phone validation all branch on it.
     */
    public boolean _isInitialTextDisplayed = true;
    protected int _inputType = TYPE_TEXTUAL;
    /**
     * Result of the last phone-pattern check; it stays true until phone text is checked.
     */
    protected boolean isValidatePhoneNumber = true;
    private static final String TAG = "TextFieldElement";
    public boolean _isTouchListenerSet = false;
    private final TextView _textView;
    private final EditText _editText;
    private final boolean _showClearButton;
    private final InputMethodManager _imm;
    private TextWatcher _textChangedListener;
    private View.OnTouchListener _saveOnTouchListener;
    private boolean _isPassword;
    private Dialog _dialog = null;
    private IOnDialogTouchEventTextFieldElement touchEvent = null;
    private TextFieldElementChangedListener _textFieldElementChangedListener;
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener;

    private boolean _textFieldTouched = false;
    /**
     * Static: the "next" IME action in any field sets it, and the focus listener of whichever
     * field gains focus next reads it.
     */
    private static boolean _nextKeyPressed = false;

    public TextFieldElement(final Context context, AttributeSet attrs) {
        super(context, attrs);

        long startTime = System.nanoTime();

        final TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.textFieldElementAttributes, 0, 0);
        // Creating any instance resets the keyboard-switch and "next" state that all instances
        // share.
        _lastInputType = InputType.TYPE_NULL;
        _nextKeyPressed = false;

        // With attachToRoot true, inflate returns this view itself, so the cast holds and the
        // children are looked up inside it.
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text_field_element, this, true);

        _textView = (TextView) root.findViewById(R.id.text_field_element_prompt);
        Utilities.rightAlignText(_textView);
        _editText = (EditText) root.findViewById(R.id.text_field_element_text_field);

        //setting password specific data
        this._isPassword = attrArr.getBoolean(R.styleable.textFieldElementAttributes_is_password, false);
        if (_isPassword) {
            _editText.setTransformationMethod(new PasswordTransformationMethod());
        }

        // A missing initial_text becomes "", so the length checks below never see null.
        this._emptyHeaderText = attrArr.getString(R.styleable.textFieldElementAttributes_initial_text);
        if (_emptyHeaderText == null) {
            _emptyHeaderText = "";
        }

        this._showClearButton = attrArr.getBoolean(R.styleable.textFieldElementAttributes_show_clear_button, false);

        String strValue = attrArr.getString(R.styleable.textFieldElementAttributes_tfe_prompt);
        if (strValue == null) {
            strValue = "";
        }
        _textView.setText(Utilities.concatHebrewOrderChar(strValue));

        // The default is 14sp; a zero or negative attribute leaves the size from the layout
        // untouched.
        float sizeSp = attrArr.getFloat(R.styleable.textFieldElementAttributes_prompt_size, 14.0F);
        if (sizeSp > 0) {
            _textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }

        sizeSp = attrArr.getFloat(R.styleable.textFieldElementAttributes_text_size, 14.0F);
        if (sizeSp > 0) {
            _editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }

        boolean valueB = attrArr.getBoolean(R.styleable.textFieldElementAttributes_prompt_text_is_bold, false);
        if (valueB) {
            _textView.setTextAppearance(context, R.style.Bold);
        }

        valueB = attrArr.getBoolean(R.styleable.textFieldElementAttributes_cursor_visible, false);
        _editText.setCursorVisible(valueB);

        // A password field gets its input type replaced outright; for other fields the
        // no-suggestion flags are ORed onto whatever type the layout gave.
        valueB = attrArr.getBoolean(R.styleable.textFieldElementAttributes_is_password, false);
        if (valueB) {
            _editText.setTransformationMethod(new PasswordTransformationMethod());
            _editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_VARIATION_FILTER);
        } else {
            _editText.setInputType(_editText.getInputType()
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS // remove suggestions
                    | InputType.TYPE_TEXT_VARIATION_FILTER
            );
        }

        // text_box_size is in dp, 170 by default; at a display density of 2.0 this gives 340 px.
        // The cast requires the EditText to sit in a RelativeLayout.
        int size = attrArr.getInt(R.styleable.textFieldElementAttributes_text_box_size, 170);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int pixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _editText.getLayoutParams();
        layoutParams.width = pixels;
        _editText.setLayoutParams(layoutParams);

        // Values other than the two IME_ACTION_* constants are only logged, and the layout's IME
        // options are kept.
        int imeAction = attrArr.getInt(R.styleable.textFieldElementAttributes_ime_action, IME_ACTION_FINISH);
        setImeAction(imeAction);

        final StaticDataManager sdm = StaticDataManager.getInstance();
        // If the placeholder is empty or Hebrew support is on, any placeholder becomes a hint and
        // the partial watcher is used. Otherwise the full watcher is used and the placeholder is
        // written as real text below.
        if (this._emptyHeaderText.length() == 0 || sdm.hasHebrewSupport) {
            if (this._emptyHeaderText.length() > 0) {
                _editText.setHint(_emptyHeaderText);
            }

            this._textChangedListenerType = PARTIAL_TEXT_CHANGED_LISTENER;
        } else {
            this._textChangedListenerType = FULL_TEXT_CHANGED_LISTENER;
        }

        // Must follow the reads of _isPassword, _emptyHeaderText and _showClearButton, because the
        // watcher's constructor takes those values.
        setTextChangedListener(_textChangedListenerType);

        if (!sdm.hasHebrewSupport) {
            // The watcher is already attached, so it observes this write. The mark is added here
            // only for non-empty, non-password text; setEditTextText then sees a mark already
            // present and does not add another.
            setEditTextText(_isPassword || _emptyHeaderText.length() == 0 ? _emptyHeaderText : Utilities.concatHebrewOrderChar(_emptyHeaderText));
        }
        setCursorPosition(0);

        this._imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // When focus arrives after a "next" action and a dialog is attached, the dialog opens and
        // the shared flag is consumed. Without a dialog, the flag is left set.
        _editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v == _editText && _dialog != null && _nextKeyPressed) {

                        if (TextFieldElement.this instanceof DatePickerElement) {

                        }
                        _dialog.show();
                        _nextKeyPressed = false;
                    } else if (v == _editText && _nextKeyPressed) {
                        _textFieldTouched = true;
                    }

                }

                // This runs on every focus change, gaining or losing, so the flag is false once
                // this listener returns.
                _textFieldTouched = false;
            }

        });

        // Returning false lets the default "next" handling move focus on, which fires the focus
        // listener of the following field while _nextKeyPressed is true.
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    _nextKeyPressed = true;
                }
                return false;
            }
        });

        Utilities.rightAlignText(_editText);

        //keep the cursor at the start after each layout while a dialog is attached
        _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (_dialog != null) {
                    setCursorPosition(0);
                }
            }
        };

        // Called after the last attribute read; the TypedArray must not be used after this.
        attrArr.recycle();

        long finishTime = System.nanoTime();
        // Integer division truncates: 2,500,000 ns is logged as 2 ms.
        long milliseconds = (finishTime - startTime) / 1000000;

        NumberFormat nf = NumberFormat.getInstance();
        Log.d(TAG, "TextFieldElement - " + this.getClass() + " - " + "Total" + " - Time = " + nf.format(milliseconds) + " milli seconds");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(_globalLayoutListener);
        super.onDetachedFromWindow();
    }

    public EditText getEditText() {
        return _editText;
    }

    public void setTextFieldElementChangedListener(TextFieldElementChangedListener textFieldElementChangedListener) {
        this._textFieldElementChangedListener = textFieldElementChangedListener;
    }

    /**
     * Acts only after the field was touched: it hides the keyboard, applies the new input type,
     * then forces the keyboard open again so the new type takes effect.
     */
    private void switchKeyboard(int newInputType, int fineType) {
        if (_textFieldTouched) {
            //Hide the keyboard, switch the input type and show the keyboard again
            _imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            setInputType(fineType);
            _imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            _lastInputType = newInputType;
        }
    }

    /**
     * Without Hebrew support, the placeholder is written as text and turns gray through
     * setEditTextTextColor, and the cursor goes to the start. With support, the text is cleared
     * and the placeholder becomes the hint.
     */
    public void setEditTextEmptyText() {
        if (!StaticDataManager.getInstance().hasHebrewSupport) {
            setEditTextText(_emptyHeaderText);
            setCursorPosition(0);
        } else {
            _editText.setText("");
            _editText.setHint(this._emptyHeaderText);
        }
    }

    /**
     * Both anonymous subclasses keep the placeholder flag in this view rather than in the watcher,
     * so the flag survives when setEditTextEmptyText(String) swaps in a new watcher.
     */
    private void setTextChangedListener(int textChangedListenerType) {
        if (textChangedListenerType == FULL_TEXT_CHANGED_LISTENER) {
            // The full watcher receives the placeholder text, marked unless this is a password
            // field, together with the normal text colour and the clear-button flag.
            this._textChangedListener = new FullTextChangedListener(
                    this,
                    _editText,
                    _isPassword ? _emptyHeaderText : Utilities.concatHebrewOrderChar(_emptyHeaderText),
                    ContextCompat.getColor(getContext(), R.color.text_field_color),
                    _showClearButton,
                    _isPassword
            ) {

                @Override
                public void dealWithTextChange(String asString) {

                    // For non-password, non-numeric fields, a single character is re-set through
                    // setEditTextText so it gains the RTL mark. If that character is the mark
                    // itself, the field holds nothing else and the placeholder is restored. Longer
                    // phone text is validated once the placeholder is gone.
                    if (!TextFieldElement.this._isPassword && TextFieldElement.this._inputType != TYPE_NUMERIC) {
                        if (asString.length() == 1) {

                            if (asString.charAt(0) != '\u200f') {
                                TextFieldElement.this.setEditTextText(asString);
                            } else {


                                TextFieldElement.this.setEditTextEmptyText();

                            }

                        } else if (TextFieldElement.this._inputType == TYPE_PHONE && asString.length() > 1 && !_isInitialTextDisplayed) {

                            TextFieldElement.this.checkValidateInput(asString, TYPE_PHONE);
                        }
                    }
                }

                @Override
                protected void setIsInitialTextDisplayed(boolean isInitialTextDisplayed) {
                    TextFieldElement.this._isInitialTextDisplayed = isInitialTextDisplayed;
                }

                @Override
                protected boolean getIsInitialTextDisplayed() {
                    return TextFieldElement.this._isInitialTextDisplayed;
                }
            };
        } else if (textChangedListenerType == PARTIAL_TEXT_CHANGED_LISTENER) {
            // The partial watcher gets no placeholder text; its only extra step here is phone
            // validation.
            this._textChangedListener = new PartialTextChangedListener(
                    _editText,
                    this,
                    ContextCompat.getColor(getContext(), R.color.text_field_color),
                    _showClearButton
            ) {

                @Override
                protected void setIsInitialTextDisplayed(boolean isInitialTextDisplayed) {
                    TextFieldElement.this._isInitialTextDisplayed = isInitialTextDisplayed;
                }

                @Override
                protected boolean getIsInitialTextDisplayed() {
                    return TextFieldElement.this._isInitialTextDisplayed;
                }

                @Override
                protected void dealWithTextChange(String asString) {
                    if (TextFieldElement.this._inputType == TYPE_PHONE && asString.length() > 1 && !TextFieldElement.this._isInitialTextDisplayed) {
                        TextFieldElement.this.checkValidateInput(asString, TYPE_PHONE);
                    }
                }
            };
        }

        _editText.addTextChangedListener(this._textChangedListener);
    }

    /**
     * The old watcher is detached first so that writing the new placeholder is not seen as input.
     * A fresh watcher is then built because the full watcher captured the previous placeholder
     * text when it was created.
     */
    public void setEditTextEmptyText(String emptyHeaderText) {

        if (this._textChangedListener != null) {
            _editText.removeTextChangedListener(this._textChangedListener);
        }

        this._isInitialTextDisplayed = true;
        this._emptyHeaderText = emptyHeaderText;
        if (StaticDataManager.getInstance().hasHebrewSupport) {
            _editText.setHint(emptyHeaderText);
        } else {
            setEditTextText(emptyHeaderText);
        }
        setTextChangedListener(_textChangedListenerType);
    }

    public void setEditTextText(String strValue) {
        if (_isPassword || _inputType == TYPE_NUMERIC) {
            _editText.setText(strValue);
        } else if (strValue != null && strValue.length() > 0) {
            _editText.setText(strValue.charAt(0) == '\u200f' || strValue.charAt(strValue.length() - 1) == '\u200f' ? strValue : Utilities.concatHebrewOrderChar(strValue));
        } else {
            _editText.setText("");
        }
        setEditTextTextColor();
        if (_textFieldElementChangedListener != null) {
            _textFieldElementChangedListener.textChanged(this, strValue);
        }
    }

    /**
     * Compares the mark-stripped text with the placeholder, so an empty field with an empty
     * placeholder is gray too.
     */
    public void setEditTextTextColor() {
        String strValue = getEditTextText();
        if (strValue.equals(_emptyHeaderText)) {
            _editText.setTextColor(Color.GRAY);
        } else {
            _editText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_field_color));
        }
    }

    /**
     * Looks the prompt up by id rather than through _textView. strValue must be non-null and
     * non-empty, because charAt(0) is read.
     */
    public void setPromptText(String strValue) {
        TextView textfieldPrompt = (TextView) this.findViewById(R.id.text_field_element_prompt);

        textfieldPrompt.setText(strValue.charAt(0) == '\u200f' || strValue.charAt(strValue.length() - 1) == '\u200f' ? strValue : Utilities.concatHebrewOrderChar(strValue));
    }

    /**
     * Replaces any earlier touch listener. On finger-up it opens the dialog, hides the keyboard
     * and rewrites the event to ACTION_CANCEL, so the EditText does not treat the tap as a click.
     */
    public void setEditTextDialog(Dialog dialog) {
        _dialog = dialog;

        setEditTextOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                TextFieldElement.this._textFieldTouched = true;
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    if (_dialog != null) {
                        _dialog.show();
                        _imm.hideSoftInputFromWindow(TextFieldElement.this.getWindowToken(), 0);
                    }

                    me.setAction(MotionEvent.ACTION_CANCEL);
                }

                // Every touch event is forwarded, including the one already rewritten to
                // ACTION_CANCEL.
                if (touchEvent != null) {
                    touchEvent.setOnTouchEventsDialog(v, me);
                }

                return false;
            }
        });
    }

    public Dialog getEditTextDialog() {
        return _dialog;
    }

    public String getEditTextText() {
        String ret = _editText.getText().toString();
        if (!_isPassword && ret.length() != 0) {
            if (ret.charAt(0) == '\u200f') {
                ret = ret.substring(1);
            } else if (ret.charAt(ret.length() - 1) == '\u200f') {
                ret = ret.substring(0, ret.length() - 1);
            }
        }
        return ret;
    }

    /**
     * Null while the placeholder is shown, so a placeholder is never mistaken for entered text.
     */
    public String getEditTextTextOrNull() {
        return _isInitialTextDisplayed ? null : getEditTextText();
    }

    public String getEditTextTextOrEmpty() {
        return _isInitialTextDisplayed ? "" : getEditTextText();
    }

    /**
     * Returns the previously saved listener so the caller can put it back later.
     */
    public View.OnTouchListener setEditTextOnTouchListener(View.OnTouchListener onTouchListener) {
        OnTouchListener ret = _saveOnTouchListener;

        _isTouchListenerSet = true;
        _saveOnTouchListener = onTouchListener;
        _editText.setOnTouchListener(onTouchListener);

        return ret;
    }

    public View.OnTouchListener getEditTextOnTouchListener() {
        return _saveOnTouchListener;
    }

    /**
     * Disabling also removes focusability, so the field cannot take focus or open the keyboard.
     */
    public void setEditTextEnabled(Context context, boolean isEnabled) {
        _editText.setEnabled(isEnabled);
        _editText.setFocusable(isEnabled);
        _editText.setFocusableInTouchMode(isEnabled);

        setEditTextColors(context, isEnabled);
    }

    /**
     * An enabled field shows the placeholder in gray and user text in the normal colour; a
     * disabled field uses the inactive colour either way. The prompt is recoloured too.
     */
    public void setEditTextColors(Context context, boolean isEnabled)
    {
        if(isEnabled)
        {
            if (_isInitialTextDisplayed) {
                _editText.setTextColor(Color.GRAY);
            } else {
                _editText.setTextColor(ContextCompat.getColor(context, R.color.text_field_color));
            }
        }
        else
        {
            _editText.setTextColor(ContextCompat.getColor(context, R.color.inactive_text_color));
        }

        setTextViewColor(context, isEnabled);
    }

    public void setTextViewColor(Context context, boolean isEnabled){
        if (isEnabled) {
            _textView.setTextColor(getResources().getColor(R.color.text_blue_color));
        } else {
            _textView.setTextColor(getResources().getColor(R.color.inactive_text_color));
        }
    }

    /**
     * Like setEditTextColors but without the gray placeholder case, for callers that colour
     * placeholder text as normal text.
     */
    public void setEditTextColorsIgnoreInitialTextStatus(Context context, boolean isEnabled) {
        if (isEnabled) {
            _editText.setTextColor(ContextCompat.getColor(context, R.color.text_field_color));
        } else {
            _editText.setTextColor(ContextCompat.getColor(context, R.color.inactive_text_color));
        }

        setTextViewColor(context, isEnabled);
    }

    public void setEditTextLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        _editText.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the whole input type, including the no-suggestion flags set in the constructor.
     */
    public void setInputType(int fullType) {
        _editText.setInputType(fullType);
    }

    // Part of IClearComponent
    @Override
    public void initComponent() {

        // Without a dialog, the placeholder is restored. A ComboBoxDialog is reset and the
        // placeholder is shown the same way, without moving the cursor; a StaticDataDialog is
        // re-initialized; other dialog types are left alone.
        if (_dialog == null) {
            setEditTextEmptyText();
        } else {
            if (_dialog instanceof ComboBoxDialog) {
                ((ComboBoxDialog) _dialog).setInitialText();
                if (!StaticDataManager.getInstance().hasHebrewSupport) {
                    setEditTextText(_emptyHeaderText);
                } else {
                    _editText.setText("");
                    _editText.setHint(_emptyHeaderText);

                }
            } else if (_dialog instanceof StaticDataDialog) {
                ((StaticDataDialog) _dialog).initialize();
            }
        }
    }

    // Part of IRestorable
    @Override
    public void saveState(Bundle bundle) {
        // The key is the view id as a string, so views sharing an id overwrite each other. When
        // the placeholder is shown as literal text, the placeholder itself is saved.
        bundle.putString(Integer.toString(this.getId()), getEditTextText());
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // A missing key yields null, which clears the field and notifies the listener with null;
        // _isInitialTextDisplayed is not changed.
        setEditTextText(savedInstanceState.getString(Integer.toString(this.getId())));
    }

    private void setTransformationMethod(TransformationMethod transformationMethod) {
        _editText.setTransformationMethod(transformationMethod);
    }

    /**
     * A null transformation shows the text in plain form; otherwise a new password mask is
     * applied.
     */
    public void setPasswordState(boolean isShown) {
        if (isShown) {
            setTransformationMethod(null);
        } else {
            setTransformationMethod(new PasswordTransformationMethod());

        }
    }

    /**
     * Affects only the inner EditText, not this container. It also sets the enabled and focusable
     * states, like setEditTextEnabled but without recolouring.
     */
    @Override
    public void setClickable(boolean isClickable) {
        _editText.setClickable(isClickable);
        _editText.setFocusable(isClickable);
        _editText.setFocusableInTouchMode(isClickable);
        _editText.setEnabled(isClickable);
    }

    public void setTextFieldTouched(boolean _textFieldTouched) {
        this._textFieldTouched = _textFieldTouched;
    }

    /**
     * Sets the cursor position to a certain location and scrolls it into view when the field is shown.
     */
    public void setCursorPosition(int index) {
        // The index must lie within the current text; 0 is always valid.
        this._editText.setSelection(index);
        if (_editText.isShown()) {
            this._editText.bringPointIntoView(index);
        }
    }

    /**
     * Empty text or text equal to the placeholder is invalid, and a message dialog with the given
     * string resource is shown.
     */
    public boolean checkValidity(int errorResourceId) {
        String strValue = getEditTextText();
        boolean ret = strValue.length() != 0 && !strValue.equals(_emptyHeaderText);
        if (!ret) {
            Context context = getContext();
            MessageDialog.createMessageDialog(context, context.getString(errorResourceId), -1, new int[0]);
        }

        return ret;
    }

    private void checkValidateInput(String asString, int Type) {

        if (Type == TYPE_PHONE) {

            if (this._isInitialTextDisplayed) {
                isValidatePhoneNumber = true;
            } else {

                String checkText = asString;

                if (asString.charAt(0) == '\u200f') {
                    checkText = asString.substring(1, asString.length());
                }

                Pattern pattern = Pattern.compile(PHONE_PATTERN);

                Matcher m = pattern.matcher(checkText);
                isValidatePhoneNumber = m.matches();
            }
        }
    }

    /**
     * These extra watchers run alongside the internal one and are not removed when
     * setEditTextEmptyText(String) swaps the internal watcher.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        _editText.addTextChangedListener(textWatcher);
    }

    /**
     * Changes only the flag; the transformation and the already-built watcher keep their earlier
     * password setting.
     */
    public void setIsPassword(boolean state) {
        this._isPassword = state;
    }

    public void setCursorVisible(boolean visible) {
        this._editText.setCursorVisible(visible);
    }

    /**
     * Only applies bold; false leaves the current appearance.
     */
    public void setIsBold(boolean state) {
        if (state) {
            this._textView.setTextAppearance(R.style.Bold);
            this._textView.setTextAppearance(R.style.Bold);
        }
    }

    /**
     * IME_ACTION_FINISH maps to the Done key and IME_ACTION_NEXT to the Next key, which drives the
     * _nextKeyPressed handling.
     */
    public void setImeAction(int state) {
        switch (state) {
            case IME_ACTION_FINISH:
                _editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;

            case IME_ACTION_NEXT:
                _editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;

            default:
                Log.d(this.getClass().getName(), "Constructor: Invalid ime_action value. You must select a value among the constants of this class");
                break;

        }
    }

    /**
     * Valid only when the partial watcher was chosen in the constructor; with the full watcher the
     * cast throws ClassCastException.
     */
    public void causeOnTouchEvent(MotionEvent event) {
        ((PartialTextChangedListener) this._textChangedListener)
                .causeOnTouchEvent(event);
    }

    /**
     * Mirrors the flag into an attached ComboBoxDialog so the dialog and the field agree on
     * whether the placeholder is shown.
     */
    public void setIsInitialTextDisplayed(boolean isInitialTextDisplayed) {
        _isInitialTextDisplayed = isInitialTextDisplayed;
        if (_dialog != null && _dialog instanceof ComboBoxDialog) {
            ((ComboBoxDialog) _dialog).setIsInitialTextDisplayed(isInitialTextDisplayed);
        }
    }

    /**
     * The callback receives every touch on the field once setEditTextDialog has installed its
     * listener.
     */
    public void setOnTouchEvent(IOnDialogTouchEventTextFieldElement event) {
        touchEvent = event;
    }

    public interface IOnDialogTouchEventTextFieldElement {
        void setOnTouchEventsDialog(View v, MotionEvent me);
    }
}
