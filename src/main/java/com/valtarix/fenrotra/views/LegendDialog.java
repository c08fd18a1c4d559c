/*
 * Shows a title-less legend dialog pinned to the top-right corner, offset by 7% of the display
 * size, with a darker dim behind it. The caller's layout is inflated into its content area, and an
 * X button dismisses it. The context must be an Activity, because it is cast to one to read the
 * display size.
 */
package com.valtarix.fenrotra.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valtarix.fenrotra.lib.R;

public class LegendDialog extends Dialog {

    public LegendDialog(Context context, int theme, int contentLayout) {
        super(context, theme);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.basic_legend_dialog);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP | Gravity.RIGHT;

        // offsets of 7% of the display height and width
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Integer arithmetic: a 1920-pixel-high display gives 13440 / 100 = 134 pixels.
        wlp.y = (dm.heightPixels * 7) / 100;
        wlp.x = (dm.widthPixels * 7) / 100;
        wlp.dimAmount = 0.65f; //dim the background transparency a little more
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(wlp);


        ViewGroup layout = (ViewGroup) findViewById(R.id.content_legend_layout);
        ViewGroup mainContent = (ViewGroup) getLayoutInflater().inflate(contentLayout, null);
        layout.addView(mainContent);

        Button xButton = (Button) findViewById(R.id.legend_x_icon);
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setBackgroundDrawableResource(R.drawable.legend_bg);
    }
}
