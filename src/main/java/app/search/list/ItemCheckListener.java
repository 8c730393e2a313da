/*
 * Reads the item at getAdapterPosition when the event fires, not when the listener was created, so
 * it follows the row if items shift. The int passed along is read from the shared IntRef at that
 * same moment.
 */
package app.search.list;

import android.widget.CompoundButton;

import kotlin.jvm.internal.Ref;

// Reports a row's check state change to the adapter's check listener.
public final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SearchAdapter.SearchRowHolder $row;
    public final Ref.IntRef $item;
    public final SearchAdapter this$0;

    public ItemCheckListener(SearchAdapter adapter, SearchAdapter.SearchRowHolder holder, Ref.IntRef ref) {
        this.this$0 = adapter;
        this.$row = holder;
        this.$item = ref;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.this$0.checkListener.onItemChecked(this.this$0.items.get(this.$row.getAdapterPosition()), this.$item.element, z);
    }
}
