/*
 * Narrows the adapter's full address list to entries that contain the typed text, ignoring case,
 * and then shows the narrowed list. performFiltering builds the result, and Android's Filter hands
 * it to publishResults. publishResults swaps the result into the adapter and shows a not-found
 * snackbar when it is empty.
 */
package app.audit.ui;

import android.widget.Filter;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

public class PropertyFilter extends Filter {

    public final PropertyListAdapter adapter;


    public PropertyFilter(PropertyListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        final FilterResults results = new FilterResults();
        final ArrayList<String> filteredList = new ArrayList<>();
        // A null or empty search returns the items list itself, not a copy, so arraylist and items
        // become the same list again.
        if (constraint == null || constraint.length() == 0) {
            results.count = adapter.items.size();
            results.values = adapter.items;
        } else {
            for (String s : adapter.items) {
                // Both sides are lowercased for a substring match, so typing Ma matches 12 Main
                // St.
                if (s.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    filteredList.add(s);
                }
            }
            results.count = filteredList.size();
            results.values = filteredList;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.arraylist = (ArrayList<String>) results.values;
        adapter.notifyDataSetChanged();
        // When nothing matches, the list shows empty and a snackbar shows the English resource or
        // the translated not_found text.
        if (adapter.arraylist.size() == 0) {
            if (adapter.isEnglish) {
                PropertyListAdapter.showSnackbar(adapter, adapter.context.getResources().getString(R.string.not_found));

            } else {
                PropertyListAdapter.showSnackbar(adapter, adapter.localizer.translate("not_found", adapter.context));
            }
        }
    }
}
