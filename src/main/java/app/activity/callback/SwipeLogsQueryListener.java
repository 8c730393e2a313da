/*
 * Live search for the swipe-logs screen. Each text change refills the activity's swipeLogs with
 * matching swipes and incidents from TagDatabase. The results are sorted by numeric sortKey,
 * largest first, and shown under the first group in the ALL tab.
 */
package app.activity.callback;

import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import database.TagDatabase;
import app.survey.model2.SortableItem;

import io.mytag.mytagio.activity.SwipeLogsListActivity;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeLogsQueryListener implements SearchView.OnQueryTextListener {
    public final SwipeLogsListActivity activity;

    public SwipeLogsQueryListener(SwipeLogsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        List<SortableItem> list = activity.swipeLogs;

        // Clearing in place keeps the list object already stored in childrenByGroup; a new list is
        // made only when none exists yet.
        if (list == null) {
            activity.swipeLogs = new ArrayList<>();
        } else {
            list.clear();
        }

        activity.getLoader().show();
        // Each search has its own try, so a failed swipe search still lets incident results in;
        // each failure shows a long toast (duration 1).
        try {
            TagDatabase db = new TagDatabase(activity.getBaseContext());
            activity.swipeLogs.addAll(db.searchSwipes(query));
        } catch (Exception e) {
            String str = e.getMessage();
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.incident_error), 1).show();
        } finally {
            activity.getLoader().hide();
        }

        try {
            TagDatabase db = new TagDatabase(activity.getBaseContext());
            activity.swipeLogs.addAll(db.searchIncidents(query));
        } catch (Exception e) {
            String str = e.getMessage();
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.incident_error), 1).show();
        } finally {
            activity.getLoader().hide();
        }

        // Swipes and incidents are merged into one order; keys 5, 12 and 8 become 12, 8, 5.
        Collections.sort(activity.swipeLogs, DescendingIdComparator.INSTANCE);
        SwipeLogsListActivity swipeLogsListActivity = activity;
        swipeLogsListActivity.childrenByGroup.put(swipeLogsListActivity.groups.get(0).key,
                activity.swipeLogs);

        activity.adapter.listMode = SwipeLogsListActivity.SwipeTab.ALL;
        activity.adapter.notifyDataSetChanged();

        // Returning true marks the change as handled.
        return true;
    }
}
