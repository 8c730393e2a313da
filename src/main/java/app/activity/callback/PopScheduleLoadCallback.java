/*
 * Receives a page of PopSchedule items from the schedule load task and appends it to the
 * activity's item list. It then refreshes the adapter and clears the loaded flag so the scroll
 * listener can request another page.
 */
package app.activity.callback;

import android.annotation.SuppressLint;

import io.mytag.mytagio.activity.PopScheduleActivity;

import app.audit.ui.ResultCallback2;
import app.survey.model2.PopSchedule;

import java.util.ArrayList;

public class PopScheduleLoadCallback implements ResultCallback2 {
    public final PopScheduleActivity activity;

    public PopScheduleLoadCallback(PopScheduleActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            // The result must be an ArrayList of PopSchedule or null. A null list, or a failure,
            // changes nothing and leaves loaded true, so the listener requests no further page.
            ArrayList<PopSchedule> schedules = (ArrayList<PopSchedule>) result;
            if (schedules != null) {
                activity.items.addAll(schedules);
                activity.items.size();
                activity.adapter.notifyDataSetChanged();
                // False here re-arms PopScheduleScrollListener.
                activity.loaded = false;
            }
        }
    }

}
