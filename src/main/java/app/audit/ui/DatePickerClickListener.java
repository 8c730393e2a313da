/*
 * On click, opens a date picker dialog in the adapter's context. The dialog starts on the date
 * held in the given Calendar and reports the picked date to the given listener.
 */
package app.audit.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

public class DatePickerClickListener implements View.OnClickListener {
    public final SurveyAdapter.SurveyViewHolder holder;
    public final android.app.DatePickerDialog.OnDateSetListener listener;
    public final Calendar calendar;

    public DatePickerClickListener(SurveyAdapter.SurveyViewHolder holder,
                                   android.app.DatePickerDialog.OnDateSetListener listener,
                                   Calendar calendar) {
        this.holder = holder;
        this.listener = listener;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The month is zero-based,
        // which the dialog also expects.
        new android.app.DatePickerDialog(
                this.holder.adapter.context,
                this.listener,
                this.calendar.get(1),
                this.calendar.get(2),
                this.calendar.get(5)
        ).show();
    }
}
