/*
 * Shows a modal message box with an optional title and one or more buttons, built from a fixed
 * layout. Callers use the static createMessageDialog overloads, which resolve string ids and
 * construct the dialog on the UI thread. The constructor fills the layout, applies the most
 * recently supplied dismiss listener and shows the dialog at once. The last dialog created is kept
 * in a static field so other code can reach or dismiss it later. Buttons beyond the first are
 * added to the buttons container and get their listeners through setButtonListener.
 */
package com.valtarix.fenrotra.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

public class MessageDialog extends Dialog {
    public static final int BUTTON_TEXT_SIZE = 16;

    /**
     * Holds the last dialog created; each createMessageDialog call replaces it, and all callers
     * share it.
     */
    private static MessageDialog _md;

    /**
     * Set by every createMessageDialog call, to null by the overloads that take no listener, and
     * read once in the constructor.
     */
    private static DialogInterface.OnDismissListener onDismissListener = null;

    public ButtonElement _settingButton;

    private ButtonElement _okButton;

    private MessageDialog(Activity ctx, String message, int headerId, String... buttonText) {
	super(ctx);

	initMessageDialog(ctx, message, headerId, buttonText);

	setOnDismissListener(onDismissListener);
	// Dialogs show themselves here, so callers of createMessageDialog need not call show.
	show();
	setCancelable(true);
	setCanceledOnTouchOutside(false);

	InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
	// _okButton is set by initMessageDialog above, so that call must come first; its window token
	// is used to hide the soft keyboard.
	imm.hideSoftInputFromWindow(_okButton.getWindowToken(), 0);
    }

    private void initMessageDialog(Activity ctx, String message, int headerId, String... buttonText) {
	// requestWindowFeature must be called before setContentView, or Android throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.message_dialog);

	getWindow().setBackgroundDrawableResource(R.drawable.content_screen_borders_with_rounding_white);
	// Build the whole of the message
	TextView messageView = (TextView) this.findViewById(R.id.message_dialog_text);
	messageView.setText(message);
	Utilities.rightAlignText(messageView);

	// Ids of zero or below, such as the -1 callers pass, leave the title container as the layout
	// has it.
	if (headerId > 0) {
	    RelativeLayout titleTextViewContainer = (RelativeLayout) findViewById(R.id.message_dialog_title_container);
	    titleTextViewContainer.setVisibility(View.VISIBLE);
	    TextView titleTextView = (TextView) titleTextViewContainer.findViewById(R.id.message_dialog_title);
	    titleTextView.setText(headerId);
	}
	// the first text goes to the existing button, the rest get new buttons
	if (buttonText.length > 0) {

	    ButtonElement buttonElement = (ButtonElement) findViewById(R.id.message_dialog_button);
	    buttonElement.setText(buttonText[0]);
	    // Example: the texts {"Yes", "No"} put "Yes" on the layout's button and append a new "No"
	    // button, which has no click listener until setButtonListener sets one.
	    for (int i = 1; i < buttonText.length; i++) {
		addButton(ctx, buttonText[i]);
	    }
	}

	// init the OK Button
	_okButton = (ButtonElement) findViewById(R.id.message_dialog_button);
	_okButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		MessageDialog.this.dismiss();
	    }
	});
    }

    public static MessageDialog createMessageDialog(final Context ctx, DialogInterface.OnDismissListener onDismissListener,
	    final String message, final int headerId, final int... buttonTextId) {
	MessageDialog.onDismissListener = onDismissListener;
	// A null or empty id list takes the branch without button texts, leaving the layout's button
	// label unchanged.
	if (buttonTextId != null && buttonTextId.length > 0) {
	    final String[] buttonTexts = new String[buttonTextId.length];
	    for (int i = 0; i < buttonTextId.length; i++) {
		buttonTexts[i] = ctx.getResources().getString(buttonTextId[i]);
	    }

	    ((Activity) ctx).runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    // Should be call in UI thread
		    _md = new MessageDialog((Activity) ctx, message, headerId, buttonTexts);
		}
	    });
	} else {
	    ((Activity) ctx).runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    _md = new MessageDialog((Activity) ctx, message, headerId);
		}
	    });
	}
	return _md;
    }

    public static MessageDialog createMessageDialog(final Context ctx, DialogInterface.OnDismissListener onDismissListener, final int messageId,
	    final int headerId, final int... buttonTextId) {
	return createMessageDialog(ctx, onDismissListener, ctx.getString(messageId), headerId, buttonTextId);
    }

    public static MessageDialog createMessageDialog(final Context ctx, String message, final int headerId, final int... buttonTextId) {
	return createMessageDialog(ctx, null, message, headerId, buttonTextId);
    }

    public static MessageDialog createMessageDialog(final Context ctx, int messageId, final int headerId, final int... buttonTextId) {
	return createMessageDialog(ctx, null, ctx.getResources().getString(messageId), headerId, buttonTextId);
    }

    private void addButton(Context ctx, String text) {
	ButtonElement newButton = new ButtonElement(ctx, null);
	newButton.setText(text);

	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
	// Converts 5 dp to pixels for the current screen, for example 10 px at density 2.0.
	int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
	newButton.setPadding(padding, 0, padding, 0);
	newButton.setGravity(Gravity.CENTER);

	LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.message_dialog_buttons_container);
	buttonsContainer.addView(newButton);
    }

    public void closeDialog() {
	dismiss();
    }

    // set the click listener of the button at the given index
    public void setButtonListener(int buttonIndex, View.OnClickListener listener) {
	LinearLayout container = (LinearLayout) findViewById(R.id.message_dialog_buttons_container);
	// The index counts the children of the buttons container, where buttons from addButton follow
	// any children the layout already has.
	container.getChildAt(buttonIndex).setOnClickListener(listener);
    }

    // Set the gravity of the message text
    public void setTextGravity(int gravity) {
	TextView text = (TextView) findViewById(R.id.message_dialog_text);
	text.setGravity(gravity);
    }

    public void setButtonGravity(int gravity) {
	LinearLayout ll = (LinearLayout) findViewById(R.id.message_dialog_buttons_container);
	ll.setGravity(gravity);
    }

    public void setCheckBox(String text) {
	CheckBoxElement cbe = ((CheckBoxElement) findViewById(R.id.message_dialog_check_box));
	cbe.setVisibility(View.VISIBLE);
	cbe.setText(text);
    }

    /**
     * Returns the most recently created dialog, which may already be dismissed.
     */
    public static MessageDialog getCurrentlyDisplayedDialog() {
	return _md;
    }

    public static void dismissCurrentlyDisplayedDialog() {
	_md.dismiss();
    }
}
