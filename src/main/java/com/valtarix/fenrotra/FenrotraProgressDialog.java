/*
 * Shows one app-wide modal "please wait" dialog that nested callers share through a static
 * counter. Each create call raises level, each closeDialog lowers it, and only the drop to zero
 * dismisses the dialog. Creation is posted to the UI thread of Screen's current activity. The
 * cancel-button variants set static flags that the dialog constructor reads, and closeDialogForce
 * resets the count and dismisses at once.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.ButtonElement;

public class FenrotraProgressDialog {
    private static Dialog progressDialog = null;
	/**
	 * Count of open nested requests; the dialog is meant to be visible while this is above zero.
	 */
	private static int level = 0;
	private static FenrotraProgressDialogEvent call;
	private static boolean hasCancelButton=false;//for cancel button
	private static boolean hasDisableButton=false;//for disable button

	public interface FenrotraProgressDialogEvent{
		public void callCancelEvent();
	}
	private FenrotraProgressDialog() {
	}
	
	public static void createAndDisplayDialog() {
		final Activity ctx = Screen.getContext();
		// Only the first request builds a dialog and later ones just count. For example, two
		// creates give level 2, and the dialog survives the first closeDialog.
		if(level <= 0) {
			level = 1;
			ctx.runOnUiThread(new Runnable() {
				public void run() {
					// Rechecked on the UI thread so that a dialog closed before this runnable ran
					// is never shown.
					if( level > 0 ){
						progressDialog = new MyDialog(ctx);
						try {
							progressDialog.show();
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
						}catch (NullPointerException ne) {
						}
					}
				}
			});
			
		} else {
			level++;
		}
	}
	
	/**
	 * for cancel button
	 * @param callCancelEvent
	 */
	public static void createAndDisplayDialogWithCancelButton(FenrotraProgressDialogEvent callCancelEvent){
		// The flags are set before createAndDisplayDialog because MyDialog's constructor reads
		// them; call is read only when the button is clicked.
		hasCancelButton =true;
		hasDisableButton = false;
		createAndDisplayDialog();
		call = callCancelEvent;
	}
	
	public static void createAndDisplayDialogWithCancelDisableButton(FenrotraProgressDialogEvent callCancelEvent){
		hasCancelButton =true;
		hasDisableButton = true;
		createAndDisplayDialog();
		call = callCancelEvent;
	}

	public static void closeDialog() {
		if (--level == 0) {
			closeTheDialog();
		}
	}
	
	/**
	 * Decreases the display level without closing the dialog.
	 */
	public static void semiCloseDialog() {
		// Unlike closeDialog, reaching zero here does not dismiss a visible dialog; it stays on
		// screen until closeDialogForce is called.
		level--;
	}
	
	public static void closeDialogForce() {
		level = 0;
		closeTheDialog();
	}
	

	public static boolean shouldDisplayProgressDialog() {
		return level > 0;
	}
	
	/**
	 * The reference is nulled after dismissing, so repeated closes do nothing.
	 */
	private static synchronized void closeTheDialog() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private static class MyDialog extends Dialog{
		
		//for cancel button
		public MyDialog(final Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Without a cancel button, the background depends on whether the doctor application is
			// running.
			if (!hasCancelButton && !StaticDataManager.getInstance().isDoctorApplication()){
				this.getWindow().setBackgroundDrawableResource(R.drawable.please_wait_dialog_insureds);
			} else if (!hasCancelButton && StaticDataManager.getInstance().isDoctorApplication()){
				this.getWindow().setBackgroundDrawableResource(R.drawable.please_wait_dialog_doctors);

			}
			
			setContentView(R.layout.fenrotra_progress_dialog);
			final ButtonElement cancelButton = (ButtonElement)findViewById(R.id.cancel_button);
			if (hasCancelButton) {	
					if (!StaticDataManager.getInstance().isDoctorApplication()){
						this.getWindow().setBackgroundDrawableResource(R.drawable.please_wait_dialog_insureds_with_cancel_button);
					} else{
						this.getWindow().setBackgroundDrawableResource(R.drawable.please_wait_dialog_doctors_with_cancel_button);

					}
				// Clears the flag so the next dialog has no button unless a cancel variant is
				// called again.
				hasCancelButton = false;
				cancelButton.setVisibility(View.VISIBLE);
		        // Plain cancel force-closes the dialog and then notifies. The disable variant only
		        // hides the button and notifies, leaving the dialog open.
		        if (!hasDisableButton){
					cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							closeDialogForce();
							call.callCancelEvent();
						}
					});
				} else {
					cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cancelButton.setVisibility(View.INVISIBLE);
							call.callCancelEvent();
						}
					});
				}
			}
						
					
			((Activity)context).runOnUiThread(new Runnable() {
				
				// Dims the activity behind the dialog to 65%. The enclosing cast requires the
				// context to be an Activity.
				@Override
				public void run() {
					MyDialog.this.getWindow().getAttributes().dimAmount = 0.65f;
					MyDialog.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
				}
			});
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back and menu keys are consumed so the user cannot dismiss the dialog by key.
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			    return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}
}
