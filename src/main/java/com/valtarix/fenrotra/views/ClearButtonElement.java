/*
 * Clear button that, when clicked, resets every clearable component on the hosting screen. The
 * parent constructor runs fully first, and this one then replaces the text and background. The
 * element works only inside a ContentScreen and throws otherwise. The click walks the screen's
 * view tree: components implementing IClearComponent are reset, other view groups are searched,
 * and inside a radio group the first radio button found is checked.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtarix.fenrotra.ContentScreen;
import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.interfaces.IClearComponent;

/**
 * In order for a component to be cleared, it must implement the custom
 * IClearComponent interface
 */
public class ClearButtonElement extends ButtonElement {

	@SuppressWarnings("deprecation")
	public ClearButtonElement(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		TypedArray attrArr = context.obtainStyledAttributes(attrs,R.styleable.buttonElementAttributes, 0, 0);

		super.setText(context.getString(R.string.clear_button_text));
		FenrotraApplication.setBackgroundDrawable(_button, context.getResources().getDrawable(R.drawable.reversed_default_button_element_selector));

		// Construction fails with an exception when the host context is not a ContentScreen,
		// because the click handler reads that screen's root.
		if (!(context instanceof ContentScreen)) {
			Log.d(getClass().getName(), "Constructor : The layout entity which contains this ClearButtonElement isn't supported. Make sure to add an appropriate if clause for this layout entity here");
			attrArr.recycle();
			throw new Exception();
		}

		super.setOnClickListener(new OnClickListener() {
			ViewGroup root;
			boolean radioGroupDetected=false;

			@Override
			public void onClick(View v) {
				// The screen root is looked up on the first click and kept for later ones.
				if (root == null)
					root = ((ContentScreen) context)._specificScreenRoot;
				clearTopMostLevel(root);
			}

			// Depth-first walk: an IClearComponent is reset and not searched further. Entering a
			// RadioGroup sets the flag, and the first RadioButton seen afterwards is checked and
			// clears the flag. For a group holding buttons A, B and C, A ends up checked.
			private void clearTopMostLevel(ViewGroup root) {

				int numOfChildren = root.getChildCount();
				for (int i = 0; i < numOfChildren; i++) {
					View child = root.getChildAt(i);

					if (child instanceof IClearComponent)
						((IClearComponent) child).initComponent();
					else if (child instanceof ViewGroup) {
						if(child instanceof RadioGroup)
							radioGroupDetected = true;
						clearTopMostLevel((ViewGroup) child);
					}
					else if(child instanceof RadioButton && radioGroupDetected){
						radioGroupDetected = false;
						((RadioButton)child).setChecked(true);
					}
				}

			}
		});

		attrArr.recycle();

	}

}
