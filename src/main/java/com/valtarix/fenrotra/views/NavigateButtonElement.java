/*
 * A button labelled with the navigate string that, when clicked, starts navigation through
 * MapsViewer to the point of sale set by setPOSEntityInfo.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.entities.POSEntityInfo;

public class NavigateButtonElement extends ButtonElement {
    private POSEntityInfo	_locInfo;

    public NavigateButtonElement(Context context, AttributeSet attrs) {
	super(context, attrs);
	super.setText(context.getString(R.string.navigate_button));
	_button.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// _locInfo is read at click time, so setPOSEntityInfo must have been called first.
		MapsViewer.navigateByCoordinatesOrAddress(NavigateButtonElement.this.getContext(), _locInfo);
	    }
	});

    }

    public void setPOSEntityInfo(POSEntityInfo locInfo) {
    	_locInfo = locInfo;
    	// INVISIBLE keeps the button's space in the layout when there is nothing to navigate to.
    	setVisibility(_locInfo.hasInfo() ? View.VISIBLE : View.INVISIBLE);
    }
}
