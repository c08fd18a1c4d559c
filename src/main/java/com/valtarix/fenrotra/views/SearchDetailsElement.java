/*
 * Shows an entity's address block. The constructor inflates its own layout. setData fills address,
 * city, location, phone, entrance and fax, right-aligns the header and passes entity data to the
 * map and navigate buttons; only then does it write the type. setNonStandardData is public, so the
 * type line can also be set on its own.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.utilities.Utilities;

public class SearchDetailsElement extends RelativeLayout
{
    public SearchDetailsElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.searchableDetailsAttributes, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.searchable_details_element, this, true);

        attrArr.recycle();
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


    public void setData(Retrievable r, int entityIcon)
    {
        setStandardData(r, entityIcon);
        setNonStandardData(r);
    }

    public void setNonStandardData(Retrievable r)
    {
        // The type goes into a TextViewElement, the same element type used for the standard
        // fields.
        TextViewElement tv = (TextViewElement) findViewById(R.id.details_type);
        tv.setText(r.getType());
    }

    private void setStandardData(Retrievable r, int entityIcon)
    {
        TextViewElement tve = (TextViewElement) findViewById(R.id.details_address);
        tve.setText(r.getStreetNameAndNumber());

        tve = (TextViewElement) findViewById(R.id.details_city);
        tve.setText(r.city);

        tve = (TextViewElement) findViewById(R.id.details_location);
        tve.setText(r.location);

        tve = (TextViewElement) findViewById(R.id.details_phone);
        tve.setText(r.phone);

        tve = (TextViewElement) findViewById(R.id.details_entrance);
        tve.setText(r.entrance);

        tve = (TextViewElement) findViewById(R.id.details_fax);
        tve.setText(r.fax);

        TextView tv = (TextView) findViewById(R.id.details_header);
        Utilities.rightAlignText(tv);

        MapButtonElement mapButton = (MapButtonElement) findViewById(R.id.details_map_button);
        // The map button receives the entity, display name, address and icon, while the navigate
        // button below receives only the entity.
        mapButton.setBlindText();
        mapButton.setPOSEntityInfo(r.getPOSEntity(), r.getDisplayName(), r.getAddress(), entityIcon);
        
        NavigateButtonElement navigateButton = (NavigateButtonElement) findViewById(R.id.details_navigate_button);
        navigateButton.setBlindText();
        navigateButton.setPOSEntityInfo(r.getPOSEntity());
    }
    
    public MapButtonElement getMapButton()
    {
    	// The button is looked up again on each call; it is the same view that setStandardData
    	// configured.
    	return (MapButtonElement) findViewById(R.id.details_map_button);
    }
}
