/*
 * Compound search form for doctors. The constructor inflates its layout and attaches pickers to
 * two fields: specialties come from the shared static data manager and clinic types from a string
 * array. It also shows or hides the bottom separator from an XML attribute. A one-shot layout
 * listener then stretches the form when it is shorter than the space below the screen titles.
 * saveState and restoreState pass one Bundle through the same five child fields, so each child
 * reads back what it wrote.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.ContentScreen;
import com.valtarix.fenrotra.MevutachimStaticDataManager;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.interfaces.IRestorable;
import com.valtarix.fenrotra.utilities.Utilities;

public class DoctorSearchElement extends LinearLayout implements IRestorable{

	/**
	 * The context must be a Screen that is also a ContentScreen, since the layout listener casts
	 * it to both to read the title heights.
	 */
	public DoctorSearchElement(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final LinearLayout root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.doctor_search_element, this, true);
		
        // Assumes the static data manager singleton is a MevutachimStaticDataManager; any other
        // subclass fails the cast here.
        MevutachimStaticDataManager sdm = (MevutachimStaticDataManager)StaticDataManager.getInstance();
        final TextFieldElement selector = (TextFieldElement)root.findViewById(R.id.doctor_search_element_specialty_selector);
        Utilities.setDynamicDataSelectorDialog(selector, sdm.getDoctorSpecialties(), R.string.specialty_contents_first_string, R.string.specialty_header,ComboBoxDialog.SEARCH_TYPE_FULL);
        Utilities.setStaticDataSelectorDialog((TextFieldElement)root.findViewById(R.id.doctor_search_element_clinic_type_selector), R.array.clinic_types, R.string.clinic_type_selector_header);
        
        // If bottom_separator_visible is absent, the value is false and the separator stays
        // GONE.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.doctorSearchElementAttributes, 0, 0);
        boolean bottomSeparatorIsVisible = arr.getBoolean(R.styleable.doctorSearchElementAttributes_bottom_separator_visible, false);
        
        ImageView bottomSeparator = (ImageView)root.findViewById(R.id.bottom_separator);
        final TextView bottomWeight = (TextView)root.findViewById(R.id.bottom_weight);
        int visibility = View.GONE;
        if(bottomSeparatorIsVisible){
        	visibility = View.VISIBLE;
        }
        bottomSeparator.setVisibility(visibility);
        // bottom_weight may be absent from the layout, so it is only shown or hidden when it is
        // found.
        if(bottomWeight != null)
        	bottomWeight.setVisibility(visibility); 
        
        // once laid out, stretch the element to most of the screen height below the titles if it is shorter
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                
                
                // Target height is 85% of the screen height minus both title bars, truncated to
                // int; e.g. a 1920 px screen with 150 and 120 px titles gives (1920-150-120)*0.85
                // = 1402 px.
                int shouldBeSizeInPixels = (int)((dm.heightPixels-((Screen)context).getTitleHeight()-((ContentScreen)context).getSecondaryTitleHeight())*0.85);
                int actualSize = root.getHeight();
                
                // Only a shorter form is stretched, and when bottom_weight exists, weight_1 to
                // weight_7 and bottom_weight are also made visible; a form at least that tall
                // keeps its height because lp is reapplied unchanged.
                if(root.getHeight() < shouldBeSizeInPixels){
                	lp.height = shouldBeSizeInPixels;
                	if(bottomWeight != null){
                		((TextView)root.findViewById(R.id.weight_1)).setVisibility(View.VISIBLE);
                		((TextView)root.findViewById(R.id.weight_2)).setVisibility(View.VISIBLE);
                		((TextView)root.findViewById(R.id.weight_3)).setVisibility(View.VISIBLE);
                		((TextView)root.findViewById(R.id.weight_4)).setVisibility(View.VISIBLE);
                		((TextView)root.findViewById(R.id.weight_5)).setVisibility(View.VISIBLE);
                		((TextView)root.findViewById(R.id.weight_6)).setVisibility(View.VISIBLE);
                		((TextView)root.findViewById(R.id.weight_7)).setVisibility(View.VISIBLE);
                		bottomWeight.setVisibility(View.VISIBLE);
                	}
                }else{
                	double inchesWidth = dm.widthPixels/dm.xdpi;
                	double inchesWidthSquared = Math.pow(inchesWidth, 2.0);
                	double inchesHeight = dm.heightPixels/dm.ydpi;
                	double inchesHeightSquared = Math.pow(inchesHeight, 2.0);
                	double sumOfSquares = inchesWidthSquared + inchesHeightSquared;
                	Math.sqrt(sumOfSquares);
                }
                root.setLayoutParams(lp);
                // Removing the listener after the first pass stops the height from being
                // recomputed on every later layout, including the one that setLayoutParams itself
                // triggers.
                DoctorSearchElement.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Recycling after the listener is registered is fine, because the only attribute was
        // already read and the listener never touches arr.
        arr.recycle();
	}

	/**
	 * Each child writes its own entries into the shared Bundle; restoreState visits the same five
	 * children, so a field added here needs a matching line there.
	 */
	@Override
	public void saveState(Bundle objectState) {
		TextFieldElement doctorNameTFE = (TextFieldElement)this.findViewById(R.id.doctor_search_element_doctor_name);
		doctorNameTFE.saveState(objectState);
		
		TextFieldElement doctorSpecialtyTFE = (TextFieldElement)this.findViewById(R.id.doctor_search_element_specialty_selector);
		doctorSpecialtyTFE.saveState(objectState);
		
		TextFieldElement clinicTypeTFE = (TextFieldElement)this.findViewById(R.id.doctor_search_element_clinic_type_selector);
		clinicTypeTFE.saveState(objectState);

		LocationSelector ls = (LocationSelector)this.findViewById(R.id.doctor_search_element_location_selector);
		ls.saveState(objectState);

		TextFieldElement timeSelector = (TextFieldElement)this.findViewById(R.id.doctor_search_element_time_selector);
		timeSelector.saveState(objectState);
	}

	/**
	 * Mirrors saveState child for child and assumes the Bundle was filled by saveState on an
	 * element with the same layout.
	 */
	@Override
	public void restoreState(Bundle objectState) {
		TextFieldElement doctorNameTFE = (TextFieldElement)this.findViewById(R.id.doctor_search_element_doctor_name);
		doctorNameTFE.restoreState(objectState);
		
		TextFieldElement doctorSpecialtyTFE = (TextFieldElement)this.findViewById(R.id.doctor_search_element_specialty_selector);
		doctorSpecialtyTFE.restoreState(objectState);
		
		TextFieldElement clinicTypeTFE = (TextFieldElement)this.findViewById(R.id.doctor_search_element_clinic_type_selector);
		clinicTypeTFE.restoreState(objectState);

		LocationSelector ls = (LocationSelector)this.findViewById(R.id.doctor_search_element_location_selector);
		ls.restoreState(objectState);

		TextFieldElement timeSelector = (TextFieldElement)this.findViewById(R.id.doctor_search_element_time_selector);
		timeSelector.restoreState(objectState);
	}

}
