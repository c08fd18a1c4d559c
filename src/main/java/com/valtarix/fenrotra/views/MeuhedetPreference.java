/*
 * A checkbox preference whose title and summary are right-aligned on every bind. When the
 * preference_summary_need_swap attribute is set, the summary's gravity then follows the stored
 * swap-language-direction setting.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.Utilities;

public class MeuhedetPreference extends CheckBoxPreference {
    
    private final boolean needSwap; 
    
    public MeuhedetPreference(Context context, AttributeSet attrs) {
	super(context, attrs);

	TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.preferenceAttributes, 0, 0);
	// Read once at construction and false when the attribute is absent; the array must be recycled
	// afterwards.
	needSwap = attrArr.getBoolean(R.styleable.preferenceAttributes_preference_summary_need_swap, false);
	attrArr.recycle();
    }

    @Override
    public void onBindView(View view) {
	super.onBindView(view);


	TextView summaryTV = (TextView) view.findViewById(android.R.id.summary);
	Utilities.rightAlignText((TextView) view.findViewById(android.R.id.title));
	
	Utilities.rightAlignText(summaryTV);
	if(needSwap)
	    swapDirection(summaryTV);
    }
    
    private void swapDirection(TextView view){
	// With swap on the summary is right-aligned and vertically centred; with swap off it is only
	// vertically centred, which replaces the alignment set just before.
	if (PreferencesAccessor.getInstance().getSwapLanguageDirection())
	    view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	else
	    view.setGravity(Gravity.CENTER_VERTICAL);
    }
}
