/*
 * A title-bar button that starts the About screen from the current Screen activity and supplies
 * its own background selector.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.Intent;

import com.valtarix.fenrotra.AboutScreen;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.lib.R;

public class TitleAboutButton extends TitleButton {

    public TitleAboutButton(Context context) {
        super(context);
    }

    @Override
    protected void titleButtonOnClick() {
        try {
            // If the static context is not a Screen, the cast throws, the stack trace is printed
            // and nothing opens.
            Screen activity = (Screen) Screen.getContext();
            Intent intent = new Intent(activity, AboutScreen.class);
            activity.startActivity(intent);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @Override
    protected int getBackgroundSelector() {
        return R.drawable.about_button_selector;
    }
}
