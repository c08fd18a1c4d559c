/*
 * Base dialog that gives subclasses a shared window look and hides the soft keyboard whenever the
 * dialog is dismissed. Subclasses call setWindowConfiguration with their root view while the
 * dialog exists, because it reads getDialog()'s window. The root view's background must be a
 * GradientDrawable, since it is cast to one and recoloured.
 */
package com.valtarix.fenrotra.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.valtarix.fenrotra.lib.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Call this before the dialog's content is set, for example from onCreateView, because
     * Window.requestFeature throws once content has been added.
     */
    protected void setWindowConfiguration(View view) {

        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dim amount of 0.4 darkens the activity behind the dialog to 40%; it only takes effect
        // because FLAG_DIM_BEHIND is added next.
        window.getAttributes().dimAmount = 0.4f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // make the drawable original not transparent
        GradientDrawable bgShape = (GradientDrawable) view.getBackground();
        bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.default_dialog_dark_blue_color));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden after the dismiss handling in super has run; getView() can be
        // null at that point, and closeSoftKey checks for that.
        super.onDismiss(dialog);
        closeSoftKey();
    }

    /**
     * Uses the window token of the fragment's own view, so this does nothing once that view is
     * gone.
     */
    protected void closeSoftKey() {
        View v = getView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
