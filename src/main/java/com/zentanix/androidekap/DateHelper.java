package com.zentanix.androidekap;

import android.widget.DatePicker;

import java.util.Calendar;

/** Date helpers for the date pickers. */
public class DateHelper {

    /** Sets the picker to the day of the given time. */
    public static void initDatePicker(DatePicker datePicker, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
