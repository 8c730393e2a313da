package app.activity.callback;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.mytag.mytagio.activity.PopScheduleActivitynew;

/**
 * Pages the patrol schedule list. When the last completely visible row is the last row, it
 * appends a null placeholder row and loads the next page two seconds later.
 */
public class PopScheduleScrollListener2 extends RecyclerView.OnScrollListener {
    public final PopScheduleActivitynew activity;
    
    public PopScheduleScrollListener2(PopScheduleActivitynew activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        
        // pending blocks a second load while one is waiting; PopScheduleLoadMoreRunnable2 clears
        // it.
        if (!activity.pending && layoutManager != null &&
            layoutManager.findLastCompletelyVisibleItemPosition() == activity.items.size() - 1) {
            String.valueOf(activity.pending);
            activity.items.add(null);

            // Posted to the list so the adapter is not notified from inside the scroll callback.
            activity.scheduleList.post(new PopScheduleScrollRunnable(activity));

            Handler handler = new Handler();
            handler.postDelayed(new PopScheduleLoadMoreRunnable2(activity), 2000);
            activity.pending = true;
        }
    }
    
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }
}
