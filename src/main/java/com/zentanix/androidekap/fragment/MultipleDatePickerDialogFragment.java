/*
 * Shows a dialog with two date pickers for choosing a start and end date, filled from the
 * calendars given to newInstance and kept in the fragment arguments. On confirm, it moves the
 * start to the beginning of its day and the end to the last second of its day. A start after the
 * end brings up an alert; otherwise both calendars go to the fragment in content_frame and the
 * dialog closes. Cancel notifies that same fragment and closes. resetDatetime works only after
 * onCreateDialog has looked up the pickers.
 */
package com.zentanix.androidekap.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.zentanix.androidekap.DateHelper;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.activity.MainActivity;

import java.util.Calendar;

public class MultipleDatePickerDialogFragment extends DialogFragment {

    /**
     * Shared by every instance; onCreateDialog takes them from the arguments that newInstance
     * stored, so a dialog the system recreates gets its own range back.
     */
    static Calendar startCalendar;
    static Calendar endCalendar;
    public static String TAG = "DateDialogFragment";

    private DatePicker startDatePicker;
    private DatePicker endDatePicker;

    public static MultipleDatePickerDialogFragment newInstance(Context theActivity, int title, Calendar start, Calendar end) {
        MultipleDatePickerDialogFragment frag = new MultipleDatePickerDialogFragment();
        startCalendar = Calendar.getInstance();
        // The static fields hold the caller's own Calendar objects until onCreateDialog reads them
        // back from the arguments.
        startCalendar = start;
        endCalendar = end;
        Bundle args = new Bundle();
        args.putInt("title", title);
        // Calendar is Serializable, so the range can be stored in the argument Bundle.
        args.putSerializable("start", start);
        args.putSerializable("end", end);
        frag.setArguments(args);

        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        startCalendar = (Calendar) getArguments().getSerializable("start");
        endCalendar = (Calendar) getArguments().getSerializable("end");
        final Dialog dateTimeDialog = new Dialog(getActivity(), R.style.AppTheme_Dialog_NoTitle);
        dateTimeDialog.setContentView(R.layout.date_time_picker);
        startDatePicker = (DatePicker) dateTimeDialog.findViewById(R.id.dateBaslangic);
        endDatePicker = (DatePicker) dateTimeDialog.findViewById(R.id.dateBitis);
        Button setDateTime = (Button) dateTimeDialog.findViewById(R.id.btn_set);
        Button cancelDateTime = (Button) dateTimeDialog.findViewById(R.id.btn_cancel);
        // The pickers have to be found first, because resetDatetime writes to those fields.
        resetDatetime(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        setDateTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hour, minute and second become 00:00:00 for the start and 23:59:59 for the end,
                // so the range spans whole days.
                startCalendar.set(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth(), 0, 0, 0);
                endCalendar.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth(), 23, 59, 59);
                // Only a start strictly after the end is rejected. The same day picked twice
                // passes, since 00:00:00 comes before 23:59:59.
                if (startCalendar.after(endCalendar)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Hatalı Tarih Seçimi");
                    builder.setMessage("Başlangıç tarihi Bitiş tarihinden büyük olamaz");
                    // The OK listener is empty: the alert closes and the picker dialog stays open
                    // for another try.
                    builder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    // Requires the current activity to be a MainActivity whose content_frame holds
                    // an IhaleAramaFragment, otherwise the cast fails.
                    IhaleAramaFragment fragment = (IhaleAramaFragment) ((MainActivity) getActivity()).getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    // Hands over the same Calendar objects that were just changed in place above.
                    fragment.updateDate(startCalendar, endCalendar);
                    dismiss();
                }
            }
        });
        cancelDateTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Relies on the same MainActivity and IhaleAramaFragment casts as the confirm
                // button.
                IhaleAramaFragment fragment = (IhaleAramaFragment) ((MainActivity) getActivity()).getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                fragment.vazgecTarihSecme();
                dismiss();
            }
        });

        return dateTimeDialog;
    }

    /**
     * Both values are epoch milliseconds, passed to DateHelper.initDatePicker. The picker fields
     * are null until onCreateDialog has run.
     */
    public void resetDatetime(long baslangic, long bitis) {
        DateHelper.initDatePicker(startDatePicker, baslangic);
        DateHelper.initDatePicker(endDatePicker, bitis);
    }
}
