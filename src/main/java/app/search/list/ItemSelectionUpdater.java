/*
 * Check listener that copies a checkbox state onto the matching entry of a captured item list,
 * matching by code only. If the list holds items with codes A, B and B, checking a B updates one
 * entry and leaves the other B alone; when no code matches, nothing changes.
 */
package app.search.list;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ItemSelectionUpdater implements SearchAdapter.OnItemCheckListener {
    public final List $items;

    public ItemSelectionUpdater(List list) {
        this.$items = list;
    }

    // Updates the selection flag of the first item with the same code.
    @Override
    public void onItemChecked(SearchableItem searchableItem, int i, boolean z) {
        Intrinsics.checkNotNullParameter(searchableItem, "item");
        int size = this.$items.size();
        for (int i2 = 0; i2 < size; i2++) {
            if (Intrinsics.areEqual(((SearchableItem) this.$items.get(i2)).code, searchableItem.code)) {
                ((SearchableItem) this.$items.get(i2)).selected = z;
                return;
            }
        }
    }
}
