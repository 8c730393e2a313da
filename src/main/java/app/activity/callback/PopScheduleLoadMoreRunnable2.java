/*
 * Runs after PopScheduleScrollListener2's two-second delay. It replaces the trailing null
 * placeholder with the next page of patrol schedules from TagDatabase, then clears pending so
 * another page can be requested.
 */
package app.activity.callback;

import database.TagDatabase;
import app.survey.model2.PopSchedule;
import io.mytag.mytagio.activity.PopScheduleActivitynew;

import java.util.ArrayList;

public class PopScheduleLoadMoreRunnable2 implements Runnable {
    public final PopScheduleActivitynew activity;
    
    public PopScheduleLoadMoreRunnable2(PopScheduleActivitynew activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Removes the placeholder that the scroll listener appended. The list must end with it, or
        // a real row is dropped instead.
        activity.items.remove(activity.items.size() - 1);
        final int scrollPosition = activity.items.size();
        activity.adapter.notifyItemRemoved(activity.items.size());
        // The page offset is the count of real rows. For example, 21 items minus the placeholder
        // gives scheduleId "20".
        activity.scheduleId = String.valueOf(scrollPosition);
        String ID = activity.scheduleId;

        if (scrollPosition - 1 < scrollPosition + 10) {
            ArrayList<PopSchedule> result = (ArrayList<PopSchedule>) new TagDatabase(activity).getPopSchedulePage(activity.scheduleId, activity.propertyName, "PATROL");
            activity.items.addAll(result);
            activity.adapter.notifyDataSetChanged();
            // With pending cleared, onScrolled can append a placeholder again when the user
            // reaches the new end.
            activity.pending = false;
        }
    }
}
