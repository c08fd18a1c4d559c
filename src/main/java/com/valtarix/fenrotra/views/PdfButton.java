/*
 * A button whose click listeners are wrapped in a connectivity check, plus a helper that hands a
 * PDF URL and file name to Utilities.
 */
package com.valtarix.fenrotra.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

public class PdfButton extends Button {

    public PdfButton(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void callPdfFileFromServer(Activity act, String url, String fileName) {
	Utilities.callPdfFileFromServer(act, url, fileName);
    }

    public void name() {
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
	// shows an error instead of the click action when there is no connection
	super.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		if(!StaticDataManager.getInstance().isConnected)
		    MessageDialog.createMessageDialog(Screen.getContext(), Screen.getContext().getString(R.string.error_connection_unavailable), -1);
		else
		    l.onClick(v);
		
	    }
	});
    }

}
