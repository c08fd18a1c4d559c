/*
 * Abstract button with a title text view; its background and title come from subclass hooks called
 * in the constructor. The element registers itself as the inner button's click listener. Each
 * click runs buttonClicked and then, when both an alternative background and an alternative title
 * are supplied, toggles between the two pairs. A touch listener applies the same 300 ms release
 * filter as ButtonElement, with its own static times shared by all instances of this class.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.R;

/**
 * A reusable component which represents a multi purposed button in the
 * application
 */
public abstract class ButtonWithTextElement extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

	protected final Button _button;
	protected final TextView _buttonTitle;
	private static final int HALF_TRANSPARENT = 127;
	/**
	 * Shared across every instance: index 0 is the last accepted release, and -1 means none yet.
	 */
	private static final long[] lastTapTimes = { -1, -1 };
	/**
	 * The alternative ids stay -1 unless a subclass overrides the hooks, and toggling needs both
	 * to be set.
	 */
	private int resourceId = -1, alternativeResourceId = -1, titleId = -1, alternativeTitleId = -1;
	private boolean alternativeResourceUsed = false;

	public ButtonWithTextElement(final Context context, AttributeSet attrs) {

		super(context, attrs);

		final TypedArray attrArr = context.obtainStyledAttributes(attrs,R.styleable.buttonElementAttributes, 0, 0);

		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.button_with_text_element, this, true);

		_button = (Button) root.findViewById(R.id.button_with_text_element_button);
		_buttonTitle = (TextView) root.findViewById(R.id.button_title);

		resourceId = getBackgroundResource();
		alternativeResourceId = getAlternativeBackgroundResource();
		titleId = getTitle();
		alternativeTitleId = getAlternativeTitle();
		
		_button.setBackgroundResource(resourceId);
		_buttonTitle.setText(titleId);
		boolean fill_parent_width = attrArr.getBoolean(R.styleable.buttonElementAttributes_fill_parent_width, false);

		if (fill_parent_width)
			_button.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

		_button.setOnTouchListener(this);
		// Goes through the override below, so the inner button gets this as its listener. Calling
		// setOnClickListener later replaces it and stops both buttonClicked and the toggling.
		setOnClickListener(this);

		attrArr.recycle();

	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		_button.setOnClickListener(onClickListener);
	}

	public void setOnClickListener(Context context, boolean cond, boolean visibleAlways, final OnClickListener onClickListener) {

		// cond attaches the listener and enables the button; otherwise visibleAlways shows it
		// disabled; otherwise the button is hidden.
		if (cond) {
			setOnClickListener(onClickListener);
			setEnabled(true);
			_button.setVisibility(View.VISIBLE);
		}

		else if (visibleAlways) {
			setEnabled(false);
			_button.setVisibility(View.VISIBLE);
		} else
			_button.setVisibility(View.GONE);

	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the default selector background changes opacity. Disabling leaves the title color
		// as it is, while enabling restores full title opacity.
		_button.setEnabled(enabled);
		if (enabled) {
			_buttonTitle.setTextColor(_buttonTitle.getTextColors().withAlpha(255));
			if (resourceId == R.drawable.default_button_element_selector)
				_button.getBackground().setAlpha(255);
		}

		else if (resourceId == R.drawable.default_button_element_selector) {
			_button.getBackground().setAlpha(HALF_TRANSPARENT);
		}

	}

	protected abstract int getBackgroundResource();

	/**
	 * Returning -1, as the default does, means there is no alternative state.
	 */
	protected int getAlternativeBackgroundResource() {
		return -1;
	}

	protected abstract int getTitle();

	protected int getAlternativeTitle() {
		return -1;
	}

	public void setText(String text) {
		_buttonTitle.setText(text);
	}

	protected abstract void buttonClicked();

	public void setClickable(boolean isClickable) {
		_button.setClickable(isClickable);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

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

		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Subclass work runs before the background and title switch.
		buttonClicked();

		if (alternativeResourceId > -1 && alternativeTitleId > -1)
			if (alternativeResourceUsed) {
				alternativeResourceUsed = false;
				_button.setBackgroundResource(resourceId);
				_buttonTitle.setText(titleId);
			} else {
				alternativeResourceUsed = true;
				_button.setBackgroundResource(alternativeResourceId);
				_buttonTitle.setText(alternativeTitleId);
			}

	}

}
