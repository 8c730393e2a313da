/*
 * Tells the schedule adapter that one item was inserted at the end of the list, so the null
 * loading row appended by the scroll listener is drawn.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.PopScheduleActivity;

public class PopScheduleNotifyRunnable implements Runnable {
    public final PopScheduleActivity activity;

    public PopScheduleNotifyRunnable(PopScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyItemInserted(activity.items.size()-1);

    }
}
