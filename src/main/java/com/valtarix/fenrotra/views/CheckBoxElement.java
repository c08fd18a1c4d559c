/*
 * Wraps a checkbox with a prompt label placed on its left or right, configured from styled
 * attributes. The constructor reads every attribute into fields before inflating. inflateCheckBox
 * builds the layout from those fields, so setSmallBox can clear and rebuild it later. Both prompt
 * text views exist in each layout: setPromptField shows one and hides the other, and the color and
 * bold setters act on the visible one. When the label is clickable, touching it toggles the box.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;

public class CheckBoxElement extends LinearLayout implements View.OnTouchListener {
	private CheckBox _cb;
	private TextView _promptLeft, _promptRight;
	private boolean _promptOnRight = false, _smallBox = false;
	private final boolean _labelClickable;
	/**
	 * _promptLeftmargin is in dp and is only read when the prompt starts on the right; otherwise
	 * it stays 0.
	 */
	private int _promptTextSize, _promptLeftmargin;
	private final boolean _initiallyChecked, _focusable;
	/**
	 * Read only in the constructor, which recycles it at the end. The checked and focusable
	 * attributes are kept in fields, so a later setSmallBox can inflate the box again.
	 */
	private final TypedArray _attrArr;
	private String _prompt;

	public CheckBoxElement(Context context, AttributeSet attrs) {

		super(context, attrs);
		_attrArr = context.obtainStyledAttributes(attrs,R.styleable.checkBoxElementAttributes, 0, 0);
		_prompt = _attrArr.getString(R.styleable.checkBoxElementAttributes_check_box_prompt);
		if (_prompt == null)
			_prompt = "";

		_promptOnRight = _attrArr.getBoolean(R.styleable.checkBoxElementAttributes_prompt_on_right, false);

		if (_promptOnRight)
			_promptLeftmargin = _attrArr.getInt(R.styleable.checkBoxElementAttributes_prompt_left_margin, -1);
		_smallBox = _attrArr.getBoolean(R.styleable.checkBoxElementAttributes_small, false);

		_labelClickable = _attrArr.getBoolean(R.styleable.checkBoxElementAttributes_label_clickable, false);
		_promptTextSize = _attrArr.getInteger(R.styleable.checkBoxElementAttributes_check_box_prompt_text_size, -1);
		// The box starts checked unless the attribute says otherwise.
		_initiallyChecked = _attrArr.getBoolean(R.styleable.checkBoxElementAttributes_check_box_state_checked, true);
		_focusable = _attrArr.getBoolean(R.styleable.checkBoxElementAttributes_focusable, true);
		inflateCheckBox();
		_attrArr.recycle();
	}

	public Boolean isChecked() {
		return _cb.isChecked();
	}

	public void setChecked(boolean checkValue) {
		this._cb.setChecked(checkValue);
	}

	public boolean flipChecked() {
		boolean ret;
		if (_cb.isChecked())
			ret = false;
		else
			ret = true;
		_cb.setChecked(ret);
		return ret;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		_cb.setOnCheckedChangeListener(listener);
	}

	/**
	 * Listeners are attached to the checkbox of the current layout. setSmallBox replaces that
	 * checkbox, so listeners must be set again afterwards.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		_cb.setOnTouchListener(listener);
	}

	public void setClickListener(OnClickListener clickListener) {
		_cb.setOnClickListener(clickListener);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		_cb.setEnabled(isEnabled);

		// Both prompts are recolored, whether visible or not.
		if (isEnabled) {
			_promptLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue_color));
			_promptRight.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue_color));
		} else {
			_promptLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_text_color));
			_promptRight.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_text_color));

		}
	}

	public void setClickable(boolean isClickable) {
		_cb.setClickable(isClickable);
		_cb.setFocusable(isClickable);
		_cb.setFocusableInTouchMode(isClickable);
	}

	/**
	 * Acts only on the prompt that is currently shown, as setTextBold does.
	 */
	public void setTextColor(int color) {
		if (_promptOnRight)
			_promptRight.setTextColor(color);
		else
			_promptLeft.setTextColor(color);
	}

	/**
	 * Always writes the left prompt, even when the right one is shown.
	 */
	public void setText(String text) {
		if (_promptLeft != null)
			_promptLeft.setText(text);
	}

	public String getText() {
		return _promptLeft != null ? _promptLeft.getText().toString() : null;
	}

	private void setPromptField() {
		if (_promptOnRight) {
			_promptRight.setText(_prompt);
			_promptRight.setVisibility(View.VISIBLE);
			if (_promptTextSize != -1)
				_promptRight.setTextSize(_promptTextSize);

			if (_promptLeftmargin != -1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _promptRight.getLayoutParams();

				DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
				float density = displayMetrics.density;
				// Converts dp to pixels rounded to the nearest value: 8 dp at density 2.0 gives
				// 16.5, which truncates to 16, and 7 dp at density 1.5 gives 11. If the attribute
				// was not read, a margin of 0 is applied when the prompt is later moved to the
				// right.
				int px = (int) (_promptLeftmargin * density + 0.5);
				params.setMargins(px, params.topMargin, params.rightMargin, params.bottomMargin);
				_promptRight.setLayoutParams(params);
			}
			if (_labelClickable)
				_promptRight.setOnTouchListener(this);
			_promptLeft.setVisibility(View.GONE);
		} else {
			_promptLeft.setText(_prompt);
			_promptLeft.setVisibility(View.VISIBLE);
			// The left prompt gets 10 px of right padding to separate it from the box.
			_promptLeft.setPadding(0, 0, 10, 0);
			if (_promptTextSize != -1)
				_promptLeft.setTextSize(_promptTextSize);
			if (_labelClickable)
				_promptLeft.setOnTouchListener(this);
			_promptRight.setVisibility(View.GONE);

		}

	}

	public void setPromptOnRight(boolean promptOnRight) {
		this._promptOnRight = promptOnRight;
		setPromptField();

	}

	public void setTextBold(boolean isBold) {
		if (isBold) {
			if (_promptOnRight)
				_promptRight.setTypeface(null, Typeface.BOLD);
			else
				_promptLeft.setTypeface(null, Typeface.BOLD);
		} else {
			if (_promptOnRight)
				_promptRight.setTypeface(null, Typeface.NORMAL);
			else
				_promptLeft.setTypeface(null, Typeface.NORMAL);
		}
	}

	/**
	 * Inflating with attachToRoot returns this view, so the lookups search the whole element. The
	 * prompts are set up before the checkbox is found, and each inflate resets the box to its
	 * initial checked state.
	 */
	public View inflateCheckBox() {
		View checkContainer;
		if (_smallBox) {
			checkContainer = LayoutInflater.from(getContext()).inflate(R.layout.check_box_element_small, this, true);
		} else {
			checkContainer = LayoutInflater.from(getContext()).inflate(R.layout.check_box_element, this, true);
		}

		_promptLeft = (TextView) checkContainer.findViewById(R.id.check_box_prompt_left);
		_promptRight = (TextView) checkContainer.findViewById(R.id.check_box_prompt_right);
		setPromptField();

		_cb = (CheckBox) checkContainer.findViewById(R.id.check_box);
		_cb.setChecked(_initiallyChecked);

		_cb.setFocusable(_focusable);

		return checkContainer;
	}

	/**
	 * The argument selects the small layout. All child views are removed and rebuilt, so the
	 * checked state returns to its initial value and earlier listeners are gone.
	 */
	public void setSmallBox(boolean isChecked) {
		_smallBox = isChecked;
		removeAllViews();
		inflateCheckBox();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		flipChecked();
		return false;

	}

}
