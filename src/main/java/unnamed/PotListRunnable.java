package unnamed;

import app.api.PrefsStore;
import app.pot.model.PotTag;
import database.TagDatabase;

import io.mytag.mytagio.potModule.view.POTListActivity;

import java.util.List;

/**
 * Paging steps posted by PotListScrollListener. mode 0 shows the loading row the listener just
 * appended; mode 1 drops that row, appends the next page of the current property (INIT_PROPERTY)
 * starting at the number of rows already shown, and lets the next scroll load again.
 */
public final class PotListRunnable implements Runnable {
    public final int mode;
    public final POTListActivity activity;

    public PotListRunnable(int mode, POTListActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (mode == 0) {
            activity.getAdapter().notifyItemInserted(activity.items.size() - 1);
            return;
        }
        // The placeholder must still be the last entry.
        activity.items.remove(activity.items.size() - 1);
        activity.getAdapter().notifyItemRemoved(activity.items.size());
        List<PotTag> page = new TagDatabase(activity).getPotTagPage(
                String.valueOf(activity.items.size()), PrefsStore.getProperty(activity));
        activity.items.addAll(page);
        activity.getAdapter().notifyDataSetChanged();
        activity.isLoaded = false;
    }
}
