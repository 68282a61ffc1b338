/* Stand-in for a date-and-time picker dialog library, which is not served. A support DialogFragment
 * whose dialog holds a DatePicker and a TimePicker (built in code); the positive button hands the
 * chosen date and time, read in the set time zone, to the listener. Setters called before the dialog
 * is built are kept and applied when it is built. */
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Values given to the setters wait in fields until onCreateDialog reads them; only the time zone
 * is read again on each button click. The pickers start at the default date, or the current time
 * when none is set, as seen in that zone. The minimum and maximum bound the date picker alone.
 * Each button rebuilds a Date from the pickers with seconds and milliseconds cleared, so a pick of
 * 14:05 gives 14:05:00.000. The negative button passes that date too, and nothing here calls
 * onNeutralButtonClick.
 */
public class SwitchDateTimeDialogFragment extends DialogFragment {
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean is24Hours;
    private Date minimumDateTime;
    private Date maximumDateTime;
    private Date defaultDateTime;
    private OnButtonWithNeutralClickListener listener;

    public static SwitchDateTimeDialogFragment newInstance(String title, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("texts", new String[]{title, positiveButton, negativeButton});
        fragment.setArguments(args);
        return fragment;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void set24HoursMode(boolean is24Hours) {
        this.is24Hours = is24Hours;
    }

    /** The framework TimePicker shows AM/PM its own way; nothing to highlight. */
    public void setHighlightAMPMSelection(boolean highlight) {
    }

    public void setMinimumDateTime(Date date) {
        this.minimumDateTime = date;
    }

    public void setMaximumDateTime(Date date) {
        this.maximumDateTime = date;
    }

    /** Only a month-and-day pattern is taken; the date picker shows the date its own way. */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        String letters = format.toPattern().replaceAll("'[^']*'", "").replaceAll("[^A-Za-z]", "");
        if (!letters.matches("[Md]*")) {
            throw new SimpleDateMonthAndDayFormatException(format.toPattern() + " must have only month and day");
        }
    }

    public void setOnButtonClickListener(OnButtonWithNeutralClickListener listener) {
        this.listener = listener;
    }

    /** The dialog always opens on the date picker. */
    public void startAtCalendarView() {
    }

    public void setDefaultDateTime(Date date) {
        this.defaultDateTime = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] texts = getArguments().getStringArray("texts");
        final DatePicker datePicker = new DatePicker(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());

        if (minimumDateTime != null) {
            datePicker.setMinDate(minimumDateTime.getTime());
        }
        if (maximumDateTime != null) {
            datePicker.setMaxDate(maximumDateTime.getTime());
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(defaultDateTime != null ? defaultDateTime : new Date());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(is24Hours);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);

        return new AlertDialog.Builder(getActivity())
                .setTitle(texts[0])
                .setView(scroll)
                .setPositiveButton(texts[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(chosen(datePicker, timePicker));
                    }
                })
                .setNegativeButton(texts[2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(chosen(datePicker, timePicker));
                    }
                })
                .create();
    }

    private Date chosen(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar.getTime();
    }

    public interface OnButtonWithNeutralClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);

        void onNeutralButtonClick(Date date);
    }

    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }
}
