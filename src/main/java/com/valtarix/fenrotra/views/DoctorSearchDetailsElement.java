/*
 * Fills the clinic name and clinic type rows of a search details element from a Doctor record, and
 * shows the divider image as soon as the element is built.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.Retrievable;

public class DoctorSearchDetailsElement extends SearchDetailsElement{	
	public DoctorSearchDetailsElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		((ImageView)this.findViewById(R.id.divider)).setVisibility(VISIBLE);
	}

	/**
	 * The item passed in must be a Doctor; any other Retrievable fails the cast here.
	 */
	@Override
	public void setNonStandardData(Retrievable dataItem) {
		((TextViewElement)findViewById(R.id.clinic_name)).setText(((Doctor)dataItem).clinicName);
		((TextViewElement)findViewById(R.id.clinic_type)).setText(((Doctor)dataItem).clinicType);
		
	}
}
