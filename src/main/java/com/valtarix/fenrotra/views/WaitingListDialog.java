/*
 * Collects a phone number and a start and end date, then submits them as a Waiting entry over a
 * WaitingListServletConnector. The constructor wires everything: the phone field is prefilled only
 * for a stored number that is non-null, at least 10 characters long and starts with "05", and both
 * date fields start at today's date. A touch on either date field opens a DatePickerDialog seeded
 * from that field's text. onDateSet writes the chosen date back through _selectedView. Confirm
 * validates and sends, and connectionFinished reports the result.
 */
package com.valtarix.fenrotra.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.WaitingListServletConnector;
import com.valtarix.fenrotra.entities.Waiting;

import java.util.Calendar;

/**
 * Registers itself as the date-set callback for every picker it opens and as the listener of the
 * connector it creates on confirm.
 */
public class WaitingListDialog extends Dialog implements DatePickerDialog.OnDateSetListener, ConnectionListener
{
  private static final long         serialVersionUID                  = 2310214470414312473L;

  /**
   * Request type passed to the connector together with the Waiting entry.
   */
  private final String    REQ_TYPE_ADDING_APPOINTMENT_TO_WAITING_LIST = "1";

  /**
   * Both date fields share one touch listener, so this records which field opened the picker, and
   * onDateSet writes into that field.
   */
  private View            _selectedView;

  public WaitingListDialog(final Context context, final String phone,
      final String index)
  {
    super(context);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.waiting_list_dialog);

    final EditText startDate = (EditText) this
        .findViewById(R.id.waiting_dialog_starting_date_edit_text);
    final EditText endDate = (EditText) this
        .findViewById(R.id.waiting_dialog_end_date_edit_text);
    final EditText phoneNumber = (EditText) this
        .findViewById(R.id.waiting_dialog_phone_edit_text);
    final ButtonElement confirmButton = (ButtonElement) this
        .findViewById(R.id.waiting_dialog_confirm_button);
    final ButtonElement cancelButton = (ButtonElement) this
        .findViewById(R.id.waiting_dialog_cancel_button);

    //Boolean if phone number is Pelaphone (05****)
    final Boolean isPelephone = StaticDataManager.getInstance()._userInfo.phone != null && StaticDataManager.getInstance()._userInfo.phone.length() >= 10 && StaticDataManager.getInstance()._userInfo.phone.startsWith("05", 0);
    
    // The phone field is prefilled only when the stored phone is non-null, at least 10
    // characters long and starts with "05". Otherwise it is left empty for the user to fill.
    phoneNumber.setText(isPelephone ? StaticDataManager.getInstance()._userInfo.phone : "");
    // Calendar months are 0-based, which is the form getDate expects.
    Calendar c = Calendar.getInstance();
    int day = c.get(Calendar.DAY_OF_MONTH);
    int month = c.get(Calendar.MONTH);
    int year = c.get(Calendar.YEAR);

    startDate.setText(getDate(year, month, day));
    endDate.setText(getDate(year, month, day));
    
    // Shows the dialog as a bottom sheet. The back key cancels it, but a touch outside does not.
    this.getWindow().setBackgroundDrawableResource(R.drawable.bottom_of_screen_dialog_borders);
    this.getWindow().getAttributes().gravity = Gravity.BOTTOM;
    this.getWindow().getAttributes().windowAnimations = R.style.DialogAtBottomOfScreen;
    this.setCancelable(true);
    this.setCanceledOnTouchOutside(false);

