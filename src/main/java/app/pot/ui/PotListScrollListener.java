package app.pot.ui;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.pot.model.PotTag;

import io.mytag.mytagio.potModule.view.POTListActivity;

import n.j.b.d;

import unnamed.PotListRunnable;

/**
 * Triggers one load when the last item becomes visible. isLoaded is set here, so no further load
 * starts until it is cleared again.
 */
public final class PotListScrollListener extends RecyclerView.q_2 {

    public final POTListActivity activity;

    public PotListScrollListener(POTListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(RecyclerView recyclerView, int newState) {
        d.d(recyclerView, "recyclerView");
    }

    @Override
    public void b(RecyclerView recyclerView, int scrollX, int scrollY) {
        d.d(recyclerView, "recyclerView");

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // The cast throws ClassCastException if the RecyclerView uses any layout manager other
        // than LinearLayoutManager.
        boolean shouldLoad = !this.activity.isLoaded
                && layoutManager != null
                && layoutManager.k1() == this.activity.items.size() - 1;

        if (shouldLoad) {

            String.valueOf(this.activity.isLoaded);
            boolean offlineMode = AppConfig.offlineMode;
            // Appending the placeholder grows the list by one, so the old last index no longer
            // matches the position check.
            this.activity.items.add(new PotTag());

            ViewGroup reycleView = activity.recyclerView;
            if (reycleView == null) {
                d.h("recyclerview");
            }
            reycleView.post((Runnable) (new PotListRunnable(0, this.activity)));
            (new Handler()).postDelayed((Runnable) (new PotListRunnable(1, this.activity)), 2000L);
            this.activity.isLoaded = true;
        }

    }
}
