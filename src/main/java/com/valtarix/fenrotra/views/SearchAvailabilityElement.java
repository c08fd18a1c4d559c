/*
 * A layout that shows an entity's availability and day remarks. The constructor inflates its own
 * layout and fills the prompt from an XML attribute. setData writes the availability text built
 * from r.days and hides the root when that text is empty. It then fills the remarks through the
 * nested notes element, hides that element's divider, and reports whether anything is left to
 * show.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.utilities.Utilities;

/**
 * Views related to search-able
 */

public class SearchAvailabilityElement extends RelativeLayout
{
    public SearchAvailabilityElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.searchableAvailabilityAttributes, 0, 0);
    
        // Inflation must come before the view lookup in setTextViewText, and the attribute array
        // is read before it is recycled.
        LayoutInflater.from(context).inflate(R.layout.searchable_availability_element, this, true);
        setTextViewText(attrArr, R.styleable.searchableAvailabilityAttributes_availability_prompt, R.id.availability_prompt);
    
        attrArr.recycle();
    }

    private void setTextViewText(TypedArray attrArr, int styleableAttrId, int textViewId)
    {
        String text = attrArr.getString(styleableAttrId);
        if (text == null)
        {
            // A missing attribute leaves the prompt blank instead of passing null to the view.
            text = "";
            Log.d(getClass().getName(), "setTextViewText() : No text has been set. Setting empty string as default text");
        }

        TextView tv = (TextView) findViewById(textViewId);
        tv.setText(text);
    }


    public void setTextViewText(Context ctx, int textId, int textViewId)
    {
        // Resolves the string resource and only logs when no view has the given id.
        String text = ctx.getString(textId);
        TextView tv = (TextView) findViewById(textViewId);
        if (tv != null)
        {
            tv.setText(text);
        }
        else
        {
            Log.d(getClass().getName(), "setTextViewText() : Unidentified TextView");
        }
    }

    /**
     * Sets the availability text (hides it if empty) and the day remarks
     * @param r
     * @param li
     * @return True if there is any data to show
     */
    public boolean setData(Retrievable r, LayoutInflater li)
    {
    	String text = "";
    	TextView tv = (TextView) findViewById(R.id.availability);
    	text = getAvailability(r);
    	if(!text.equals(""))
    	{
    		tv.setText(text);
    	}
    	else //Hide
    	{
    		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
    		// The root is hidden only when getAvailability returned "", which happens when r.days
    		// is empty or its first entry is null.
    		root.setVisibility(View.GONE);
    	}
    	SearchNotesElement sne = (SearchNotesElement) findViewById(R.id.days_remarks_container);
    	boolean remarksSet = sne.setRemarks(r.daysRemarks, li);
    	ImageView divider = (ImageView) sne.findViewById(R.id.divider);
    	divider.setVisibility(View.GONE);
    	
    	Utilities.rightAlignText(tv);
    	
    	// True if either availability text or remarks were set.
    	return (!text.equals("") || remarksSet);
    }
    
    private String getAvailability(Retrievable r)
    {
    	StringBuilder  details = new StringBuilder("");
        int sectionIndex = 0;
        // Stops at the end of the array or at the first null, so entries after a null are skipped.
        // Each day adds its space-separated tokens, each followed by a space, then a line
        // separator. For {"Sun 08:00", null, "Mon"} the result is "Sun 08:00 " plus one line
        // separator.
        while (sectionIndex < r.days.length && r.days[sectionIndex] != null)
        {
        	String[] dayData = r.days[sectionIndex].split(" ");
        	for(String aDayData : dayData)
        	{
        		details.append(aDayData).append(" ");
        	}
        	details.append(System.getProperty("line.separator"));
        	sectionIndex++;
        }
    	return details.toString();
    }
}
