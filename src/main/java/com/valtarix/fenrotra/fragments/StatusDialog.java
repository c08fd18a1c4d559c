package com.valtarix.fenrotra.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.R;

/**
 * A result dialog: an icon, a text and a button that closes it. Arguments: STATUS_TEXT (String),
 * STATUS_IMAGE (drawable id, 0 for none) and STATUS_SUCCESS (boolean). However it is closed, the
 * hosting activity, when it implements onDismissDialog, is told the STATUS_SUCCESS value once.
 */
public class StatusDialog extends BaseDialogFragment {

    public static final String STATUS_TEXT = "statusText";
    public static final String STATUS_IMAGE = "statusImage";
    public static final String STATUS_SUCCESS = "statusSuccess";

    /**
     * Implemented by the activities that show this dialog; called after it closes.
     */
    public interface onDismissDialog {
        void dismiss(boolean success);
    }

    private boolean _statusSuccess;
    private boolean _dismissReported;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_dialog, container, false);

        // setWindowConfiguration colours the view's background, which must be a GradientDrawable.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        view.setBackground(background);
        setWindowConfiguration(view);

        Bundle args = getArguments();
        String statusText = null;
        int statusImage = 0;
        if (args != null) {
            statusText = args.getString(STATUS_TEXT);
            statusImage = args.getInt(STATUS_IMAGE, 0);
            _statusSuccess = args.getBoolean(STATUS_SUCCESS, false);
        }

        TextView text = (TextView) view.findViewById(R.id.status_dialog_text);
        text.setText(statusText != null ? statusText : "");

        ImageView icon = (ImageView) view.findViewById(R.id.status_dialog_icon);
        if (statusImage != 0) {
            icon.setImageResource(statusImage);
        } else {
            icon.setVisibility(View.GONE);
        }

        Button closeButton = (Button) view.findViewById(R.id.status_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Runs for the button, Back and a touch outside alike. The dialog view is also dismissed when
     * the activity is recreated (rotation); that case is not reported, since the dialog comes back.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (_dismissReported || activity == null || activity.isChangingConfigurations()) {
            return;
        }
        _dismissReported = true;
        if (activity instanceof onDismissDialog) {
            ((onDismissDialog) activity).dismiss(_statusSuccess);
        }
    }
}