    final View.OnTouchListener dateSelectorListener = new View.OnTouchListener() {

      @Override
      public boolean onTouch(final View v, final MotionEvent me)
      {
        // Only the finger release opens a picker, so one tap does not open one picker per touch
        // event.
        if (me.getAction() == MotionEvent.ACTION_UP)
        {
          WaitingListDialog.this._selectedView = v;

          //read the date shown in the field
          final String[] date = ((EditText) _selectedView).getText().toString().split("/");
          //create a new date picker dialog
          final DatePickerDialog dpd = new DatePickerDialog(context, WaitingListDialog.this,
                  Integer.parseInt(date[2]), //year
                  Integer.parseInt(date[1]) - 1, //monthOfYear (between 0-11, therefore 1 is subtracted)
                  Integer.parseInt(date[0])) {
            // Replaces onStop with an empty body, so super.onStop is not called.
            @Override
            protected void onStop()
            {
              //Do nothing on super.onStop
            }
          };

          dpd.show();
          //reset the event
          me.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Returning false leaves the event to the EditText's own handling.
        return false;
      }
    };

    startDate.setOnTouchListener(dateSelectorListener);
    endDate.setOnTouchListener(dateSelectorListener);

    confirmButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v)
      {
        final Waiting waiting = new Waiting();
        waiting.phone = phoneNumber.getEditableText().toString();
        waiting.startDate = startDate.getEditableText().toString();
        waiting.endDate = endDate.getEditableText().toString();
        waiting.index = index;

        // All three fields must be non-empty before anything is sent. Otherwise an error message
        // is shown and the dialog stays open.
        if(waiting.phone.isEmpty() || waiting.startDate.isEmpty() || waiting.endDate.isEmpty())
        {
          // When several fields are empty, the message is chosen in this order: start date, then
          // end date, then phone.
          int errorTextId = waiting.startDate.isEmpty() ? R.string.waiting_dialog_error_start_date_missing_text : waiting.endDate.isEmpty() ? R.string.waiting_dialog_error_end_date_missing_text : R.string.waiting_dialog_error_phone_missing_text;
          MessageDialog.createMessageDialog(Screen.getContext(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
              dialog.dismiss();
            }
          }, Screen.getContext().getResources().getString(errorTextId), -1);
        }
        else
        {
          // A new connector is created on each confirm. This dialog listens for its result in
          // connectionFinished.
          final WaitingListServletConnector wl = new WaitingListServletConnector(waiting, REQ_TYPE_ADDING_APPOINTMENT_TO_WAITING_LIST);
          wl.addListener(WaitingListDialog.this);
          wl.connect();
        }
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v)
      {
        closeDialog();
      }
    });
  }

  //When date is selected, will put value in correct field
  @Override
  public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
  {
    ((EditText) _selectedView).setText(getDate(year, monthOfYear, dayOfMonth));
  }

  /**
   * Zero-pads the day and the 1-based month, then appends the year. For example, dayOfMonth 5 and
   * monthOfYear 8 give "05/09/" followed by the year.
   */
  private StringBuilder getDate(final int year, final int monthOfYear, final int dayOfMonth)
  {
    StringBuilder s = new StringBuilder(((dayOfMonth < 10) ? "0"+dayOfMonth : String.valueOf(dayOfMonth)) + "/");
    s.append((monthOfYear + 1 < 10) ? "0"+(monthOfYear + 1) : monthOfYear+1).append("/");
    s.append(year);
    return s;
  }

  @Override
  public void connectionFinished(final ServletConnector connector, final boolean ok, final Object data)
  {
    // The cast assumes the connector passed in is a MeuhedetServletConnector.
    final MeuhedetServletConnector conc = (MeuhedetServletConnector) connector;

    // Only when checkStatusAndShowError returns false is the success message shown. Dismissing
    // that message closes this dialog.
    if (!conc.checkStatusAndShowError())
    {
      MessageDialog.createMessageDialog(Screen.getContext(), new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(final DialogInterface dialog)
        {
          closeDialog();
        }
      }, Screen.getContext().getResources().getString(R.string.waiting_dialog_success_text), R.string.waiting_dialog_text);
    }
  }

  public void closeDialog()
  {
    EditText phoneNumber = (EditText) this.findViewById(R.id.waiting_dialog_phone_edit_text);
    // Hides the soft keyboard using the phone field's window token before dismissing.
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);

    this.dismiss();
  }
}
