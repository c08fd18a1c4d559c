/*
 * Builds a compound button from an inflated layout: a RelativeLayout acting as the button, a text
 * view inside it and a second text view below it, only one of which is shown. Styled XML
 * attributes are read into fields first. Then initialize applies text, typeface, background and
 * margin, and subclasses may defer that second step. The background resource id kept in
 * _resourceId is later matched by setEnabled to choose a disabled look. A touch listener on the
 * inner button discards a release that comes too soon after the last accepted one. When an
 * alternative background is configured, each accepted release swaps between the two background and
 * text pairs.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.lib.R;

/**
 * A reusable component which represents a multi purposed button in the
 * application
 */
public class ButtonElement extends LinearLayout implements View.OnTouchListener {

	/**
	 * Alpha on the 0 to 255 scale, so 127 is about half opacity; it is applied to the disabled
	 * selector backgrounds.
	 */
	public static final int HALF_TRANSPARENT = 127;
	public static final int TYPE_REGULAR = 1, TYPE_VISUAL = 2;
	/**
	 * Chooses which of the two background and text pairs setBackground() shows; onTouch flips it
	 * and changeBackground sets it.
	 */
	public boolean isAlternativeBackgroundUsed = false;
	/**
	 * Static, so one pair of release times is shared by every ButtonElement instance. Index 0
	 * holds the last accepted release, index 1 the latest one, and -1 means no release yet.
	 */
	private static final long[] lastTapTimes = { -1, -1 };

	/**
	 * The resource ids and the text size use -1 to mean the attribute was not given.
	 */
	protected int _resourceId, textSize, buttonDesc, alternativeButtonDesc, alternativeResourceId;
	protected ColorStateList customButtonTextColor;
	protected boolean fill_parent_width, use_default, isDescBelowIcon,isTextBold;
	protected int marginBottom;
	protected int paddingBTV;
	protected final LinearLayout root;
	protected final RelativeLayout _button;
	protected final TextView _buttonTextView;
	protected final TextView _belowButtonTextView;

	/**
	 * Inflating with attachToRoot returns the parent passed in, so root is this view itself. The
	 * layout from getLayoutId must contain the button, inner text and below-text ids. Attributes
	 * are always read here; with deferConstruction a subclass calls initialize itself once it is
	 * ready.
	 */
	protected ButtonElement(final Context context, AttributeSet attrs,boolean deferConstruction) {

		super(context, attrs);

		root = (LinearLayout) LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		_button = (RelativeLayout) root.findViewById(R.id.button_element_button);
		_buttonTextView = (TextView) _button.findViewById(R.id.button_element_text);
		_belowButtonTextView = (TextView) root.findViewById(R.id.below_button_element_text);
		obtainAttributes(context, attrs);

		if (!deferConstruction)
			initialize(context, attrs);

	}

	public ButtonElement(Context context, AttributeSet attrs) {
		this(context, attrs, false);

	}

	/**
	 * Reads the styled attributes into fields, then recycles the TypedArray. Text size and side
	 * padding are read as plain integers. Bold text and the default background both default to
	 * true.
	 */
	protected void obtainAttributes(Context context, AttributeSet attrs){
		final TypedArray attrArr = context.obtainStyledAttributes(attrs,R.styleable.buttonElementAttributes, 0, 0);
		buttonDesc = attrArr.getResourceId(R.styleable.buttonElementAttributes_button_text, -1);
		alternativeButtonDesc = attrArr.getResourceId(R.styleable.buttonElementAttributes_alternative_button_text, -1);
		textSize = attrArr.getInteger(R.styleable.buttonElementAttributes_button_desc_text_size, -1);
		isTextBold = attrArr.getBoolean(R.styleable.buttonElementAttributes_button_desc_text_is_bold, true);

		customButtonTextColor = attrArr.getColorStateList(R.styleable.buttonElementAttributes_button_text_color_custom_background);
		_resourceId = attrArr.getResourceId(R.styleable.buttonElementAttributes_button_background, -1);
		alternativeResourceId = attrArr.getResourceId(R.styleable.buttonElementAttributes_alternative_button_background, -1);
		fill_parent_width = attrArr.getBoolean(R.styleable.buttonElementAttributes_fill_parent_width, false);
		marginBottom = attrArr.getInt(R.styleable.buttonElementAttributes_margin_bottom, -1);
		paddingBTV = attrArr.getInteger(R.styleable.buttonElementAttributes_sides_padding, 0);
		use_default = attrArr.getBoolean(R.styleable.buttonElementAttributes_use_default_button_background, true);
		isDescBelowIcon = attrArr.getBoolean(R.styleable.buttonElementAttributes_set_text_below, false);
		attrArr.recycle();
	}

