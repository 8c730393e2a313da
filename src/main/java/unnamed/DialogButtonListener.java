package unnamed;

import android.content.DialogInterface;

import app.search.list.SearchResultHandler;
import app.search.list.SearchableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Button of the searchable multi-select dialog. mode 0 (Done) reports the checked items with
 * "done", mode 1 (Select All) checks every item and reports all of them with "allselect", any other
 * mode (Clear) unchecks every item and reports an empty list with "clear".
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final List<SearchableItem> items;
    public final SearchResultHandler handler;

    public DialogButtonListener(int mode, List<SearchableItem> items, SearchResultHandler handler) {
        this.mode = mode;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<SearchableItem> result = new ArrayList<>();
        if (mode == 0) {
            for (SearchableItem item : items) {
                if (item.selected) {
                    result.add(item);
                }
            }
            handler.onResults(result, "done");
        } else if (mode == 1) {
            for (SearchableItem item : items) {
                item.selected = true;
                result.add(item);
            }
            handler.onResults(result, "allselect");
        } else {
            for (SearchableItem item : items) {
                item.selected = false;
            }
            handler.onResults(result, "clear");
        }
    }
}
