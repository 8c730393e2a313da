/*
 * RecyclerView adapter that builds each row in code and binds it from the current items list. Each
 * row is a padded LinearLayout holding one full-width CheckBox. The box shows the item's text and
 * selected flag, and each bind attaches a fresh check listener and row-click listener. ItemFilter
 * computes matches from allItems and then replaces the items reference, so getItemCount and later
 * binds follow the filtered list.
 */
package app.search.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Ref;

/**
 * Check-box list of SearchableItem rows. items is the list shown; ItemFilter narrows it from
 * allItems by text. Checking a row reports the item, its bound position and the new state to
 * checkListener; a tap anywhere on the row toggles its box.
 */
public final class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchRowHolder> {

    public interface OnItemCheckListener {
        void onItemChecked(SearchableItem item, int position, boolean checked);
    }

    public final Context context;
    /**
     * Not final: publishResults swaps this reference rather than copying into it, and after an
     * empty query it points at the same list object as allItems.
     */
    public List<SearchableItem> items;
    public final List<SearchableItem> allItems;
    public final OnItemCheckListener checkListener;
    public final boolean singleSelect;

    public SearchAdapter(Context context, List<SearchableItem> items, List<SearchableItem> allItems,
                         OnItemCheckListener checkListener, boolean singleSelect) {
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.checkListener = checkListener;
        this.singleSelect = singleSelect;
    }

    @Override
    public SearchRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 12 dp to pixels, truncating. Density 2.0 gives 24 px on the sides and 12 px at
        // the top and bottom; density 1.5 gives 18 and 9.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        CheckBox checkBox = new CheckBox(context);
        row.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SearchRowHolder(row, checkBox);
    }

    @Override
    public void onBindViewHolder(SearchRowHolder holder, int position) {
        // position indexes items, not allItems, so a bound row always reflects the list most
        // recently published by the filter.
        SearchableItem item = items.get(position);
        // The listener is detached first, so restoring the stored state does not report a change.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(item.text);
        holder.checkBox.setChecked(item.selected);
        // The position is captured in a mutable Ref box at bind time, and that box is handed to
        // the row's check listener.
        Ref.IntRef boundPosition = new Ref.IntRef();
        boundPosition.element = position;
        holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, holder, boundPosition));
        holder.itemView.setOnClickListener(new CheckBoxToggleListener(holder));
    }

    @Override
    public int getItemCount() {
        // Counts only the shown list, so after filtering to "gate" only the matching rows are laid
        // out.
        return items.size();
    }

    public static final class SearchRowHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;

        public SearchRowHolder(View itemView, CheckBox checkBox) {
            super(itemView);
            this.checkBox = checkBox;
        }
    }

    /**
     * Keeps the rows of allItems whose text contains the query, ignoring case. An empty query
     * shows allItems again.
     */
    public static final class ItemFilter extends Filter {
        public final SearchAdapter adapter;

        public ItemFilter(SearchAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<SearchableItem> matches;
            // A null or empty query returns allItems itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                matches = adapter.allItems;
            } else {
                // Both the query and each item's text are lower-cased with the default locale, so
                // "Gate" matches "main gate". Items whose text is null never match.
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                matches = new ArrayList<>();
                for (SearchableItem item : adapter.allItems) {
                    if (item.text != null && item.text.toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(item);
                    }
                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the main thread. The unchecked cast holds because
            // performFiltering only ever stores a List of SearchableItem.
            adapter.items = (List<SearchableItem>) results.values;
            // A full refresh is used because the new list may differ from the old one in any row.
            adapter.notifyDataSetChanged();
        }
    }
}
