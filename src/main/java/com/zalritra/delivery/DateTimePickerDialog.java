/*
 * Builds its own date and time pickers in a scrolling vertical layout, seeded from a millisecond
 * time in the device's time zone. Only the OK button is wired to this class; it rebuilds a
 * Calendar from the pickers and passes the result to the listener, if one was set.
 */
package com.zalritra.delivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Dialog picking a date and a time, starting at the given time in milliseconds;
 * OK hands the picked time in milliseconds to the listener.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnDateTimeSetListener onDateTimeSetListener;

    public interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date);
    }

    public DateTimePickerDialog(Context context, long date) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        datePicker = new DatePicker(context);
        // DatePicker and Calendar both count months from 0, so the month passes through unchanged;
        // no change listener is needed because the values are read only on OK.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(context);
        // 24-hour mode lets HOUR_OF_DAY values 0 to 23 map straight onto the picker.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setView(scrollView);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        // Cancel gets no listener and only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        onDateTimeSetListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (onDateTimeSetListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            // Seconds and milliseconds are zeroed, so picking 14:30 yields exactly 14:30:00.000
            // whatever the starting time held; without a listener, OK only closes the dialog.
            calendar.set(Calendar.MILLISECOND, 0);
            onDateTimeSetListener.OnDateTimeSet(this, calendar.getTimeInMillis());
        }
    }
}
