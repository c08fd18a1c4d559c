/*
 * A compound view that shows a description label beside a value text, configured from XML
 * attributes. The constructor inflates its layout into itself, reads every attribute into the two
 * text views and recycles the attribute array last. Afterwards, setText shows the whole element,
 * or hides it when the value is empty and hiding is enabled. The other setters change the label or
 * the color of both views after construction.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewElement extends LinearLayout implements View.OnKeyListener {
	private final TextView _description;
	private EllipsizingTextView _value;
	
	private boolean _hideWhenEmpty;

	public TextViewElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The styled attribute array is read throughout the constructor and recycled only at its
		// end, so every attribute read must stay above that recycle call.
		TypedArray attrArr = context.obtainStyledAttributes(attrs,R.styleable.textViewElementAttributes,0,0);
		
		// With a parent and attachToRoot set to true, inflate returns that parent, so root is this
		// element and the padding set below applies to the element itself.
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text_view_element, this, true);
		
		_description = (TextView) root.findViewById(R.id.text_view_element_description);
		
		String text = attrArr.getString(R.styleable.textViewElementAttributes_description);
		if (text == null)
			text = "";

		setWidth(attrArr, _description, R.styleable.textViewElementAttributes_description_width);
		_description.setText(text);
		_hideWhenEmpty = attrArr.getBoolean(R.styleable.textViewElementAttributes_hide_when_empty, true);
		
		_value = (EllipsizingTextView) root.findViewById(R.id.text_view_element_value);
		_hideWhenEmpty = attrArr.getBoolean(R.styleable.textViewElementAttributes_hide_when_empty, true);
		_value = (EllipsizingTextView) root.findViewById(R.id.text_view_element_value);
		text = attrArr.getString(R.styleable.textViewElementAttributes_value);
		if (text == null)
			text = "";
		// max_lines defaults to 2, and zero or a negative value means unlimited lines.
		int maxLines = attrArr.getInt(R.styleable.textViewElementAttributes_max_lines, 2);
		if (maxLines > 0)
			_value.setMaxLines(maxLines);
		else
			_value.setMaxLines(Integer.MAX_VALUE);
			
		// Going through setText applies the hide rule at once, so with the default hide_when_empty
		// of true and no value attribute the element starts GONE.
		setText(text);

		// One size, in sp with a default of 13, is shared by the label and the value.
		float size = attrArr.getFloat(R.styleable.textViewElementAttributes_text_view_size, 13);
		_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		// A color of -1 is treated as no color given, so both views keep the colors from the
		// layout.
		int color = attrArr.getColor(R.styleable.textViewElementAttributes_text_color, -1);
		if (color != -1) {
			_description.setTextColor(color);
			_value.setTextColor(color);
		}
		// The padding is read as a plain integer and passed to setPadding, so it counts raw pixels
		// on all four sides.
		int element_padding = attrArr.getInt(R.styleable.textViewElementAttributes_element_padding, 5);
		root.setPadding(element_padding, element_padding, element_padding, element_padding);
		
		boolean alignToLeft = attrArr.getBoolean(R.styleable.textViewElementAttributes_align_left, false);
		// The cast in setWidth and these RelativeLayout rules assume both text views sit in a
		// RelativeLayout. Here the value is pinned to the parent's left on the label's baseline,
		// and the label is placed to its right, which swaps their order.
		if (alignToLeft) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BASELINE,R.id.text_view_element_description);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			_value.setLayoutParams(lp);

			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF,R.id.text_view_element_value);
			_description.setLayoutParams(lp);
		}
			
		Utilities.rightAlignText(_description);
		Utilities.rightAlignText(_value);
		
		boolean isPromptBold = attrArr.getBoolean(R.styleable.textViewElementAttributes_is_prompt_bold, true);
		// The bold setting of the prompt is only touched when the attribute is false.
		if (!isPromptBold)
			_description.setTypeface(null, Typeface.NORMAL);
		
		boolean isValueBold = attrArr.getBoolean(R.styleable.textViewElementAttributes_is_value_bold, false);
		if (isValueBold)
			_value.setTypeface(null, Typeface.BOLD);
		
		attrArr.recycle();
	}

	/**
	 * Splits the width string into runs of digits, upper-case letters or lower-case letters, then
	 * treats the first run as the number and the second as the unit. For example, "120dp" becomes
	 * ["120","dp"] and is converted through the display metrics, "80px" gives 80 pixels directly,
	 * and "100" with no unit counts as dp. Any other unit leaves pixels at 0, so the width becomes
	 * 0.
	 */
	private void setWidth(TypedArray attrArr, TextView view, int widthAttribute) {
		String width = attrArr.getString(widthAttribute);
		if (width != null) {
			Pattern VALID_PATTERN = Pattern.compile("[0-9]+|[A-Z]+|[a-z]+");

			Matcher matcher = VALID_PATTERN.matcher(width);
			ArrayList<String> widthSplit = new ArrayList<String>();
			while (matcher.find())
				widthSplit.add(matcher.group());
			
			int widthNum = Integer.valueOf(widthSplit.get(0));
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
			float pixels = 0;
			if (widthSplit.size() > 1 && widthSplit.get(1).equals("px")) {
				pixels = widthNum;
			}
			else {
				int complexUnitType = -1;
				if (widthSplit.size() == 1 || widthSplit.get(1).equals("dip") || widthSplit.get(1).equals("dp"))
					complexUnitType = TypedValue.COMPLEX_UNIT_DIP;
				else if (widthSplit.get(1).equals("sp"))
					complexUnitType = TypedValue.COMPLEX_UNIT_SP;
				if (complexUnitType != -1)
					pixels = TypedValue.applyDimension(complexUnitType, widthNum, getResources().getDisplayMetrics());
			}
			params.width = (int) pixels;
			view.setLayoutParams(params);
		}
	}

	/**
	 * Returning false leaves each key event unconsumed, so normal key handling continues.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * stateWhenHidden goes straight to setVisibility, so it is meant to be INVISIBLE or GONE. A
	 * null or "" text hides the element only when _hideWhenEmpty is set; any other text makes it
	 * VISIBLE again.
	 */
	public void setText(String text, int stateWhenHidden) {
		_value.setText(text);
		if (_hideWhenEmpty && (text == null || text.equals("")))
			setVisibility(stateWhenHidden);
		else
			setVisibility(View.VISIBLE);
	}

	/**
	 * Defaults to GONE, so a hidden element takes no layout space.
	 */
	public void setText(String text) {
		setText(text, View.GONE);
	}
	
	public void addEllipsizeListener(EllipsizingTextView.EllipsizeListener listener) {
		_value.addEllipsizeListener(listener);
	}
	
	public void setDescription(String text) {
		_description.setText(text);
	}

	public void setDescription(int stringResourceId) {
		_description.setText(getResources().getString(stringResourceId));
	}

	public void setTextViewTextColor(int color) {
		_description.setTextColor(color);
		_value.setTextColor(color);
	}

	/**
	 * Reports whether the value view currently cuts its text short, as tracked by
	 * EllipsizingTextView.
	 */
	public boolean textIsEllipsized() {
		return _value.isEllipsized();
	}
}
