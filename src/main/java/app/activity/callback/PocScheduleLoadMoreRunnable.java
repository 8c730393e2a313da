/*
 * Loads the next page of schedule items after the scroll listener has appended a null loading row.
 * It removes that row, uses the remaining item count as the page key, reads that page from
 * TagDatabase, appends it and refreshes the adapter. It then clears filterActive so that scrolling
 * can trigger another load.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.PocScheduleActivity;

import app.survey.model2.AssetRenewal;
import database.TagDatabase;

import java.util.ArrayList;
import java.util.List;

public class PocScheduleLoadMoreRunnable implements Runnable {
    public final PocScheduleActivity activity;

    public PocScheduleLoadMoreRunnable(PocScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The last entry must be the null placeholder added by the scroll listener; on an empty
        // list this remove throws.
        activity.scheduleItems.remove(activity.scheduleItems.size()-1);
        int scrollPosition = activity.scheduleItems.size();
        // After removal the size equals the placeholder's old index. For example, 11 entries
        // become 10, and position 10 is reported as removed.
        activity.adapter.notifyItemRemoved(activity.scheduleItems.size());

        int currentSize = scrollPosition;
        int nextLimit = currentSize + 10;
        // The page key is the item count as text, for example "10" after ten loaded items.
        activity.currentPage = String.valueOf(currentSize);
        String key = activity.currentPage;
        // For ordinary list sizes currentSize - 1 is below currentSize + 10, so the page is read
        // on every run.
        if (currentSize-1 < nextLimit) {
                TagDatabase db = new TagDatabase(activity);
                List<AssetRenewal> renewalList = db.getPocSchedulePage(activity.currentPage);
                // The cast requires getPocSchedulePage to return an ArrayList.
                ArrayList<AssetRenewal> list = (ArrayList<AssetRenewal>) renewalList;
                    activity.scheduleItems.addAll(list);
                    activity.adapter.notifyDataSetChanged();

                // Clearing the flag re-arms the scroll listener for the next page.
                activity.filterActive = false;
            }
    }


}
