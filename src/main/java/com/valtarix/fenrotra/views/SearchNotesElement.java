/*
 * A vertical list of note rows with an optional prompt and a divider, all inflated into this view
 * from one layout. The constructor reads whether the prompt may show, and setRemarks then fills
 * the rows, so it must run after construction.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.utilities.Utilities;

public class SearchNotesElement extends LinearLayout {

	/**
	 * Set from the prompt_visible layout attribute, true when the attribute is absent, and read
	 * only by setRemarks.
	 */
	private boolean _promptVisible = true;

	private static final boolean PROMPT_VISIBLE_DEFAULT_VALUE = true;

	public SearchNotesElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.searchableNotesAttributes, 0, 0);

		LayoutInflater.from(context).inflate(R.layout.searchable_notes_element, this, true);
		_promptVisible = attrArr.getBoolean(R.styleable.searchableNotesAttributes_prompt_visible, PROMPT_VISIBLE_DEFAULT_VALUE);
		attrArr.recycle();
	}

	public boolean setRemarks(String[] notes, LayoutInflater li) {
		boolean result;
		// notes must hold at least one element; a null first entry means there are no notes, so
		// the divider is hidden and false is returned.
		if (notes[0] == null) {
			result = false;
			View v = findViewById(R.id.divider);
			v.setVisibility(View.GONE);// This makes divider invisible
		} else {
			LinearLayout remarksContainer = (LinearLayout) findViewById(R.id.notes_container);
			int remarksCount = 0;
			if (notes[0] != null) {// prompt is shown only if there's at
									// least a note and it is enabled
				if (_promptVisible) {
					TextView prompt = (TextView) findViewById(R.id.general_notes_prompt);
					prompt.setVisibility(View.VISIBLE);
				}
			}
			// Rows are added in order until the first null, so {"a","b",null,"c"} yields two rows
			// and "c" is never shown.
			while (remarksCount < notes.length) {
				if (notes[remarksCount] != null) {
					RelativeLayout remark = (RelativeLayout) li.inflate(R.layout.searchable_details_remarks_item, null);
					TextView remarkText = (TextView) remark.findViewById(R.id.remark);
					remarkText.setText(notes[remarksCount]);

					Utilities.rightAlignText(remarkText);
					remarksCount++;
					remarksContainer.addView(remark);
				} else
					break;

			}
			result = true;
		}
		return result;
	}

}