	/**
	 * Order matters: setButtonBackground runs after setTextualDescription because, when an
	 * explicit background is given, it calls setBackground(), which writes the text again and may
	 * choose the alternative text. The touch listener goes on the inner button, not on this
	 * layout.
	 */
	protected void initialize(Context context, AttributeSet attrs) {
		setTextualDescription();
		setDescriptionAppearance();
		setButtonBackground(context);
		setBottomMargin();


		_button.setOnTouchListener(this);

	}

	/**
	 * The margin attribute is used as a raw pixel value on the inner button's RelativeLayout
	 * params. A value of 0 is applied; only -1 leaves the layout margin untouched.
	 */
	protected void setBottomMargin() {
		if (marginBottom > -1) {

			final RelativeLayout buttonContainer = (RelativeLayout) findViewById(R.id.button_element_button);
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
			rl.bottomMargin = marginBottom;
			buttonContainer.setLayoutParams(rl);
			buttonContainer.requestLayout();
		}
	}

	/**
	 * With an explicit background attribute, the private setBackground() uses it as is. Otherwise
	 * setBackground(Context, boolean) picks one of the two selectors and stores its id in
	 * _resourceId. The non-default style also gets side padding from the sides_padding attribute
	 * and a small top padding on the root.
	 */
	protected void setButtonBackground(Context context) {

		if (_resourceId != -1)
			setBackground();
		else {
			setBackground(context, use_default);
			if (!use_default) {
				_buttonTextView.setPadding(paddingBTV, 0, paddingBTV, 4);
				root.setPadding(0, 6, 0, 0);
			}
		}
	}

