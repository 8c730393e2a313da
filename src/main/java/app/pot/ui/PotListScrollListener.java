/*
 * Adds load-more paging to the POT list. When a scroll leaves the last item fully visible, it
 * appends an empty PotTag as a placeholder row. It then schedules two PotListRunnable tasks on the
 * activity, one right away and one two seconds later. The activity's isLoaded flag stops this from
 * firing again on further scrolls.
 */
package app.pot.ui;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pot.model.PotTag;

import io.mytag.mytagio.potModule.view.POTListActivity;

import kotlin.jvm.internal.Intrinsics;

import unnamed.PotListRunnable;

public final class PotListScrollListener extends RecyclerView.OnScrollListener {

    public final POTListActivity activity;

    public PotListScrollListener(POTListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
    }

    /**
     * The layout manager is cast to LinearLayoutManager, so another type throws
     * ClassCastException. For example, with 20 items loading starts once position 19 is fully
     * visible.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int scrollX, int scrollY) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        boolean shouldLoad = !this.activity.isLoaded
                && layoutManager != null
                && layoutManager.findLastCompletelyVisibleItemPosition() == this.activity.items.size() - 1;

        if (shouldLoad) {

            String.valueOf(this.activity.isLoaded);
            // In that example the list now holds 21 items, and the placeholder is the last row.
            this.activity.items.add(new PotTag());

            ViewGroup reycleView = activity.getRecyclerView();
            if (reycleView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recyclerview");
            }
            // The first task is posted to the list view. Handler() binds to the calling thread's
            // looper, which for scroll callbacks is the main thread, and the second task runs
            // about 2000 ms later.
            reycleView.post((Runnable) (new PotListRunnable(0, this.activity)));
            (new Handler()).postDelayed((Runnable) (new PotListRunnable(1, this.activity)), 2000L);
            // Set at once, so later onScrolled calls during the delay add no more placeholders.
            this.activity.isLoaded = true;
        }

    }
}
