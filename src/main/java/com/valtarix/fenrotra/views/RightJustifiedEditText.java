/*
 * Shows a default text while logically empty. The first typed character replaces that default
 * entirely, and getText reports "" until real input exists.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A custom EditText which shows a default text while empty; the first
 * typed character replaces the default text.
 */

public class RightJustifiedEditText extends EditText {

	boolean isEmpty = true;
	String saveChars;
	String initialValue = "";

	public RightJustifiedEditText(Context context) {
		super(context);
		init();
	}

	public RightJustifiedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RightJustifiedEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setText(initialValue, TextView.BufferType.EDITABLE);

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isEmpty && count > 0) {
					// Keeps only the first inserted character, taken at the edit position, for
					// afterTextChanged to use.
					saveChars = s.toString().substring(start, start + 1);
				} else {
					saveChars = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable value) {
				if (isEmpty) {
					String typed = saveChars;
					// isEmpty is cleared before clear and append, because they fire this watcher
					// again and would otherwise repeat the replacement.
					isEmpty = false;
					if (value.length() > 0) {
						value.clear();
					}
					value.append(typed);
				}
			}

		});

	}

	public void setDefault(String text) {
		initialValue = text;
		if (super.getText().toString().equals("")) {
			// isEmpty is false during the set so the watcher leaves the default alone, then true
			// again so it counts as empty. super.getText is used because the override reports ""
			// while empty.
			isEmpty = false;
			super.setText(text);
			isEmpty = true;
		}
	}

	public void setText(String text) {
		if (text == null || text.equals("")) {
			super.setText(initialValue);
			isEmpty = true;
		} else {
			isEmpty = false;
			super.setText(text);
		}
	}

	@Override
	public Editable getText() {
		// A new empty Editable is returned while the default shows, so callers never read it as
		// input.
		return isEmpty ? Editable.Factory.getInstance().newEditable("")
				: super.getText();
	}

	public void clearText() {
		setText(null);
	}
}
