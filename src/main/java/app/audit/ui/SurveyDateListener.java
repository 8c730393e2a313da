/*
 * Writes a date picked in a DatePickerDialog into a shared Calendar and shows it in an EditText as
 * dd-MM-yyyy.
 */
package app.audit.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SurveyDateListener implements DatePickerDialog.OnDateSetListener {

    public final Calendar calendar;
    public final EditText dateField;

    public SurveyDateListener(SurveyAdapter.SurveyViewHolder surveyViewHolder, Calendar calendar, EditText editText) {
        this.calendar = calendar;
        this.dateField = editText;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are set, so the calendar keeps its time of day. monthOfYear is
        // zero-based, as Calendar.MONTH expects, so no offset is needed.
        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, monthOfYear);
        this.calendar.set(Calendar.DATE, dayOfMonth);

        String dateFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits the same on any device locale; day and month are zero-padded
        // to two digits.
        SimpleDateFormat iLoveYoudateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        this.dateField.setText(iLoveYoudateFormat.format(this.calendar.getTime()));
    }
}
