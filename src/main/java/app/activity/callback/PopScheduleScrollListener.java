/*
 * Drives paging for the schedule list. When its last item is fully visible and no load is pending,
 * it appends a null loading row and posts PopScheduleNotifyRunnable to draw it. After two seconds
 * it runs PopScheduleLoadMoreRunnable. The activity's loaded flag marks the pending load, and
 * PopScheduleLoadCallback clears it.
 */
package app.activity.callback;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.mytag.mytagio.activity.PopScheduleActivity;

public class PopScheduleScrollListener extends RecyclerView.OnScrollListener {
    public final PopScheduleActivity activity;

    public PopScheduleScrollListener(PopScheduleActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        final   LinearLayoutManager layoutManager= (LinearLayoutManager)recyclerView.getLayoutManager();
        // With no items, findLastCompletelyVisibleItemPosition returns -1, which equals 0 - 1, so
        // an empty list also triggers a load.
        if (!activity.loaded && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == activity.items.size() -1){
            String.valueOf(activity.loaded);
            // This placeholder is the last item the load-more runnable removes.
            activity.items.add(null);
            activity.scheduleList.post(new PopScheduleNotifyRunnable(activity));
            // The delay separates drawing the loading row from replacing it.
            new Handler().postDelayed(new PopScheduleLoadMoreRunnable(activity), 2000);
            // Blocks repeat triggers from later scroll events until the load callback resets it.
            activity.loaded = true;
        }
    }
}
