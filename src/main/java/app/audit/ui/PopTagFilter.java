/*
 * Filters a PopTagAdapter's tag list by a search string and publishes the result as the adapter's
 * visible rows. performFiltering keeps items from allItems whose tagId, address, swipeCount or
 * tagNote contains the query, ignoring case. As usual for Android filters, it runs off the main
 * thread and publishResults runs on it. publishResults replaces visibleItems, refreshes the list
 * and, when nothing matches, shows a not-found snackbar. That text comes from resources for
 * English and from translations otherwise.
 */
package app.audit.ui;

import android.widget.Filter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.survey.model2.PopSchedule;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

public class PopTagFilter extends Filter {
    public final PopTagAdapter adapter;

    public PopTagFilter(PopTagAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        ArrayList<PopSchedule> filteredItems = new ArrayList<>();

        // A null or empty query hands back allItems itself, not a copy, so publishing it makes
        // visibleItems and allItems one list again.
        if (constraint == null || constraint.length() == 0) {
            filterResults.count = this.adapter.allItems.size();
            filterResults.values = this.adapter.allItems;
        } else {
            for (PopSchedule item : this.adapter.allItems) {
                // Substring match on lower-cased text: the query "ab" keeps an item whose address
                // is "Abbey Road". An item can match on any one of the four fields.
                if (item.tagId.toLowerCase().contains(constraint.toString().toLowerCase())
                        || item.address.toLowerCase().contains(constraint.toString().toLowerCase())
                        || item.swipeCount.toLowerCase().contains(constraint.toString().toLowerCase())
                        || item.tagNote.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    filteredItems.add(item);
                }
            }
            filterResults.count = filteredItems.size();
            filterResults.values = filteredItems;
        }
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        try {
            this.adapter.visibleItems = (ArrayList) results.values;
            this.adapter.notifyDataSetChanged();

            // The empty-result snackbar is shown only after the list has already been refreshed to
            // show no rows.
            if (this.adapter.visibleItems.size() == 0) {
                if (this.adapter.isEnglish) {
                    PopTagAdapter.showSnackbar(
                            this.adapter,
                            this.adapter.context.getResources().getString(R.string.not_found)
                    );
                } else {
                    PopTagAdapter.showSnackbar(
                            this.adapter,
                            this.adapter.resources.translate("not_found", this.adapter.context)
                    );
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("publishResults " + e);
        }
    }
}
