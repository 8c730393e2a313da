/*
 * Drives paging for the schedule list. When the last item is fully visible, it appends a null
 * loading row and posts PocScheduleNotifyRunnable to draw it. Two seconds later
 * PocScheduleLoadMoreRunnable replaces that row with the next page. The activity's filterActive
 * flag is shared with that runnable and marks a load in progress.
 */
package app.activity.callback;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.mytag.mytagio.activity.PocScheduleActivity;

public class PocScheduleScrollListener extends RecyclerView.OnScrollListener {
    public final PocScheduleActivity activity;

    public PocScheduleScrollListener(PocScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // The cast requires the recycler view to use a LinearLayoutManager or a subclass of it.
        final   LinearLayoutManager layoutManager= (LinearLayoutManager)recyclerView.getLayoutManager();
        // Triggers once when the last item is visible, and filterActive blocks repeats until the
        // load-more runnable clears it.
        if (!activity.filterActive && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == activity.scheduleItems.size() -1){
            activity.scheduleItems.size();

            String.valueOf(activity.filterActive);
            // The null entry is the loading placeholder; the load-more runnable later removes it
            // by taking the last item.
            activity.scheduleItems.add(null);
            // Posting defers the insert notification until after the current scroll callback has
            // returned.
            activity.recyclerView.post(new PocScheduleNotifyRunnable(activity));

            // The Handler is bound to the scrolling thread's looper, so the load-more runnable
            // changes the list on that same thread.
            new Handler().postDelayed(new PocScheduleLoadMoreRunnable(activity), 2000);
            // Both posted runnables run later, so setting the flag last still blocks any further
            // trigger before they start.
            activity.filterActive = true;
        }
    }
}
