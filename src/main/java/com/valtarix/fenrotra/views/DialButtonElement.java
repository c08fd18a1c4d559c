/*
 * A button labelled with the dial_button string that opens the phone's dial screen for a given
 * number. Each call to setOnClickListener checks canDial: if it is set, the button is enabled and
 * gets a dial handler; if not, the button is disabled and no handler is installed. In the doctor
 * application the stored phone prefix is put before the number. A missing dialer activity is
 * logged rather than thrown.
 */
package com.valtarix.fenrotra.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.Utilities;

public class DialButtonElement extends ButtonElement
{
	public DialButtonElement(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setText(context.getString(R.string.dial_button));
	}

	public void setOnClickListener(final Activity context, final String phone, final boolean visibleAlways)
	{
		final StaticDataManager sdm = StaticDataManager.getInstance();

		if(sdm.canDial)
		{
			_button.setEnabled(true);
			// Passes whether a phone number exists to the base setter, along with visibleAlways
			// and the dial handler.
			super.setOnClickListener(context, phone != null, visibleAlways, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						String phoneToDial;
						if(sdm.isDoctorApplication())
							phoneToDial = PreferencesAccessor.getInstance().getPhonePrefix() + phone;
						else
							phoneToDial = "" + phone;
						Utilities.displayDialScreen(context, phoneToDial);
					}
					catch(ActivityNotFoundException anfe)
					{
						Log.d(getClass().getName(), "setOnClickListener() : failed to dial to phone: " + phone);
					}
				}
			});
		}
		else
		{
			_button.setEnabled(false);
		}
	}
}
