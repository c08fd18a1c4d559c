/*
 * Static helpers shared across the app's screens: text fitting and alignment driven by a stored
 * language-direction preference, selector and message dialogs, intents for dialing, the update
 * page and PDF viewing, unit conversions and a day-difference parser. The PDF path registers a
 * download-complete receiver, enqueues a DownloadManager request on the UI thread, saves the
 * returned id in private preferences and shows a cancellable progress dialog; the receiver later
 * reads that id back to check the status and open the file. onPause stores a timestamp in the
 * application object and onResume compares against it to decide whether to log out and return to
 * the main screen.
 */
package com.valtarix.fenrotra.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.FenrotraProgressDialog;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.StaticDataEntity;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.views.ComboBoxDialog;
import com.valtarix.fenrotra.views.DatePickerElement;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.StaticDataDialog;
import com.valtarix.fenrotra.views.TextFieldElement;
import com.valtarix.fenrotra.views.TextViewElement;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utilities
{
	/**
	 * Prefixed to text by concatHebrewOrderChar when the static data reports no Hebrew support.
	 */
	public static final char ESCAPE_CHAR = 8207;
	/**
	 * Activity class returned by getAncestorActivity; while it is null, the application's main
	 * screen class is returned instead.
	 */
	private static Class<? extends Activity> _ancestorActivity;
	public static final long SECONDS_IN_TEN_MINUTES = 600L;
	/**
	 * Set true by returnToMainScreenActivity and cleared at the start of every onResume call, so
	 * it stays true only between a redirect and the next resume.
	 */
	public static boolean _returningToMainScreenActivity = false;
	
	public static final String PDF_APP_PACKAGE_NAME = "pdf.reader";
	/**
	 * Name of the private SharedPreferences file that holds the last enqueued download id under
	 * PDF_REFERENCE_ID.
	 */
	private static final String PDF_ID = "pdfId";
	public static final String PDF_REFERENCE_ID = "pdf_reader_app";

	/**
	 * Only the receiver from the most recent callPdfFileFromServer call is kept here; both its own
	 * onReceive and the cancel handler unregister it through this field.
	 */
	private static BroadcastReceiver onComplete;

	/**
	 * Sets the starting size, then lowers it by one unit at a time while TextUtils.ellipsize
	 * returns a different object than the text, meaning the text would be cut at availableWidth,
	 * and stops once the size is no longer above minimumTextSize. For example, starting at 20 with
	 * a minimum of 12, at most eight steps run and the size ends between 12 and 20.
	 */
	public static void shrinkTextToFit(float availableWidth, TextView textView, float startingTextSize, float minimumTextSize)
	{
		float textSize;
		CharSequence text = textView.getText();
		textSize = startingTextSize;
		textView.setTextSize(startingTextSize);

		// keep shrinking while the text still gets ellipsized
		while( text != TextUtils.ellipsize(text, textView.getPaint(), availableWidth, TextUtils.TruncateAt.END) && textSize > minimumTextSize )
		{
			textSize--;
			textView.setTextSize(textSize);
		}
	}

	/**
	 * A missing view is skipped, and a null string is shown as empty text.
	 */
	static public void setData(View parent, int textViewId, String data)
	{
		TextView tv = (TextView) parent.findViewById(textViewId);
		if( tv != null )
		{
			tv.setText(data == null ? "" : data);
		}
	}

	public static void setAncestorActivity(Class<? extends Activity> ancestorActivity)
	{
		_ancestorActivity = ancestorActivity;
	}

	/**
	 * The fallback goes through Screen.getContext(), so it depends on that call returning an
	 * activity whose application is a FenrotraApplication.
	 */
	public static Class<? extends Activity> getAncestorActivity()
	{
		Class<? extends Activity> ret = _ancestorActivity;
		// as fallback set main screen activity in case an ancestor activity wasn't set
		if( ret == null )
		{
			ret = (Class<? extends Activity>) ((FenrotraApplication) Screen.getContext().getApplication()).getMainScreenClass();
		}

		return ret;
	}
	
	/**
	 * Turns the entities into display strings through StaticDataManager.getDialogData and attaches
	 * a ComboBoxDialog to the field; searchType and the first-entry string are passed straight to
	 * the dialog.
	 */
	public static void setDynamicDataSelectorDialog(TextFieldElement selector, StaticDataEntity values[], int dialogFirstStringId, int dialogHeaderId, int searchType)
	{
		Activity ctx = Screen.getContext();
		StaticDataManager manager = StaticDataManager.getInstance();
		List<String> valuesList = manager.getDialogData(values);

		String headerText = ctx.getResources().getString(dialogHeaderId);
		ComboBoxDialog cbd = new ComboBoxDialog(ctx, valuesList, headerText, selector, searchType, ctx.getResources().getString(dialogFirstStringId));
		selector.setEditTextDialog(cbd);
	}

	/**
	 * A string-array resource supplies the fixed list of choices for the StaticDataDialog attached
	 * to the field.
	 */
	public static void setStaticDataSelectorDialog(TextFieldElement selector, int stringArrayId, int dialogHeaderId)
	{
		Activity ctx = Screen.getContext();
		String contents[] = ctx.getResources().getStringArray(stringArrayId);

		String headerText = ctx.getString(dialogHeaderId);
		StaticDataDialog sdd = new StaticDataDialog(ctx, contents, headerText, selector);
		selector.setEditTextDialog(sdd);
	}

	/**
	 * creates and returns main screen button to be used in main activity
	 * 
	 * @param ctx
	 *            - activity context
	 * @param iconResource
	 *            - resource of button's icon
	 * @param textResource
	 *            - resource of button's title
	 * @return instance of generated relative layout
	 */
	public static RelativeLayout createMainScreenButton(final Context ctx, int iconResource, int textResource)
	{
		// Inflates with a null parent, so layout params from the XML root are not applied until
		// the caller adds the view to a container.
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
		RelativeLayout mainButton = (RelativeLayout) inflater.inflate(R.layout.main_screen_button, null);

		ImageView button = (ImageView) mainButton.findViewById(R.id.mainScreenButton);
		TextView title = (TextView) mainButton.findViewById(R.id.mainScreenButtonTitle);

		button.setImageResource(iconResource);
		title.setText(textResource);

		return mainButton;
	}
	
	public static void displayExitDialog(final Activity ctx) {
		// Only the button at index 1, the exit button in the order given, gets a listener here: it
		// closes the dialog and then finishes the activity.
		final MessageDialog md = MessageDialog.createMessageDialog(ctx, ctx.getResources().getString(R.string.main_screen_exit_message), R.string.exit, new int[]
		{ R.string.cancel, R.string.exit });
		md.setButtonListener(1, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				md.closeDialog();
				ctx.finish();
			}
		});
	
	}

	public static void showSwapTextDirectionDialog(final Context ctx)
	{
		// Shown only when the static data reports no Hebrew support; button 1 flips the stored
		// language direction before closing, button 0 just closes.
		if(!StaticDataManager.getInstance().hasHebrewSupport)
		{
			String messageText = ctx.getString(R.string.text_alignment_dialog_message);
		
			final MessageDialog md = MessageDialog.createMessageDialog(ctx, messageText, R.string.text_alignment_dialog_header, new int[] { R.string.ignore,
					R.string.text_alignment_dialog_swap_direction_button_text });
		
			md.setButtonListener(1, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PreferencesAccessor.getInstance().flipLanguageDirection();
					md.closeDialog();
				}
			});
		
			md.setButtonListener(0, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					md.closeDialog();
				}
			});
		}
	}

	/**
	 * If language direction is swapped makes text in TextView right aligned
	 * 
	 * @param tv
	 */
	public static void rightAlignText(TextView tv)
	{
		if( PreferencesAccessor.getInstance().getSwapLanguageDirection() )
		{
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}
	
	public static void rightAlignText(EditText et)
	{
		if( PreferencesAccessor.getInstance().getSwapLanguageDirection() )
		{
			et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * The view found by id is handed to the TextView overload, which calls setGravity on it when
	 * the direction is swapped, so the id must exist in this activity's layout then.
	 */
	public static void rightAlignText(Activity container, int tvId)
	{
		TextView tv = (TextView) container.findViewById(tvId);
		rightAlignText(tv);
	}

	public static void rightAlignText(Dialog container, int tvId)
	{
		TextView tv = (TextView) container.findViewById(tvId);
		rightAlignText(tv);
	}

	public static String getDisplayableText(String text)
	{
		return text == null ? "" : text;
	}

	public static void setOneFieldRow(TextViewElement tve, String text)
	{
		// Null or empty text hides the row with GONE, so it takes no layout space.
		if( text != null && text.length() >= 1 )
		{
			tve.setVisibility(View.VISIBLE);
			tve.setText(text);
		}
		else
		{
			tve.setVisibility(View.GONE);
		}
	}

	public static void setTwoFieldsRow(TextViewElement leftElement, String leftText, TextViewElement rightElement, String rightText)
	{
		// Each element gets View.INVISIBLE as the second argument, unlike setOneFieldRow, which
		// sets visibility itself.
		rightElement.setText(rightText, View.INVISIBLE);
		leftElement.setText(leftText, View.INVISIBLE);
	}

	/**
	 * Order matters: the completion receiver is registered first, the request is enqueued on the
	 * UI thread, then a progress dialog whose cancel handler undoes both is shown. The receiver
	 * and the cancel handler find the download through the id stored in preferences rather than a
	 * captured variable, because the id is known only after enqueue runs.
	 */
	public static void callPdfFileFromServer(final Activity act, final String url, final String fileName)
	{
		final SharedPreferences sharedPref = act.getSharedPreferences(PDF_ID, act.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();

		final String validFilename = fileName.replaceAll("[^a-zA-Z\u05d0-\u05ea0-9.-]", "_") + (fileName.endsWith(".pdf") ? "" : ".pdf").trim();
		
		final DownloadManager downloadManager = (DownloadManager) act.getSystemService(act.DOWNLOAD_SERVICE);

		onComplete = new BroadcastReceiver()
		{
			@Override
			public synchronized void onReceive(Context ctx, Intent intent)
			{
				// Unregistered on the first broadcast, so later completion broadcasts do not reach
				// this receiver; the status is looked up by the saved id, not by any id in the
				// intent.
				act.unregisterReceiver(onComplete);

				long downloadReference = sharedPref.getLong(PDF_REFERENCE_ID, -1);

				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadReference);
				Cursor cur = downloadManager.query(query);

				// If no row matches the saved id, only the cursor is closed.
				if( cur.moveToFirst() )
				{
					int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
					// Failed and paused downloads are both handled as failure: the reason is
					// logged, the progress dialog is force-closed, an error message is shown and
					// the download entry is removed.
					if( DownloadManager.STATUS_FAILED == cur.getInt(columnIndex) || DownloadManager.STATUS_PAUSED == cur.getInt(columnIndex) )
					{
						int statusReasonColumnIndex = cur.getColumnIndex(DownloadManager.COLUMN_REASON);
						Log.d(getClass().getName(), "debug: download " + downloadReference + " failed. Code: " + cur.getInt(columnIndex) + "   Reason: "
								+ cur.getInt(statusReasonColumnIndex));
						FenrotraProgressDialog.closeDialogForce();
						MessageDialog.createMessageDialog(ctx, ctx.getResources().getString(R.string.pdf_fail_text), -1, new int[] {});
						downloadManager.remove(downloadReference);
					}
					else
					{
						// Rebuilds the path from the app's external Downloads directory and the
						// sanitized name, the same location given to
						// setDestinationInExternalFilesDir.
						File file = new File(act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + validFilename);

						Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
						pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
						 
						List<ResolveInfo> activities = act.getPackageManager().queryIntentActivities( pdfIntent, 0);
						boolean isIntentSafe = activities.size() > 0;
						if (isIntentSafe) {
						}
						
						// The chooser starts only if some activity resolves the PDF view intent;
						// otherwise, or when starting throws ActivityNotFoundException, a
						// no-software message is shown.
						Intent chooser = Intent.createChooser(pdfIntent, act.getResources().getString(R.string.open_pdf_text_intent_chooser));
						try
						{
						    if (pdfIntent.resolveActivity(act.getPackageManager()) != null) 
						    {
						        ctx.startActivity(chooser);
						    }
						    else
						    {
						    	MessageDialog.createMessageDialog(ctx, R.string.no_software_installed_message, -1, new int[]{});
						    }
						} 
						catch (ActivityNotFoundException ex) 
						{
							MessageDialog.createMessageDialog(ctx, R.string.no_software_installed_message, -1, new int[]{});
						}

						// Closes the progress dialog after both the viewer and the no-viewer
						// outcomes.
						FenrotraProgressDialog.closeDialogForce();
					}
				}
				cur.close();
			}
		};

		act.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A saved id means an earlier download exists: its DownloadManager entry is
					// removed and a file with the current sanitized name is deleted, so an earlier
					// file under a different name is not touched here.
					final long prevDownloadedRef = sharedPref.getLong(PDF_REFERENCE_ID, -1);
					if( prevDownloadedRef != -1 )
					{
						downloadManager.remove(prevDownloadedRef);
						// delete previously downloaded file
						File file = new File(act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), validFilename);
						try
						{
							if( file.exists() )
							{
								file.delete();
							}
						}
						catch( Exception e )
						{

						}
					}

					// For the doctor application, every file and subdirectory in a fixed folder
					// under external storage is also deleted through purgeDirectory.
					if(StaticDataManager.getInstance().isDoctorApplication())
					{
						File dir = new File(Environment.getExternalStorageDirectory().getPath()+"/Android/data/Rofim/files/Download");
						if(dir.exists()){
							purgeDirectory(dir);
						}
					}
						
					Uri downloadUri = Uri.parse(url);
					DownloadManager.Request request = new DownloadManager.Request(downloadUri);
					request.setTitle(act.getString(R.string.download_file_status_bar_name));
					// Attaches ServletConnector's stored cookie as the Cookie header of the
					// download request.
					request.addRequestHeader("Cookie", ServletConnector._cookie);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
					request.setAllowedOverRoaming(true);
					request.setDestinationInExternalFilesDir(act, Environment.DIRECTORY_DOWNLOADS, validFilename);
					long downloadReference = downloadManager.enqueue(request);

					// apply() updates the in-memory preferences at once, so the receiver and the
					// cancel handler can read the new id right away.
					editor.putLong(PDF_REFERENCE_ID, downloadReference);
					editor.apply();
				}
				catch( ActivityNotFoundException e )
				{
					e.printStackTrace();
					FenrotraProgressDialog.closeDialog();
				}
			}
		});

		FenrotraProgressDialog.FenrotraProgressDialogEvent call = new FenrotraProgressDialog.FenrotraProgressDialogEvent()
		{
			@Override
			public void callCancelEvent()
			{
				// Cancel reverses the setup: the receiver is unregistered, the saved download is
				// removed and the dialog is closed.
				act.unregisterReceiver(onComplete);
				long downloadReference = sharedPref.getLong(PDF_REFERENCE_ID, -1);
				downloadManager.remove(downloadReference);
				FenrotraProgressDialog.closeDialog();
			}
		};

		FenrotraProgressDialog.createAndDisplayDialogWithCancelButton(call);
	}
	
	/**
	 * Depth first: each subdirectory is emptied by the recursive call before delete is tried on
	 * it, since File.delete does not remove a non-empty directory.
	 */
	private static void purgeDirectory(File dir) {
	    for (File file: dir.listFiles()) {
	        if (file.isDirectory()) purgeDirectory(file);
	        file.delete();
	    }
	}

	public static void displayUpdateScreen(Context ctx)
	{
		StaticDataManager sdm = StaticDataManager.getInstance();

		// Does nothing when the server settings or their update URL are null; otherwise the URL is
		// opened with ACTION_VIEW.
		if(sdm.serverSettings != null)
		{
			String url = sdm.serverSettings.updateUrl;
			if(url != null)
			{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				ctx.startActivity(intent);
			}
		}
	}

	public static void displayDialScreen(Context ctx, String phoneToDial)
	{
		// ACTION_DIAL only opens the dialer with the number filled in; the number is URI-encoded
		// so characters such as # survive in the tel: URI.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneToDial)));
		ctx.startActivity(intent);
	}
	
	public static float convertPixelsToSp(Context context, Float px)
	{
		// Dividing by scaledDensity includes the user's font scale; with a scaledDensity of 3, 48
		// px becomes 16 sp.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	public static float convertDipToPixels(Resources res, int valueInDipsId)
	{
		// Despite the name, this returns the dimension resource already converted to pixels by
		// getDimension.
		return res.getDimension(valueInDipsId);
	}

	public static float convertDipToPixels(Resources res, float valueInDips)
	{
		// With a display density of 2, 10 dip gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDips, res.getDisplayMetrics());
	}
	
	public static String concatHebrewOrderChar(String text)
	{
		if(!StaticDataManager.getInstance().hasHebrewSupport)
		{
			return Utilities.ESCAPE_CHAR + text; 
		}

		return text;
	}
	
	/**
	 * Clears the redirect flag first, then returns early when no pause time was recorded (-1) or
	 * the application reports the activity started in onCreate. Otherwise it takes whole seconds
	 * since onPause and resets the stored time to -1, so the same pause is not measured twice.
	 */
	public static void onResume(Activity act)
	{
		_returningToMainScreenActivity = false;
		if( ((FenrotraApplication) act.getApplication()).getStartingTimeForTimeoutCheck() == -1 || ((FenrotraApplication) act.getApplication()).getActivityStartAtOnCreate() )
			return;

		long endingTimeForTimeoutCheck = System.currentTimeMillis();
		long timeElapsedInSeconds = (endingTimeForTimeoutCheck - ((FenrotraApplication) act.getApplication()).getStartingTimeForTimeoutCheck()) / 1000;

		((FenrotraApplication) act.getApplication()).setStartingTimeForTimeoutCheck(-1L);

		// Strictly more than 600 seconds is needed: 601 logs out, clears the login type, returns
		// to the main screen with return type 0 and closes any open login or date picker dialog,
		// while exactly 600 does nothing.
		if( timeElapsedInSeconds > Utilities.SECONDS_IN_TEN_MINUTES )
		{
			((FenrotraApplication) act.getApplication()).logOut();
			StaticDataManager.getInstance()._loginTypePerformed = LoginDialog.NO_LOGIN;
			returnToMainScreenActivity(act, StaticDataManager.getInstance().isConnected, 0);
			LoginDialog.closeCurrentDialog();
			DatePickerElement.dismissCurrentlyDisplayedDialog();
		}
	}
	
	public static void onPause(Activity act)
	{
		((FenrotraApplication) act.getApplication()).setStartingTimeForTimeoutCheck(System.currentTimeMillis());
	}
	
	public static void returnToMainScreenActivity(Activity act, boolean connectionEstablished, int returnType)
	{
		// The flag is set before the main screen starts. Type 2 adds isReconnect and falls through
		// to type 0's flag choice; type 1 adds IsRecovery with CLEAR_TOP only; any other value
		// starts the main screen with no extra flags.
		_returningToMainScreenActivity = true;
		Class<?> mainScreenClass = ((FenrotraApplication) act.getApplication()).getMainScreenClass();
		Intent intent = new Intent(act, mainScreenClass);

		intent.putExtra("connectionEstablished", connectionEstablished);
		switch( returnType )
		{
		case 2:
			intent.putExtra("isReconnect", true);
			// falls through
		case 0:
			if( StaticDataManager.getInstance().isDoctorApplication() )
			{
				// start the main screen in a fresh task
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			else
			{
				// returning to main activity upon timeout. we want to clear history, so we can't
				// simply use singleTop
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			break;
		case 1:
			intent.putExtra("IsRecovery", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		act.startActivity(intent);
	}
	
	 public static boolean inMainScreenActivity(Activity currentActivity)
	 {
	  // Compares exact classes, so a subclass of the main screen class does not count.
	  return currentActivity.getClass() == ((FenrotraApplication) currentActivity.getApplication()).getMainScreenClass();
	 }
	
	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	 public static void setBackgroundDrawable(View view, Drawable drawable)
	 {
	     // setBackground exists only from API 16; older devices use setBackgroundDrawable.
	     if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	     {
	         view.setBackground(drawable);
	     }
	     else
	     {
	         view.setBackgroundDrawable(drawable);
	     }
	 }

	 public static int convertPixelsToDp(Context context, int pixels)
	 {
		 final float scale = context.getResources().getDisplayMetrics().density;
		 // Adding 0.5 before the int cast rounds to nearest: with density 1.5, 100 px gives 66.67
		 // plus 0.5, truncated to 67 dp.
		 return (int) (pixels / scale + 0.5f);
	 }
	 
	 /**
	  * Parses both strings as day/month/year and returns whole days from the first to the second,
	  * or to the current time when the second is null. Partial days are truncated toward zero, so
	  * against the current time only completed days count, and a later first date gives a negative
	  * count. A parse failure returns -1.
	  */
	 public static int differenceBetweenDays(String firstDate, String secondDate)
		{
			SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
			try
			{
				Date date1 = myFormat.parse(firstDate);
				Date date2;
				if(secondDate == null)
				{
					date2 = new Date();
				}
				else
				{
					date2 = myFormat.parse(secondDate);
				}
				
				long diff = date2.getTime() - date1.getTime();
				int days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				
				return days;
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			return -1;
		}

}
