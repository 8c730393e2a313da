/*
 * Removes the null loading row that the scroll listener appended and records the remaining item
 * count as scheduleId. It then starts a ScheduleLoadTask whose PopScheduleLoadCallback appends the
 * next page.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.PopScheduleActivity;


public class PopScheduleLoadMoreRunnable implements Runnable {
    public final PopScheduleActivity activity;

    public PopScheduleLoadMoreRunnable(PopScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The last entry must be the placeholder; on an empty list this remove throws.
        activity.items.remove(activity.items.size() - 1);
        int scrollPosition = activity.items.size();
        activity.adapter.notifyItemRemoved(activity.items.size());
        int currentSize = scrollPosition;
        int nextLimit = currentSize + 10;

        // The item count is stored as text, for example "20" after twenty items, before the task
        // starts.
        activity.scheduleId = String.valueOf(currentSize);
        String key = activity.scheduleId;
        // For ordinary list sizes the condition holds, so a task starts on every run.
        if (currentSize - 1 < nextLimit) {

            activity.new ScheduleLoadTask(activity, new PopScheduleLoadCallback(activity)).execute();
        }
    }
}
