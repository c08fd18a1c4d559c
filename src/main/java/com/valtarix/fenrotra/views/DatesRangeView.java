/*
 * Pairs a "from" and a "to" date field. Tapping either field or its calendar icon opens a
 * DatePickerDialog, and reverseCompare is true for the "to" side. Each picker starts at today, not
 * at the field's current value. A "to" date must be on or after the "from" date. A "from" date
 * must not be after the "to" date or, with no "to" date, after now. A rejected pick empties the
 * field, focuses it and shows an error.
 */
package com.valtarix.fenrotra.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtarix.fenrotra.lib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatesRangeView extends RelativeLayout {


    public DatesRangeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void init() {
        // Inflated with this view as parent, so the four views below come from dates_container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dates_container, this, true);
        final EditText fromDateEditText = (EditText) view.findViewById(R.id.date_selector_from_date);
        final EditText toDateEditText = (EditText) view.findViewById(R.id.date_selector_to_date);
        final ImageView fromCalendar = (ImageView) view.findViewById(R.id.calendar_icon_from_date);
        final ImageView toCalendar = (ImageView) view.findViewById(R.id.calendar_icon_to_date);


        fromDateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentDate(fromDateEditText, toDateEditText, false);
            }
        });

        toDateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentDate(fromDateEditText, toDateEditText, true);
            }
        });
        toCalendar.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCurrentDate(fromDateEditText, toDateEditText, true);
                    }
                }
        );
        fromCalendar.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCurrentDate(fromDateEditText, toDateEditText, false);
                    }
                }
        );


    }

    private void showCurrentDate(final EditText fromEditText, final EditText toEditText, final boolean reverseCompare) {
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Builds the text without zero padding: day 5 with month index 2 gives
                        // "5/3/" followed by the year; the other field's text is read back with
                        // the dd/MM/yyyy pattern.
                        final StringBuilder date = new StringBuilder().append(dayOfMonth)
                                .append("/").append(monthOfYear + 1).append("/")
                                .append(year);
                        // Midnight on the picked day, so comparing with a parsed midnight date
                        // compares whole days.
                        Calendar currentDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        if (reverseCompare) {
                            if (fromEditText.getText().length() > 0) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                Date fromDate = null;
                                Date toDate = null;
                                try {
                                    fromDate = sdf.parse(fromEditText.getText().toString());
                                    toDate = currentDate.getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Equal dates count as valid, so the same day can be both ends of
                                // the range.
                                boolean isBefore = fromDate.before(toDate) || fromDate.equals(toDate);
                                if (!isBefore) {
                                    // The field is made focusable so requestFocus can land on it
                                    // and show the error.
                                    toEditText.setFocusableInTouchMode(true);
                                    toEditText.setFocusable(true);
                                    toEditText.requestFocus();
                                    toEditText.setText("");
                                    toEditText.setError(getContext().getString(R.string.error_message_latest_date_is_early_then_early_date));
                                } else {
                                    toEditText.setError(null);
                                    toEditText.setText(date.toString());
                                }
                            } else {
                                toEditText.setText(date.toString());
                            }


                        } else {
                            if (toEditText.getText().length() > 0) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                Date fromDate = null;
                                Date toDate = null;
                                try {
                                    fromDate = currentDate.getTime();
                                    toDate = sdf.parse(toEditText.getText().toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Rejects only a "to" date strictly before the picked day, so the
                                // same day is accepted.
                                boolean isBefore = toDate.before(fromDate);
                                if (isBefore) {
                                    fromEditText.setFocusableInTouchMode(true);
                                    fromEditText.setText("");
                                    fromEditText.setFocusable(true);
                                    fromEditText.requestFocus();
                                    fromEditText.setError(getContext().getString(R.string.error_message_early_date_is_latest_then_latest_date));
                                } else {
                                    fromEditText.setError(null);
                                    fromEditText.setText(date.toString());
                                }
                            } else {
                                // Compares with the current instant: today at midnight is before
                                // now and accepted, while any later day is rejected.
                                Date current = new Date(System.currentTimeMillis());
                                Date choose = currentDate.getTime();
                                if (choose.after(current)) {
                                    fromEditText.setFocusableInTouchMode(true);
                                    fromEditText.setText("");
                                    fromEditText.setFocusable(true);
                                    fromEditText.requestFocus();
                                    fromEditText.setError(getContext().getString(R.string.error_message_future_date));
                                }
                                else {
                                    fromEditText.setError(null);
                                    fromEditText.setText(date.toString());
                                }
                            }
                        }

                    }
                }, mYear, mMonth, mDay);
        // A new dialog is created on every tap.
        datePickerDialog.show();
    }


}
