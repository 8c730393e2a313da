/*
 * Posted to the schedule list so the adapter learns of the null placeholder appended to items, by
 * notifying an insert at the last index.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.PopScheduleActivitynew;

public class PopScheduleScrollRunnable implements Runnable {
    public final PopScheduleActivitynew activity;
    
    public PopScheduleScrollRunnable(PopScheduleActivitynew activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.adapter.notifyItemInserted(activity.items.size() - 1);
    }
}
