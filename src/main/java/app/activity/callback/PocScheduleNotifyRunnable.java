/*
 * Tells the schedule adapter that one item was inserted at the end of the list, so the null
 * loading row appended by the scroll listener is drawn.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.PocScheduleActivity;

public class PocScheduleNotifyRunnable implements Runnable {
    public final PocScheduleActivity activity;

    public PocScheduleNotifyRunnable(PocScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyItemInserted(activity.scheduleItems.size()-1);
    }
}
