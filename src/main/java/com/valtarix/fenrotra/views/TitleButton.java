/*
 * Abstract base for title-bar buttons. The constructor sets the subclass's background and
 * wrap-content LinearLayout params, then routes every click to titleButtonOnClick.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class TitleButton extends Button implements android.view.View.OnClickListener {

    public TitleButton(Context context) {
        super(context);

        // getBackgroundSelector runs during this superclass constructor, before subclass fields
        // are initialized, so overrides must not rely on them.
        setBackgroundResource(getBackgroundSelector());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOnClickListener(this);

        // The ButtonElement, built with null attributes, serves only as the touch listener and is
        // never added to a layout.
        ButtonElement be = new ButtonElement(context, null);
        setOnTouchListener(be);
    }

    public void onClick(View v) {
        titleButtonOnClick();
    }

    protected abstract void titleButtonOnClick();

    protected abstract int getBackgroundSelector();
}
