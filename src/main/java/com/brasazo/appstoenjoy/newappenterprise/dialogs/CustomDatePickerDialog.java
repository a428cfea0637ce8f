/*
 * Shows a non-cancelable DatePicker dialog whose range and starting day come from optional dates,
 * and turns the picked day back into a Date. The accept and cancel buttons are exposed without
 * handlers, so the caller wires them and reads getDateFromPicker when needed.
 */
package com.brasazo.appstoenjoy.newappenterprise.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.DatePicker;

import androidx.cardview.widget.CardView;

import com.brasazo.appstoenjoy.newappenterprise.R;

import java.util.Calendar;
import java.util.Date;

public class CustomDatePickerDialog {

    public Dialog dialog;

    public CardView cancelButton;
    public CardView acceptButton;
    public DatePicker datePicker;

    public CustomDatePickerDialog(Activity activity, Date minDate, Date maxDate, Date selectedDate){

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom_date_picker);

        cancelButton = (CardView)dialog.findViewById(R.id.cancelButton);
        acceptButton = (CardView)dialog.findViewById(R.id.acceptButton);

        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);

        // Each bound is applied only when given; null leaves the picker's own limit in place.
        if(minDate != null){

            datePicker.setMinDate(minDate.getTime());

        }

        if(maxDate != null){

            datePicker.setMaxDate(maxDate.getTime());

        }

        if(selectedDate != null){

            // Calendar splits the date into the picker's fields. Both use zero-based months, so
            // the month passes through unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);

            datePicker.updateDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

        }

    }

    public Date getDateFromPicker(){

        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        // getInstance starts at the current moment and set replaces only year, month and day, so
        // the returned Date carries the current time of day. For example, picking 5 March at 14:30
        // gives 5 March 14:30.
        Calendar calendar = Calendar.getInstance();

        calendar.set(year, month, day);

        return calendar.getTime();

    }

    public void showDialog(){

        dialog.show();

    }

    public void dismisDialog(){

        dialog.dismiss();

    }

}
