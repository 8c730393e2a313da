/*
 * Runs a sync summary search when a query is submitted and shows the matches in the swipe-logs
 * list. The activity's shared swipeLogs list is reset and then filled from
 * TagDatabase.searchSyncSummary while the loader is visible. It is then stored as the children of
 * the first group, and the adapter is switched to the sync tab and redrawn. Typing alone does
 * nothing.
 */
package app.activity.callback;

import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.audit.ui.SwipeLogsAdapter;
import app.survey.model2.SortableItem;
import database.TagDatabase;

import io.mytag.mytagio.activity.SwipeLogsListActivity;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.List;

public class SyncSearchListener implements SearchView.OnQueryTextListener {
    public final SwipeLogsListActivity activity;

    public SyncSearchListener(SwipeLogsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's own handling, so a search runs
        // only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The list is created once and then cleared in place, so results from an earlier search
        // never carry over.
        if (activity.swipeLogs == null) {
            activity.swipeLogs = new ArrayList<>();
        } else activity.swipeLogs.clear();
        activity.getLoader().show();
        try {
            TagDatabase db = new TagDatabase(activity.getBaseContext());
            List<? extends SortableItem> summaryList = db.searchSyncSummary(query);
            activity.swipeLogs.addAll(summaryList);
        } catch (Exception e) {
            String message = e.getMessage();
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.incident_error), Toast.LENGTH_LONG).show();
        } finally {
            // The finally block hides the loader whether the query returned or threw.
            activity.getLoader().hide();
        }
        // At least one group must exist, because get(0) throws on an empty groups list.
        activity.childrenByGroup.put(activity.groups.get(0).key, activity.swipeLogs);
        SwipeLogsAdapter adapter = activity.adapter;
        adapter.listMode = SwipeLogsListActivity.SwipeTab.SYNC;
        adapter.notifyDataSetChanged();
        // Returning true marks the submit as handled by this listener.
        return true;
    }
}
