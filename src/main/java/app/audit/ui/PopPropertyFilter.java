/*
 * Filters the adapter's property names: performFiltering builds the match list, and publishResults
 * swaps it into visibleItems, refreshes the list and shows a not-found snackbar when nothing
 * matches.
 */
package app.audit.ui;

import android.widget.Filter;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

/**
 * Case-insensitive substring match over the adapter's allItems. Used as
 * PropertyListAdapter2.PropertyFilter.
 */
public class PopPropertyFilter extends Filter {

    public final PropertyListAdapter2 adapter;

    public PopPropertyFilter(PropertyListAdapter2 adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList<String> tempList = new ArrayList<String>();

        // A null or empty query returns allItems itself, not a copy, so visibleItems and allItems
        // become the same list again.
        if (constraint == null || constraint.length() == 0) {
            results.count = this.adapter.allItems.size();
            results.values = this.adapter.allItems;
        } else {
            for (String str : this.adapter.allItems) {
                // Both sides are lowercased, so the query "tow" keeps "Tower A" and "Old Town" but
                // drops "Bridge".
                if (str.toLowerCase().contains(constraint.toString().toLowerCase()))
                    tempList.add(str);
            }
            results.count = tempList.size();
            results.values = tempList;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        this.adapter.visibleItems = (ArrayList<String>) results.values;
        this.adapter.notifyDataSetChanged();
        if (this.adapter.visibleItems.size() == 0) {
            // English locales use the bundled string resource; others ask the Translator for the
            // "not_found" key.
            String message = this.adapter.isEnglish
                    ? this.adapter.context.getResources().getString(R.string.not_found)
                    : this.adapter.translator.translate("not_found", this.adapter.context);
            PropertyListAdapter2.showSnackbar(this.adapter, message);
        }
    }
}