	protected void setDescriptionAppearance() {
		// textSize is in sp, so a value of 14 gives 14sp on both text views.
		if (textSize != -1) {
			_buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			_belowButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		
		if(isTextBold){
			_buttonTextView.setTypeface(null, Typeface.BOLD);
			_belowButtonTextView.setTypeface(null, Typeface.BOLD);
		}
		else {
			_buttonTextView.setTypeface(null, Typeface.NORMAL);
			_belowButtonTextView.setTypeface(null, Typeface.NORMAL);
		}

		if (fill_parent_width)
			_button.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

	}

	protected void setTextualDescription() {
		// Without a text attribute, the search button text is used.
		if (buttonDesc == -1)
			buttonDesc = R.string.search_button_text;
		
		// Only one of the two text views is visible, and the description goes into the one chosen
		// by isDescBelowIcon.
		if(isDescBelowIcon){
			_buttonTextView.setVisibility(View.GONE);
			_belowButtonTextView.setVisibility(View.VISIBLE);
			_belowButtonTextView.setText(buttonDesc);
		}
		else{
			_buttonTextView.setVisibility(View.VISIBLE);
			_belowButtonTextView.setVisibility(View.GONE);
			_buttonTextView.setText(buttonDesc);
		}
	}

	/**
	 * Subclasses may return another layout, which must hold the same view ids.
	 */
	protected int getLayoutId() {
		return R.layout.button_element;
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Click listeners go to the inner button, which also carries the touch listener, so clicks
		// on this layout outside it are not reported.
		_button.setOnClickListener(onClickListener);
	}

	/**
	 * Three outcomes: cond shows the button enabled with the listener attached; otherwise
	 * visibleAlways shows it disabled without attaching the listener; otherwise the inner button
	 * is hidden.
	 */
	public void setOnClickListener(Context context, boolean cond, boolean visibleAlways, final OnClickListener onClickListener) {

		if (cond) {
			setOnClickListener(onClickListener);
			setEnabled(context, true);
			_button.setVisibility(View.VISIBLE);
		}

		else if (visibleAlways) {
			setEnabled(context, false);
			_button.setVisibility(View.VISIBLE);
		} else
			_button.setVisibility(View.GONE);

	}

	@Override
	public void setEnabled(boolean enabled) {
		setEnabled(getContext(), enabled);
	}

	/**
	 * Enabling reloads the drawable whose id is in _resourceId and restores full text opacity.
	 * Disabling swaps in a disabled drawable at half opacity only when _resourceId is one of the
	 * two known selectors. Any other background keeps its drawable, and only the text fades to
	 * alpha 100 of 255.
	 */
	public void setEnabled(Context ctx, boolean enabled) {

		_button.setEnabled(enabled);
		if (enabled) {
			FenrotraApplication.setBackgroundDrawable(_button, ContextCompat.getDrawable(ctx, _resourceId));
			_buttonTextView.setTextColor(_buttonTextView.getTextColors().withAlpha(255));
		} else {
			if (_resourceId == R.drawable.default_button_element_selector) {
				FenrotraApplication.setBackgroundDrawable(_button, ContextCompat.getDrawable(ctx, R.drawable.button_blue_disabled));
				_button.getBackground().setAlpha(HALF_TRANSPARENT);
			} else if (_resourceId == R.drawable.non_default_button_element_selector) {
				FenrotraApplication.setBackgroundDrawable(_button, ContextCompat.getDrawable(ctx, R.drawable.button_light_blue_disabled));
				_button.getBackground().setAlpha(HALF_TRANSPARENT);
				_buttonTextView.setTextColor(_buttonTextView.getTextColors().withAlpha(100));
			}

			else {
				_buttonTextView.setTextColor(_buttonTextView.getTextColors().withAlpha(100));
				Log.d(getClass().getName(), "setEnabled() : Unidentified button detected. Make sure you've entered another else-if clause for this button in this method");
			}

		}

	}

	public void setTextEnabled(boolean enabled) {

	}

	/**
	 * Both text views get the text, so whichever one is visible shows it.
	 */
	public void setText(String buttonDesc) {
		_buttonTextView.setText(buttonDesc);
		_belowButtonTextView.setText(buttonDesc);

	}

	public void setText(int textId) {
		setText(getContext().getString(textId));
	}

	@SuppressWarnings("deprecation")
	protected void setBackground(Context context, boolean use_default) {

		if (use_default) {
			_resourceId = R.drawable.default_button_element_selector;
			_buttonTextView.setTextColor(ContextCompat.getColor(context, R.color.content_text_color));

		} else {
			_resourceId = R.drawable.non_default_button_element_selector;
			_buttonTextView.setTextColor(ContextCompat.getColor(context, R.color.text_blue_color));
		}
		Drawable resource = ContextCompat.getDrawable(context, _resourceId);
		FenrotraApplication.setBackgroundDrawable(_button, resource);
	}

	public void setClickable(boolean isClickable) {
		_button.setClickable(isClickable);

	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (lastTapTimes[0] == -1)
				lastTapTimes[0] = System.currentTimeMillis();
			else {
				lastTapTimes[1] = System.currentTimeMillis();
				if (lastTapTimes[1] - lastTapTimes[0] < 300)
					event.setAction(MotionEvent.ACTION_CANCEL);
				else
					lastTapTimes[0] = lastTapTimes[1];
			}

			if (event.getAction() != MotionEvent.ACTION_CANCEL && alternativeResourceId != -1) {
				isAlternativeBackgroundUsed = isAlternativeBackgroundUsed ? false : true;
				setBackground();
			}
		}
		return false;
	}

	// change background for button

	private void setBackground() {

		// Without an alternative background the main pair is always used; with one,
		// isAlternativeBackgroundUsed picks the pair. The text padding is reset to the side
		// padding with no bottom padding. A custom text color attribute, when given, is applied
		// last.
		int resourceIdToUse, textToUse;
		if (alternativeResourceId == -1) {
			resourceIdToUse = _resourceId;
			textToUse = buttonDesc;
		} else {
			if (isAlternativeBackgroundUsed) {
				resourceIdToUse = alternativeResourceId;
				textToUse = alternativeButtonDesc;
			} else {
				resourceIdToUse = _resourceId;
				textToUse = buttonDesc;
			}

		}
		_button.setBackgroundResource(resourceIdToUse);
		_buttonTextView.setText(textToUse);
		_buttonTextView.setPadding(paddingBTV, 0, paddingBTV, 0);
		_belowButtonTextView.setText(textToUse);
		if (customButtonTextColor != null)
			_buttonTextView.setTextColor(customButtonTextColor);
	}

	/**
	 * Sets the pair directly, without the release timing check that onTouch applies.
	 */
	public void changeBackground(boolean change) {
		isAlternativeBackgroundUsed = change;
		setBackground();
	}
	
	/**
	 * Copies the below-text into the inner text view and shows it at size 1 in a transparent
	 * color, so the text is present in the view but not readable on screen.
	 */
	public void setBlindText(){
		_buttonTextView.setText(_belowButtonTextView.getText());
		_buttonTextView.setTextSize(1);
		_buttonTextView.setVisibility(View.VISIBLE);
		_buttonTextView.setTextColor(Color.TRANSPARENT);
	}

}
